// Stand-in for the map that Google Play services hands to SupportMapFragment.getMapAsync: a GoogleMap over a delegate
// that keeps the markers, polylines, camera, listeners and info window adapter that the app sets, and draws nothing.
package kh.com.e_water.stubs.maps

import android.view.View
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.internal.maps.zzt
import com.google.android.gms.internal.maps.zzz
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.internal.zzaj
import com.google.android.gms.maps.internal.zzar
import com.google.android.gms.maps.internal.zzh
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import java.lang.reflect.Proxy

class StandInMap {
    /** A marker as the app set it; icon is the drawable's resource id. */
    class Mark(val position: LatLng, val title: String?, val snippet: String?, val icon: Any?, val visible: Boolean) {
        var tag: Any? = null
        var infoWindowShown = false
        internal lateinit var delegate: zzt
    }

    class Line(val points: List<LatLng>)

    val markers = mutableListOf<Mark>()
    val polylines = mutableListOf<Line>()
    var camera = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
        private set
    private var markerClick: zzar? = null
    private var mapClick: zzaj? = null
    private var infoWindowAdapter: zzh? = null

    val map = GoogleMap(proxy(IGoogleMapDelegate::class.java) { name, args ->
        when (name) {
            "addMarker" -> (args[0] as MarkerOptions).let { o ->
                Mark(o.position, o.title, o.snippet, o.icon?.let { ObjectWrapper.unwrap<Any>(it.zzb()) }, o.isVisible).also { mark ->
                    mark.delegate = markerDelegate(mark)
                    markers += mark
                }.delegate
            }
            "addPolyline" -> (args[0] as PolylineOptions).let { o -> Line(o.points.toList()).also { polylines += it }.let(::polylineDelegate) }
            "clear" -> { markers.clear(); polylines.clear() }
            "animateCamera" -> { camera = ObjectWrapper.unwrap<(CameraPosition) -> CameraPosition>(args[0] as IObjectWrapper)(camera) }
            "getCameraPosition" -> camera
            "setOnMarkerClickListener" -> { markerClick = args[0] as zzar? }
            "setOnMapClickListener" -> { mapClick = args[0] as zzaj? }
            "setInfoWindowAdapter" -> { infoWindowAdapter = args[0] as zzh? }
            // The app only sets UI settings, and the stand-in shows no controls.
            "getUiSettings" -> proxy(IUiSettingsDelegate::class.java) { _, _ -> null }
            else -> null
        }
    })

    /** A user's tap on marker n: the app's listener, then, unless it consumed the tap, the camera on it and its info window. */
    fun clickMarker(n: Int) {
        val mark = markers[n]
        if (markerClick?.zza(mark.delegate) == true) return
        camera = CameraPosition(mark.position, camera.zoom, 0f, 0f)
        show(mark)
    }

    /** A user's tap on the empty map: the info window closes and the app's listener hears of it. */
    fun clickMap(at: LatLng = camera.target) {
        markers.forEach { it.infoWindowShown = false }
        mapClick?.onMapClick(at)
    }

    /** The view of a marker's info window through the app's adapter: its own window, else its contents. */
    fun infoWindow(mark: Mark): View? = infoWindowAdapter?.let {
        ObjectWrapper.unwrap<View>(it.zzh(mark.delegate)) ?: ObjectWrapper.unwrap<View>(it.zzi(mark.delegate))
    }

    private fun show(mark: Mark) {
        markers.forEach { it.infoWindowShown = false }
        mark.infoWindowShown = true
    }

    private fun markerDelegate(mark: Mark): zzt = proxy(zzt::class.java) { name, args ->
        when (name) {
            "getPosition" -> mark.position
            "getTitle" -> mark.title
            "getSnippet" -> mark.snippet
            "showInfoWindow" -> show(mark)
            "zze" -> { mark.tag = ObjectWrapper.unwrap(args[0] as IObjectWrapper) }
            "zzk" -> ObjectWrapper.wrap(mark.tag)
            else -> null
        }
    }

    private fun polylineDelegate(line: Line): zzz = proxy(zzz::class.java) { name, _ -> if (name == "getPoints") line.points else null }

    companion object {
        init {
            // As MapsInitializer does when Play services is there: the factories work over the stand-in.
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate::class.java) { name, args ->
                when (name) {
                    "newLatLngZoom" -> ObjectWrapper.wrap { _: CameraPosition -> CameraPosition(args[0] as LatLng, args[1] as Float, 0f, 0f) }
                    else -> null
                }
            })
            BitmapDescriptorFactory.zza(proxy(zze::class.java) { name, args ->
                if (name == "zza" && args.singleOrNull() is Int) ObjectWrapper.wrap(args[0]) else null
            })
        }

        /** An implementation of the interface whose calls go to answer (name, arguments); calls it does not answer give the type's default. */
        private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
                when (method.name) {
                    "equals" -> self === args[0]
                    "hashCode" -> System.identityHashCode(self)
                    "toString" -> type.simpleName
                    "asBinder" -> null
                    else -> answer(method.name, args ?: emptyArray()).let { result ->
                        result.takeUnless { it is Unit } ?: when (method.returnType) {
                            java.lang.Boolean.TYPE -> false
                            java.lang.Float.TYPE -> 0f
                            java.lang.Integer.TYPE -> 0
                            else -> null
                        }
                    }
                }
            })
    }
}
