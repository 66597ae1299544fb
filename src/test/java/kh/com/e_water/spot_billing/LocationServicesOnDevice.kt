/*
 * Shadows FusedLocationProviderClient, GoogleApiAvailability and GoogleApiClient.Builder for tests
 * that list these classes in @Config shadows. Each location request schedules a repeating Runnable
 * on a Handler, and every run reads the last GPS location from LocationManager. The builder shadow
 * gathers connection callbacks and builds a Client that reports connected on the next main-looper
 * pass. All timing follows the looper, so nothing happens until the test idles it.
 */
package kh.com.e_water.spot_billing

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.FileDescriptor
import java.io.PrintWriter
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * A plain stand-in for Google Play services' location part on the device. The API clients that the app builds
 * connect on the main looper. The fused location client hands each callback the device's position as location
 * updates. That position is the GPS provider's location on Robolectric's LocationManager; with none, nothing is
 * handed on.
 */
@Implements(FusedLocationProviderClient::class)
class LocationServicesOnDevice {
    /** Each callback's pending update. */
    private val updates = mutableMapOf<LocationCallback, Pair<Handler, Runnable>>()

    /**
     * The first update is posted at once; each run then reposts itself after the request's
     * interval, or after 5000 ms when there is no request.
     */
    @Implementation
    fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback, looper: Looper?): Task<Void> {
        // Dropping any loop already running for this callback keeps one update loop per callback.
        removeLocationUpdates(callback)
        val handler = Handler(looper ?: Looper.getMainLooper())
        val update = object : Runnable {
            override fun run() {
                // With no GPS location the callback is skipped, but the loop still reschedules, so
                // a position set later reaches the next run.
                position()?.let { callback.onLocationResult(LocationResult.create(listOf(it))) }
                handler.postDelayed(this, request?.interval ?: 5000)
            }
        }
        // Kept by callback so removeLocationUpdates can cancel the posted Runnable.
        updates[callback] = handler to update
        handler.post(update)
        // Returns a task that is already complete, so its listeners do not wait.
        return Tasks.forResult(null)
    }

    @Implementation
    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        // A callback with no loop is ignored.
        updates.remove(callback)?.let { (handler, update) -> handler.removeCallbacks(update) }
        return Tasks.forResult(null)
    }

    /**
     * Read anew on each run, never cached.
     */
    private fun position() = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        .getLastKnownLocation(LocationManager.GPS_PROVIDER)

    /** Play services are on the device and up to date. */
    @Implements(GoogleApiAvailability::class)
    class Availability {
        // Always reports SUCCESS, whatever the context.
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS
    }

    /** The builder of the app's API clients: it hands the app a client over the callbacks that it was given. */
    @Implements(GoogleApiClient.Builder::class)
    class Clients {
        /**
         * Robolectric injects the real builder; each shadowed call returns it so calls can be
         * chained.
         */
        @RealObject
        private lateinit var builder: GoogleApiClient.Builder
        /**
         * One list per builder shadow, so callbacks of different builders do not mix.
         */
        private val callbacks = mutableListOf<GoogleApiClient.ConnectionCallbacks>()

        @Implementation
        fun addConnectionCallbacks(callback: GoogleApiClient.ConnectionCallbacks): GoogleApiClient.Builder {
            callbacks += callback
            return builder
        }

        @Implementation
        fun build(): GoogleApiClient = Client(callbacks.toList())
    }

    /** A client that connects on the main looper and never fails. */
    private class Client(private val callbacks: List<GoogleApiClient.ConnectionCallbacks>) : GoogleApiClient() {
        /**
         * connecting and connected are never both true; disconnect() clears both.
         */
        private var connecting = false
        private var connected = false

        override fun connect() {
            // A second connect() while connecting or connected does nothing, so callbacks fire
            // once per connection.
            if (connecting || connected) return
            connecting = true
            Handler(Looper.getMainLooper()).post {
                // A disconnect() before the posted run cancels the connection.
                if (!connecting) return@post
                connecting = false
                connected = true
                // Every callback gets onConnected with an empty bundle.
                callbacks.forEach { it.onConnected(Bundle.EMPTY) }
            }
        }

        override fun disconnect() {
            connecting = false
            connected = false
        }

        override fun isConnected() = connected
        override fun isConnecting() = connecting

        // The app calls none of these, so none of them answers.
        override fun hasConnectedApi(api: Api<*>): Boolean = throw UnsupportedOperationException()
        override fun getConnectionResult(api: Api<*>): ConnectionResult = throw UnsupportedOperationException()
        override fun blockingConnect(): ConnectionResult = throw UnsupportedOperationException()
        override fun blockingConnect(timeout: Long, unit: TimeUnit): ConnectionResult = throw UnsupportedOperationException()
        override fun reconnect() = throw UnsupportedOperationException()
        override fun clearDefaultAccountAndReconnect(): PendingResult<Status> = throw UnsupportedOperationException()
        override fun stopAutoManage(activity: FragmentActivity) = throw UnsupportedOperationException()
        override fun registerConnectionCallbacks(callback: ConnectionCallbacks) = throw UnsupportedOperationException()
        override fun isConnectionCallbacksRegistered(callback: ConnectionCallbacks): Boolean = throw UnsupportedOperationException()
        override fun unregisterConnectionCallbacks(callback: ConnectionCallbacks) = throw UnsupportedOperationException()
        override fun registerConnectionFailedListener(listener: OnConnectionFailedListener) = throw UnsupportedOperationException()
        override fun isConnectionFailedListenerRegistered(listener: OnConnectionFailedListener): Boolean = throw UnsupportedOperationException()
        override fun unregisterConnectionFailedListener(listener: OnConnectionFailedListener) = throw UnsupportedOperationException()
        override fun dump(prefix: String, fd: FileDescriptor, writer: PrintWriter, args: Array<String>) = throw UnsupportedOperationException()
    }
}
