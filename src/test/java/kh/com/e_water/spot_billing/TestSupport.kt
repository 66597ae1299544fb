package kh.com.e_water.spot_billing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PipedOutputStream
import java.nio.file.Files
import java.time.Duration
import java.util.UUID
import kh.com.e_water.spot_billing.logics.DbLogic
import kh.com.e_water.spot_billing.logics.WaterQualityLogic
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.models.Parameter
import kh.com.e_water.spot_billing.models.RootDb
import kh.com.e_water.stubs.server.Servers
import org.robolectric.Shadows.shadowOf

/** Shared by the tests and the start runner: the sample data of stubs/server and the servers' replacements. */
object TestSupport {
    val data = File("../stubs/server/data")

    /** The sample download package, read as the app reads a download. */
    fun samplePackage(): RootDb = GsonBuilder().setDateFormat("dd-MM-yyyy HH:mm:ss")
        .excludeFieldsWithoutExposeAnnotation().create()
        .fromJson(File(data, "sync/packages/BR01/0001.json").readText(), RootDb::class.java)

    fun importSample(): Int = DbLogic(App.instance.session!!, Customer::class.java).importData(listOf(samplePackage()))

    /** The water-quality parameters (6 is water pressure) as the water-quality download stores them. */
    fun importParameters() = WaterQualityLogic(App.instance.session!!).insertParameter(
        Gson().fromJson(File(data, "media/parameters.json").readText(), Array<Parameter>::class.java).toList())

    /** Starts both replacements on free ports over a copy of the sample data and points the app at them. */
    fun startServers(): Servers {
        val copy = Files.createTempDirectory("servers").toFile()
        // Only what the sample ships: uploads and device state left by a manual run stay behind.
        File(data, "media").copyRecursively(File(copy, "media"))
        File(data, "sync/databases.json").copyTo(File(copy, "sync/databases.json"))
        File(data, "sync/packages").copyRecursively(File(copy, "sync/packages"))
        val servers = Servers.start(copy.toPath(), 0, 0)
        pointAt("http://127.0.0.1:${servers.sync.port()}/", "http://127.0.0.1:${servers.media.port()}/")
        return servers
    }

    /**
     * A bonded Bluetooth printer, with what the system grants the app for Bluetooth; returns what its socket
     * receives.
     */
    fun pairPrinter(address: String): ByteArrayOutputStream {
        shadowOf(App.instance).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName("Printer $address")
        shadowOf(adapter).setBondedDevices(adapter.bondedDevices + device)
        val received = ByteArrayOutputStream()
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
            .setOutputStream(object : PipedOutputStream() {
                override fun write(b: Int) = synchronized(received) { received.write(b) }
                override fun write(b: ByteArray, off: Int, len: Int) = synchronized(received) { received.write(b, off, len) }
            })
        return received
    }

    /** The device's GPS position, which Play services' location stand-in hands on. */
    fun placeDevice(latitude: Double, longitude: Double) = shadowOf(App.instance.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude })

    fun pointAt(syncUrl: String?, mediaUrl: String?) {
        val app = App.instance
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.pref_sync_url), syncUrl)
            .putString(app.getString(R.string.pref_media_url), mediaUrl).commit()
    }

    /**
     * Runs the main looper until background tasks and HTTP callbacks have had time to finish; the simulated clock
     * goes on by the time waited, so that what the app posts with a delay runs too.
     */
    fun settle(millis: Long = 1500) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        looper.idle()
        while (last < end) {
            Thread.sleep(20)
            val now = System.currentTimeMillis()
            looper.idleFor(Duration.ofMillis(now - last))
            last = now
        }
    }
}
