package kh.com.e_water.spot_billing

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import kh.com.e_water.stubs.maps.StandInMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/** Google Play services' part on the device: each map fragment hands its callbacks a map over the stand-in, once it is ready. */
@Implements(SupportMapFragment::class)
class MapServices {
    val map = StandInMap()

    /** The map's view, which draws nothing. */
    @Implementation
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = FrameLayout(inflater.context)

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map.map) }
    }

    companion object {
        /** The map of the map fragment that shows among these fragments and theirs, if one does. */
        fun shown(fragments: FragmentManager): StandInMap? = fragments.fragments.firstNotNullOfOrNull { fragment: Fragment ->
            if (fragment is SupportMapFragment && fragment.isVisible) Shadow.extract<MapServices>(fragment).map
            else if (fragment.isAdded) shown(fragment.childFragmentManager) else null
        }
    }
}
