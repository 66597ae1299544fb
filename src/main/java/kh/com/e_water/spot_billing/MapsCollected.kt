/*
 * Shows billing customers on a Google map and lets the user search for one, switch between two
 * customer lists and open bill collection for a tapped customer. When the map is ready, a
 * background task draws the customers from the local report database and traces a dotted line
 * through the collected ones in collection order. The filter dialog switches to every customer
 * fetched from the media API with Retrofit, which a second task draws. Both tasks append their
 * markers to the shared allMarkers list, which search reads to move the camera. A marker tag
 * holding a customer id turns on the bill button. Location updates start in onConnected once the
 * Play services client connects, and onPause stops them and clears the last fix.
 */
package kh.com.e_water.spot_billing

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CustomCap
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.clustering.ClusterItem
import java.util.ArrayList
import kh.com.e_water.spot_billing.logics.ReportLogic
import kh.com.e_water.spot_billing.logics.formatCustomer
import kh.com.e_water.spot_billing.logics.formatHistoryUsage
import kh.com.e_water.spot_billing.logics.formatMeter
import kh.com.e_water.spot_billing.logics.formatMonthDate
import kh.com.e_water.spot_billing.logics.formatShortDate
import kh.com.e_water.spot_billing.logics.formatStringRoundCurrency
import kh.com.e_water.spot_billing.logics.formatUsage
import kh.com.e_water.spot_billing.logics.formatWaterPressure
import kh.com.e_water.spot_billing.logics.media.CustomerModel
import kh.com.e_water.spot_billing.logics.media.IMediaAPILogic
import kh.com.e_water.spot_billing.models.Customer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own map, click, editor-action and Play services callback, so every listener
 * registered in this class is the fragment itself. Search, marker focus and the bill button share
 * selectedCustomerId and allMarkers.
 */
class MapsCollected : Fragment(), OnMapReadyCallback, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, TextView.OnEditorActionListener {
    /**
     * Built in initGoogleApi only when Play services are available; otherwise it stays null, and
     * every use goes through a safe call.
     */
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Null until onConnected creates it, so the let blocks in onResume, myLocationClicked and
     * onRequestPermissionsResult do nothing before the client has connected.
     */
    private var locationRequest: LocationRequest? = null
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * that arrive under other codes are ignored there.
     */
    private val MY_PERMISSIONS_REQUEST_LOCATION: Int = 99
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Latest fix recorded by locationListener. It is null before the first fix and again after
     * stopLocationUpdate, and onResume restarts updates only while it is null.
     */
    private var myLocation: LatLng? = null
    /**
     * Set in onMapReady; before that, the drawing tasks and camera moves see null and their safe
     * calls do nothing.
     */
    private var mGoogleMap: GoogleMap? = null

    private lateinit var db: ReportLogic
    /**
     * True while the map shows the server list of all customers and false while it shows the local
     * list. Search reads it to choose which list to look in, and the filter dialog reads it to
     * preselect its choice.
     */
    private var showAllCustomer: Boolean = false
    /**
     * Last list returned by getCustomers; replaced on each successful fetch and read by search in
     * all-customer mode.
     */
    private var allCustomers: List<CustomerModel> = ArrayList()
    /**
     * Markers now on the map. clearMaps empties it and whichever drawing task runs fills it.
     * Search finds a customer's marker here by its exact coordinates.
     */
    private val allMarkers: MutableList<Marker> = ArrayList()

    /**
     * Shown in drawAllLocation before the request is sent, and dismissed in both Retrofit
     * callbacks.
     */
    private lateinit var progress: ProgressDialogFragment

    /**
     * Only records each fix; the camera moves to it when the location button is pressed.
     */
    private val locationListener: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult != null) {
                myLocation =
                    LatLng(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude)
            }
        }
    }

    /**
     * Customer id parsed from the tag of the focused marker. It is kept in step with the bill
     * button's visibility and passed to the bill collection screen.
     */
    private var selectedCustomerId: Long? = null

    /**
     * Wires the layout's buttons and the search field to this fragment; onClick and onEditorAction
     * tell them apart by view id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.btnMyLocation).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.txtSearch).setOnEditorActionListener(this)
        requireView().findViewById<ImageButton>(R.id.btnSearch).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnFilter).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.btnBill).setOnClickListener(this)
    }

    /**
     * Turns on the my-location layer only when both fine and coarse permission are granted;
     * otherwise onRequestPermissionsResult turns it on later. The map's built-in location button
     * is hidden, and btnMyLocation does that job with its own zoom of 17.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mGoogleMap = googleMap
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mGoogleMap?.isMyLocationEnabled = true
        }
        mGoogleMap?.setInfoWindowAdapter(InfoMapAdapter(requireContext()))
        mGoogleMap?.uiSettings?.isMapToolbarEnabled = true
        mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false

        // Passes a null zoom, so a tap pans at the current zoom. A marker without a customer id
        // tag leaves the selection and the bill button as they were.
        mGoogleMap?.setOnMarkerClickListener(GoogleMap.OnMarkerClickListener() {
            // keep track of marker selected
            focusMarker(it, null)

            false // allow default behavior

        })

        // A tap on empty map drops the selection and hides the bill button, the same reset that
        // clearMaps performs.
        mGoogleMap?.setOnMapClickListener(GoogleMap.OnMapClickListener {
            val btnBill = requireView().findViewById<FloatingActionButton>(R.id.btnBill)
            btnBill.visibility = View.GONE
            selectedCustomerId = null
        })

        // The first drawing uses the local list, which matches the filter dialog preselecting its
        // first item while showAllCustomer is false.
        drawCollectedLocation()
    }

    /**
     * Runs before each redraw so that allMarkers holds only the markers of the current mode.
     * Otherwise search could match a marker from the previous drawing that is no longer on the
     * map.
     */
    private fun clearMaps() {
        mGoogleMap?.clear()
        allMarkers.clear()

        val btnBill = requireView().findViewById<FloatingActionButton>(R.id.btnBill)
        btnBill.visibility = View.GONE
        selectedCustomerId = null
    }

    /**
     * Draws the customers held in the local report database. The task reads them off the main
     * thread and adds the markers when it finishes.
     */
    private fun drawCollectedLocation() {
        showAllCustomer = false
        clearMaps()

        MarkCollectedCustomer(requireContext(), mGoogleMap, allMarkers).execute()
    }

    /**
     * Sets the mode and clears the map before fetching, so the map stays empty while the request
     * is in flight and stays empty if it fails.
     */
    private fun drawAllLocation() {
        showAllCustomer = true
        clearMaps()

        // The stored key is sent as the argument of getCustomers.
        val db_key = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString(requireContext().getString(R.string.pref_db_key), "") ?: return

        val customers =
            IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java).getCustomers(db_key)
        progress = ProgressDialogFragment.show(
            requireContext(),
            getString(R.string.all_customer),
            getString(R.string.processing)
        )
        // enqueue sends the request asynchronously, and Retrofit on Android delivers both
        // callbacks on the main thread, where the map and dialogs can be touched.
        customers.enqueue(object : Callback<List<CustomerModel>> {
            override fun onResponse(
                call: Call<List<CustomerModel>>?,
                response: Response<List<CustomerModel>>
            ) {
                progress.dismiss()
                // A screen left before the reply came draws and shows nothing.
                if (context == null) return
                // Only HTTP 200 counts as success, so other status codes, including other 2xx
                // codes, show the error dialog. A null body becomes an empty list, which draws no
                // markers.
                if (response.code() == 200) {
                    allCustomers = response.body() ?: ArrayList()
                    MarkCustomers(
                        requireContext(),
                        mGoogleMap,
                        allCustomers,
                        allMarkers
                    ).execute()
                } else {
                    response.message()
                    showErrorDialog()
                }
            }

            override fun onFailure(call: Call<List<CustomerModel>>?, t: Throwable?) {
                progress.dismiss()
                if (context == null) return
                showErrorDialog()
            }

        })
    }

    /**
     * fusedLocationClient and db are lateinit and used by later callbacks, so they are set here
     * before the view exists. The !! throws if the App session is not set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
        val session = (context?.applicationContext as App).session!!
        db = ReportLogic(session)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_maps_collected, container, false)

        // Looks for the map fragment under R.id.maps among the child fragments. When none is
        // found, a new SupportMapFragment is put there through the parent fragment manager.
        // getMapAsync later calls onMapReady, which draws the markers.
        var supportFragment: SupportMapFragment? = childFragmentManager.findFragmentById(R.id.maps)
                as SupportMapFragment;
        if (supportFragment == null) {
            val fragmentManager = fragmentManager!!
            val fragmentTransaction = fragmentManager.beginTransaction()
            supportFragment = SupportMapFragment.newInstance()
            fragmentTransaction.replace(R.id.maps, supportFragment).commit()
        }
        supportFragment?.getMapAsync(this)

        // A successful connection leads to onConnected, which builds the location request and
        // starts updates.
        initGoogleApi()

        Utils.checkLocationServiceEnabled(requireContext())
        checkLocationPermission()

        return view
    }

    /**
     * Does nothing unless Play services report SUCCESS. In that case locationRequest stays null
     * and no location updates start.
     */
    private fun initGoogleApi() {
        val gpsStatus =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireActivity())
        if (gpsStatus == ConnectionResult.SUCCESS) {
            googleApiClient = GoogleApiClient.Builder(requireActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build()

            if (googleApiClient?.isConnected == false || googleApiClient?.isConnecting == false)
                googleApiClient?.connect()
        }
    }

    /**
     * Returns true when fine location is already granted. Otherwise it asks for that permission,
     * first showing an explanation dialog when the system says one should be shown, and returns
     * false. The user's answer arrives in onRequestPermissionsResult.
     */
    private fun checkLocationPermission(): Boolean {
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.title_location_permission)
                    .setMessage(R.string.text_current_location_permission)
                    .setPositiveButton(
                        R.string.ok
                    ) { _, _ ->
                        //Prompt the user once explanation has been shown
                        requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            MY_PERMISSIONS_REQUEST_LOCATION
                        )
                    }
                    .create()
                    .show()
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    MY_PERMISSIONS_REQUEST_LOCATION
                )
            }
            return false
        } else {
            return true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code this fragment uses is handled; any other code falls through with
        // no effect.
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_LOCATION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    // permission was granted, start the location-related task.
                    if (ActivityCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                        mGoogleMap?.isMyLocationEnabled = true
                        // Permission was granted at runtime, so turn on the my-location layer and
                        // start the updates that were held back before. Before onConnected has
                        // built the request, onConnected starts them.
                        locationRequest?.let {
                            fusedLocationClient.requestLocationUpdates(
                                it,
                                locationListener,
                                null
                            )
                        }
                    }

                }
                return
            }
        }
    }

    /**
     * The search button passes true, so the field takes focus and, when the field is empty, the
     * keyboard opens. The keyboard action searches without that step.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnMyLocation -> myLocationClicked()
            R.id.btnSearch -> search(true)
            R.id.btnFilter -> showFilterDialog()
            R.id.btnBill -> showBillCollection()
        }
    }

    /**
     * Opens bill collection for the customer of the last focused marker through replaceFragment.
     */
    private fun showBillCollection() {
        val fragment: BillCollectionFragment = BillCollectionFragment.newInstance(selectedCustomerId)
        replaceFragment(fragment, getString(R.string.bill_collection))
    }

    /**
     * When fine location is missing, this only asks for the permission and returns, so the press
     * neither moves the camera nor starts updates.
     */
    private fun myLocationClicked() {
        Utils.checkLocationServiceEnabled(requireContext())
        if (ActivityCompat.checkSelfPermission(
                requireActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkLocationPermission()
            return
        }

        // With no fix yet this only starts updates, once onConnected has built the request. The
        // camera moves on a later press, once a location has arrived.
        if (myLocation != null) {
            mGoogleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    myLocation,
                    17.0f
                )
            )
        } else
            locationRequest?.let { fusedLocationClient.requestLocationUpdates(it, locationListener, null) }
    }

    /**
     * Builds a high-accuracy request that asks for a fix every 5000 ms and accepts fixes as often
     * as every 2500 ms. Updates start here if either fine or coarse permission is held; otherwise
     * the permission is requested.
     */
    override fun onConnected(p0: Bundle?) {
        locationRequest = LocationRequest.create()
        locationRequest?.interval = 5000
        locationRequest?.fastestInterval = 2500
        locationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationListener, null)
        } else {
            checkLocationPermission()
        }
    }

    override fun onConnectionSuspended(p0: Int) {

    }

    /**
     * A failed connection stops updates and clears the last fix, as pausing does.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {
        stopLocationUpdate()
    }

    /**
     * Stops updates before the fragment leaves the foreground. stopLocationUpdate also disconnects
     * the client and clears myLocation.
     */
    override fun onPause() {
        stopLocationUpdate()
        super.onPause()
    }

    /**
     * A known fix means updates are taken to be running, so nothing restarts. After onPause has
     * cleared the fix, updates restart from the request built earlier.
     */
    override fun onResume() {
        super.onResume()

        if (myLocation != null) return

        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // On the first resume onConnected has not built the request yet; it then starts the
            // updates itself.
            locationRequest?.let { fusedLocationClient.requestLocationUpdates(it, locationListener, null) }
        } else {
            checkLocationPermission()
        }
    }

    /**
     * Works when the client is null or not connected, because only the disconnect is skipped then.
     * Clearing myLocation makes onResume restart updates and makes myLocationClicked wait for a
     * new fix.
     */
    private fun stopLocationUpdate() {
        if (googleApiClient != null && googleApiClient?.isConnected == true) {
            googleApiClient?.disconnect()
        }

        fusedLocationClient.removeLocationUpdates(locationListener)
        myLocation = null
    }

    /**
     * Returns true for every action, so the keyboard action is consumed even when no search runs.
     * IME_NULL covers a hardware Enter key, which reports its down and its up; only the down
     * searches.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (event != null && event.action != KeyEvent.ACTION_DOWN) return true
        if (v?.id == R.id.txtSearch) {
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO, EditorInfo.IME_NULL -> search()
            }
        }
        return true
    }

    /**
     * Looks the query up in the list for the current mode, by customer code or by meter code, and
     * focuses the marker at that customer's invoice position at zoom 15. An empty query does
     * nothing beyond the optional focus and keyboard step above.
     */
    private fun search(textFocus: Boolean = false) {
        val query = requireView().findViewById<EditText>(R.id.txtSearch).text.toString().trim()
        if (textFocus) {
            requireView().findViewById<EditText>(R.id.txtSearch).requestFocus()
            if (query.isEmpty()) {
                Utils.showKeyboard(
                    requireContext(),
                    requireView().findViewById<EditText>(R.id.txtSearch)
                )
            }
        }
        if (query.isEmpty()) return
        val meterCode = formatMeter(query)
        val customerCode = formatCustomer(query)
        var customer: Customer?
        var customerModel: CustomerModel?
        if (!showAllCustomer) {
            // Checks three ways to match. The second test drops leading zeros: a stored code of
            // 000123 becomes 123 through BigInteger, so it matches when formatCustomer returns
            // 123. Meter codes are compared in upper case, so case does not matter.
            customer = db.allCustomer().find {
                (exist(it.customer_code, customerCode) ||
                        exist(it.customer_code?.toBigIntegerOrNull()?.toString(), customerCode) ||
                        exist(it.meter_code.toUpperCase(), meterCode.toUpperCase()))
            }
            // A missing invoice, or a latitude or longitude at or below zero, counts as having no
            // position and is reported as not found.
            if (customer == null || (customer.invoice?.latitude ?: .0) <= .0 || (customer.invoice?.longitude
                    ?: .0) <= .0
            ) {
                showMessage(getString(R.string.msg_not_found))
                return
            }

            Utils.closeKeyboard(
                requireContext(),
                requireView().findViewById<EditText>(R.id.txtSearch)
            )
            // The markers were built from the same invoice doubles, so exact equality finds the
            // right one. When two customers share a point, the first marker added is used.
            val marker = allMarkers.find {
                it.position.latitude == customer?.invoice?.latitude && it.position.longitude == customer?.invoice?.longitude
            }
            focusMarker(marker, 15f)
            return
        }

        // In all-customer mode the same three tests run against the server list held in
        // allCustomers.
        customerModel = allCustomers.find {
            (exist(it.customer_code, customerCode) ||
                    exist(it.customer_code?.toBigIntegerOrNull()?.toString(), customerCode) ||
                    exist(it.meter_code.toUpperCase(), meterCode.toUpperCase()))
        }
        if (customerModel == null || (customerModel.invoice?.latitude ?: .0) <= .0 || (customerModel.invoice?.longitude
                ?: .0) <= .0
        ) {
            showMessage(getString(R.string.msg_not_found))
            return
        }

        Utils.closeKeyboard(
            requireContext(),
            requireView().findViewById<EditText>(R.id.txtSearch)
        )
        val marker = allMarkers.find {
            it.position.latitude == customerModel?.invoice?.latitude && it.position.longitude == customerModel?.invoice?.longitude
        }
        focusMarker(marker, 15f)
    }

    /**
     * Null on either side never matches, so a customer with a null code cannot match a null
     * formatted query.
     */
    private fun exist(field: String?, query: String?): Boolean {
        return (field != null && query != null) && field == query
    }

    /**
     * A null zoom keeps the map's current zoom, or 15 when there is no camera position. Marker
     * clicks pass null, so tapping a marker pans without zooming. With no marker, for example
     * while the drawing task has not added it yet, the camera stays where it is.
     */
    private fun focusMarker(marker: Marker?, zoom: Float? = 15f) {
        marker?.showInfoWindow()
        if (marker != null) mGoogleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                marker.position,
                zoom ?: (mGoogleMap?.cameraPosition?.zoom ?: 15f)
            )
        )
        // Only MarkCollectedCustomer tags its markers with a customer id, so markers from the
        // all-customer view never show the bill button.
        if (marker != null && marker.tag != null) {
            try {
                // A tag that does not parse as a Long is logged, and the selection and the bill
                // button stay unchanged.
                selectedCustomerId = marker.tag.toString().toLong()
                val btnBill = requireView().findViewById<FloatingActionButton>(R.id.btnBill)
                btnBill?.visibility = View.VISIBLE
            } catch (e: Exception) {
                Log.e("Maps", e.message ?: "")
            }
        }
    }

    /**
     * Item 0 redraws the local view and any other item redraws the all-customer view. Picking the
     * item that is already selected still clears the map and redraws it. Cancel only closes the
     * dialog.
     */
    private fun showFilterDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.filter)
            .setSingleChoiceItems(
                resources.getStringArray(R.array.filter_customer),
                if (showAllCustomer) 1 else 0
            ) { dialog, which ->
                dialog.dismiss()
                if (which == 0) {
                    drawCollectedLocation()
                } else {
                    drawAllLocation()
                }
            }
            .setNegativeButton(R.string.cancel){ dialog, which ->

            }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Titled as an error but shown with an information icon; search uses it when no customer is
     * found.
     */
    private fun showMessage(message: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.error)
        builder.setMessage(message)
        builder.setPositiveButton(
            R.string.ok
        ) { _, _ ->

        }
        val dialog = builder.create()
        dialog.setIcon(R.drawable.ic_information)
        dialog.show()
    }

    /**
     * Shown when the customer fetch fails or returns a status other than 200.
     */
    private fun showErrorDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.error)
        builder.setMessage(getString(R.string.get_data_failed))
        builder.setPositiveButton(
            R.string.ok
        ) { _, _ ->

        }
        val dialog = builder.create()
        dialog.setIcon(R.drawable.ic_warning_18)
        dialog.show()
    }

    /**
     * Uses the fragment's class name as both the back-stack name and the tag. If an entry with
     * that name is on the back stack, the stack is popped back to it. If a fragment with that tag
     * already exists, nothing is added and the transaction commits empty. Otherwise the fragment
     * replaces content_main and goes onto the back stack.
     */
    private fun replaceFragment(fragment: Fragment, title: String) {
        val backStateName = fragment.javaClass.name
        val fragmentManager = activity!!.supportFragmentManager
        val fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0)

        val transaction = fragmentManager.beginTransaction()
        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null) {
            transaction.replace(R.id.content_main, fragment, backStateName)
            transaction.addToBackStack(backStateName)
        }

        transaction.commit()

        activity?.actionBar?.setTitle(title)
    }

    /**
     * getInfoWindow returns null, so the map keeps its default window frame and shows
     * getInfoContents inside it. The snippet holds several lines joined with \r\n, and the
     * TextView shows them as separate lines. The context must be an Activity, because its layout
     * inflater is used.
     */
    class InfoMapAdapter(val context: Context) : GoogleMap.InfoWindowAdapter {
        override fun getInfoWindow(p0: Marker?): View? {
            return null
        }

        override fun getInfoContents(marker: Marker?): View {
            val view: View =
                (context as Activity).layoutInflater.inflate(R.layout.marker_item, null)
            val label: TextView = view.findViewById<TextView>(R.id.txtTitle)
            val snippet: TextView = view.findViewById<TextView>(R.id.txtSnippet)

            label.text = marker?.title
            snippet.text = marker?.snippet

            return view
        }
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground builds MarkItems from the local report
     * database, and onPostExecute adds the markers and the route line on the main thread. The
     * dialog is dismissed on success and on error.
     */
    class MarkCollectedCustomer(
        var context: Context,
        private var googleMap: GoogleMap?,
        private var allMarkers: MutableList<Marker>
    ) : AsyncTask<Unit, Unit, List<MarkItem>>() {
        var error: Exception? = null
        private lateinit var progress: ProgressDialogFragment

        override fun onPreExecute() {
            error = null
            progress = ProgressDialogFragment.show(
                context,
                context.getString(R.string.collecting_customer),
                context.getString(R.string.processing)
            )
        }

        /**
         * Keeps only customers whose invoice has a nonzero latitude and longitude, which also
         * means those customers have an invoice, so the later !! calls hold. It then sorts by
         * collected_date so that the route line follows the order of collection. Any exception is
         * stored in error and an empty list is returned.
         */
        override fun doInBackground(vararg params: Unit): List<MarkItem>? {
            try {
                val session = (context.applicationContext as App).session!!
                val db = ReportLogic(session)
                return db.allCustomer().filter {
                    (it.invoice?.latitude ?: .0) != .0 && (it.invoice?.longitude ?: .0) != .0
                }.sortedBy { it.collected_date }.map {
                    // Each snippet line reads label: value. A missing type, status or phone shows
                    // as -, water pressure shows as - when it is zero, and the ampere suffix
                    // appears only when ampere is set.
                    MarkItem(
                        it.invoice?.latitude!!,
                        it.invoice?.longitude!!,
                        it.customer_code + "-" + it.customer_name,
                        arrayOf(
                            context.getString(R.string.customer_type) + ": " + (it.type ?: '-'),
                            context.getString(R.string.location) + ": " + it.area + " / " + it.box,
                            context.getString(R.string.meter_code) + ": " + it.invoice!!.meter_code + " " + (if (it.ampere != null) "(" + it.ampere + ")" else ""),
                            context.getString(R.string.status) + ": " + (it.status_name ?: '-'),
                            context.getString(R.string.phone) + ": " + (it.phone
                                ?: "-"),
                            context.getString(R.string.invoice_month) + ": " + formatMonthDate(it.invoice!!.invoice_month),
                            context.getString(R.string.usage) + ": " + formatUsage(it.invoice!!.end_usage) + " - " + (if (it.invoice != null) formatUsage(
                                it.invoice!!.start_usage
                            ) else null) + " = " + formatUsage(it.invoice!!.total_usage),
                            context.getString(R.string.total_settle_amount) + ": " + formatStringRoundCurrency(
                                it.invoice!!.settle_amount,
                                it.invoice!!.currency
                            ),
                            context.getString(R.string.last_water_pressure) + ": " + (if ((it.invoice?.water_pressure
                                    ?: 0f) != 0f
                            ) it.invoice?.water_pressure?.let { pressure -> formatWaterPressure(pressure) } else "-"),
                            context.getString(R.string.history) + ": " + formatHistoryUsage(
                                it.history_usage,
                                6
                            )
                        ).joinToString("\r\n"),
                        it.is_collected, it.invoice?.water_pressure?: 0f, it.customer_id, it.status_id
                    )
                }
            } catch (e: Exception) {
                error = e
            }
            return emptyList()
        }

        /**
         * On error, App.showError reports it and nothing is drawn.
         */
        override fun onPostExecute(marks: List<MarkItem>) {
            if (error != null) {
                (context.applicationContext as App).showError(context, error!!)
            } else {

                // Only collected customers join the line, in sorted order, so the line connects
                // the collection stops from the first collected to the last.
                val polylineOption = PolylineOptions().clickable(false)
                marks.forEach {
                    addMarker(it)

                    if (it.isCollectedCustomer()) {
                        polylineOption.add(it.position)
                    }
                }

                val polyline = googleMap?.addPolyline(polylineOption)
                polyline?.pattern = listOf(Gap(20f), Dot())
                polyline?.width = 12f
                polyline?.color = -0xcfb002
                polyline?.startCap = CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_cap_start) )
                polyline?.endCap = CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_cap_end) )

                // The camera goes to the first collected customer at zoom 15. With none collected
                // it goes to the first marker, and with no markers it stays where it is.
                val polylinePoint = polyline?.points?.firstOrNull()
                if (polylinePoint != null && googleMap != null) {
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            polyline?.points?.first(),
                            15f
                        )
                    )
                } else if (marks.firstOrNull() != null && googleMap != null) {
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            marks.first().position,
                            15f
                        )
                    )
                }
            }

            progress.dismiss()
        }

        /**
         * Blue means collected and grey means not collected, and the notify variant is used when
         * water pressure is above zero. For example, a collected customer with pressure 1.5 gets
         * ic_house_blue_notify, and an uncollected one with pressure 0 gets ic_house_grey.
         */
        private fun addMarker(mark: MarkItem): Marker? {
            var icon = if (mark.getWaterPressure() > 0) R.drawable.ic_house_blue_notify else R.drawable.ic_house_blue
            if (!mark.isCollectedCustomer())
                icon =
                    if (mark.getWaterPressure() > 0) R.drawable.ic_house_grey_notify else R.drawable.ic_house_grey

            val marker = googleMap?.addMarker(
                MarkerOptions().position(LatLng(mark.position.latitude, mark.position.longitude))
                    .title(mark.title)
                    .snippet(mark.snippet)
                    .icon(BitmapDescriptorFactory.fromResource(icon))
            )
            if (marker != null) {
                // The tag holds the customer id that focusMarker parses to show the bill button; a
                // null id leaves the tag null, and such a marker never selects a customer.
                marker.tag = mark.getCustomerId()
                allMarkers.add(marker)
            }
            return marker
        }
    }

    /**
     * Runs the same three steps as MarkCollectedCustomer, but for the server list passed in: every
     * customer gets a marker, no route line is drawn, and the markers carry no tag.
     */
    class MarkCustomers(
        var context: Context,
        private var googleMap: GoogleMap?,
        var customers: List<CustomerModel>,
        private var allMarkers: MutableList<Marker>
    ) : AsyncTask<Unit, Unit, List<MarkItem>>() {
        var error: Exception? = null
        private lateinit var progress: ProgressDialogFragment

        override fun onPreExecute() {
            error = null
            progress = ProgressDialogFragment.show(
                context,
                context.getString(R.string.all_customer),
                context.getString(R.string.processing)
            )
        }

        override fun doInBackground(vararg params: Unit): List<MarkItem>? {
            try {
                // A customer with no invoice gets "-" as its meter code and, like any customer
                // without a position, a marker at 0,0.
                return customers.map {
                    // The history line starts on a new line only when there are at least two
                    // entries. It shows at most six entries, each as month = usage, and adds / P =
                    // pressure only when the pressure is nonzero.
                    MarkItem(
                        it.invoice?.latitude ?: .0,
                        it.invoice?.longitude ?: .0,
                        it.customer_code + "-" + it.customer_name,
                        arrayOf(
                            context.getString(R.string.customer_type) + ": " + (it.type ?: '-'),
                            context.getString(R.string.location) + ": " + it.area + " / " + it.box,
                            context.getString(R.string.meter_code) + ": " + (it.invoice?.meter_code ?: '-') + " (" + it.ampere + ")",
                            context.getString(R.string.status) + ": " + it.statusName,
                            context.getString(R.string.phone) + ": " + it.phone,
                            context.getString(R.string.last_collect_date) + ": " + formatShortDate(
                                it.lastCollectUsageDate
                            ),
                            context.getString(R.string.last_water_pressure) + ": " + formatWaterPressure(
                                it.invoice?.water_pressure ?: .0f
                            ),
                            context.getString(R.string.history) + ":" + (if ((it.history_usage?.size ?: 0) > 1) "\r\n\t\t\t" else "") +
                                    it.history_usage.take(6)
                                        .joinToString("\r\n\t\t\t") { it ->
                                            formatMonthDate(it.month) + " = " + formatUsage(it.usage) + " " + (if (it.pressure != .0f) " / P = " + formatWaterPressure(
                                                it.pressure
                                            ) else "")
                                        }
                        ).joinToString("\r\n"),
                        it.is_collected, it.invoice?.water_pressure?: .0f, it.customer_id, it.statusId
                    )
                }
            } catch (e: Exception) {
                error = e
            }
            return emptyList()
        }

        /**
         * Adds the markers in list order and moves the camera to the first customer at zoom 12, a
         * wider view than the 15 used for the local list.
         */
        override fun onPostExecute(marks: List<MarkItem>) {
            if (error != null) {
                (context.applicationContext as App).showError(context, error!!)
            } else {
                marks.forEach {
                    addMarker(it)
                }

                if (marks.firstOrNull() != null && googleMap != null) {
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            marks.first().position,
                            12f
                        )
                    )
                }
            }

            progress.dismiss()
        }

        /**
         * Starts with blue, or the blue notify icon when pressure is above zero. The statuses
         * INACTIVE, SUSPENSE and ACTIVE_TO_BE then replace it, notify variant included. For
         * example, a SUSPENSE customer with pressure 2 gets ic_house_orange.
         */
        private fun addMarker(mark: MarkItem): Marker? {
            var icon = if (mark.getWaterPressure() > 0) R.drawable.ic_house_blue_notify else R.drawable.ic_house_blue

            if (mark.getStatusId() != null) {
                CustomerStatus.fromInt(mark.getStatusId()!!)?.let {
                    when (it) {
                        CustomerStatus.INACTIVE -> {
                            icon = R.drawable.ic_house_inactive
                        }
                        CustomerStatus.SUSPENSE -> {
                            icon = R.drawable.ic_house_orange
                        }
                        CustomerStatus.ACTIVE_TO_BE -> {
                            icon = R.drawable.ic_house_grey
                        }
                        else -> {
                        }
                    }
                }
            }

            val marker = googleMap?.addMarker(
                MarkerOptions().position(LatLng(mark.position.latitude, mark.position.longitude))
                    .title(mark.title)
                    .snippet(mark.snippet)
                    .icon(BitmapDescriptorFactory.fromResource(icon))
            )
            if (marker != null) {
                allMarkers.add(marker)
            }
            return marker
        }

    }

    /**
     * Carries what one marker needs: position, title, multi-line snippet, collected flag, water
     * pressure, customer id and status id. The drawing tasks read the getters to pick each icon
     * and tag, and the ClusterItem getters expose position, title and snippet.
     */
    class MarkItem(
        lat: Double, lng: Double, title: String, snippet: String,
        private var isCollectedCustomer: Boolean, private var waterPressure: Float, private var customerId: Long?, private var statusId: Long?
    ) : ClusterItem {
        private val mPosition: LatLng = LatLng(lat, lng)
        private val mTitle: String = title
        private val mSnippet: String = snippet

        fun isCollectedCustomer(): Boolean {
            return isCollectedCustomer
        }

        fun setCollectedCustomer(isCollectedCustomer: Boolean) {
            this.isCollectedCustomer = isCollectedCustomer
        }

        fun getWaterPressure(): Float {
            return waterPressure
        }

        fun setWaterPressure(waterPressure: Float) {
            this.waterPressure = waterPressure
        }

        fun getCustomerId(): Long? {
            return customerId
        }

        fun setCustomerId(customerId: Long?) {
            this.customerId = customerId
        }

        fun getStatusId(): Long? {
            return statusId
        }

        fun setStatusId(statusId: Long?) {
            this.statusId = statusId
        }

        override fun getPosition(): LatLng {
            return mPosition
        }

        override fun getTitle(): String? {
            return mTitle
        }

        override fun getSnippet(): String? {
            return mSnippet
        }
    }

    companion object {
        fun newInstance() = MapsCollected()
    }
}
