/*
 * Runs a billing screen for one customer at a time. A customer is found by meter code, stepped to
 * with next and previous, or opened by id. It takes an end meter reading, water pressure and
 * coordinates, then works out usage and amount through CustomerLogic, saves them and prints, shows
 * or shares the invoice. A fused location client, started once a GoogleApiClient connects, feeds
 * live coordinates into the form. The isReading flag is shared by every method that fills the form
 * in code, so the field listeners stay quiet during those writes. onAttach must create _dbLogic
 * before onViewCreated loads a customer.
 */
package kh.com.e_water.spot_billing

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import java.util.Calendar
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.WaterQualityLogic
import kh.com.e_water.spot_billing.logics.bank.BankLogic
import kh.com.e_water.spot_billing.logics.calculateUsage
import kh.com.e_water.spot_billing.logics.formatStringRoundCurrencyCode
import kh.com.e_water.spot_billing.logics.formatUsage
import kh.com.e_water.spot_billing.logics.isNewCycle
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.models.Parameter
import kh.com.e_water.spot_billing.print_manager.PrintBackgroundManager
import kh.com.e_water.spot_billing.print_manager.PrintingCallback

/**
 * The fragment registers itself as the listener for clicks, editor actions, end-reading text
 * changes, the new-cycle checkbox, GoogleApiClient connection events and background printing. A
 * non-null selectedCustomerId is loaded once the view exists.
 */
class BillCollectionFragment(private var selectedCustomerId: Long? = null) : Fragment(), View.OnClickListener,
    TextView.OnEditorActionListener,
    TextWatcher, CompoundButton.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, PrintingCallback<Customer> {

    /**
     * Customer lookups, navigation and amount calculation all go through this object. It is built
     * in onAttach from the app session, which must be non-null by then.
     */
    private lateinit var _dbLogic: CustomerLogic
    /**
     * The customer whose invoice is on screen. It is null after clear() or after a failed search,
     * and valid() and validCustomer() refuse to act while it is null.
     */
    private var customer: Customer? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Stays null when Google Play services are unavailable. Its connection is what leads
     * onConnected to build locationRequest and start updates.
     */
    private var googleApiClient: GoogleApiClient? = null
    /**
     * True while read(), clear() or onTextChanged writes to the form. The text and checkbox
     * listeners return early while it is set, so those writes do not start a recalculation.
     */
    private var isReading = false
    private val MY_PERMISSIONS_REQUEST_LOCATION = 99
    /**
     * The latest fix from locationListener. It is null until the first result arrives, and
     * stopLocationUpdate sets it back to null on every pause.
     */
    var latLng: LatLng? = null
    /**
     * Built only in onConnected. Until then, onResume, loadLocation and onRequestPermissionsResult
     * have nothing to request updates with.
     */
    private var locationRequest: LocationRequest? = null
    /**
     * Receives fused location results and passes the last location to setLatLng. setLatLng records
     * it and may also write it into the coordinate fields.
     */
    private val locationListener: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult != null) {
                Log.d("LOCATION", locationResult.toString())
                setLatLng(
                    locationResult.lastLocation.latitude,
                    locationResult.lastLocation.longitude
                )
            }
        }
    }
    /**
     * Cached water-quality parameter that checkWarning compares the pressure against. It is loaded
     * on first use and kept for the life of the fragment.
     */
    private var parameter: Parameter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
    }

    /**
     * Stopping here also clears latLng, so onResume sees no fix and asks for updates again with
     * the request already built.
     */
    override fun onPause() {
        stopLocationUpdate()
        super.onPause()
    }

    private fun startLocationUpdate() {
        // Connects unless there is no client or it is both connected and connecting
        if (googleApiClient == null || (googleApiClient?.isConnected == true && googleApiClient?.isConnecting == true)) {
            return
        }
        googleApiClient?.connect()
    }

    private fun stopLocationUpdate() {
        // Only a connected client is disconnected. A null client makes the safe call do nothing,
        // and the fused updates are removed either way.
        if (googleApiClient == null || googleApiClient?.isConnected == true) {
            googleApiClient?.disconnect()
        }
        fusedLocationClient.removeLocationUpdates(locationListener)
        latLng = null
    }

    /**
     * Asks for a fix every 5000 ms at high accuracy, and accepts one as often as every 2500 ms.
     * The request is kept in locationRequest so later callers can reuse it.
     */
    override fun onConnected(p0: Bundle?) {
        locationRequest = LocationRequest.create()
        locationRequest?.setInterval(5000)
        locationRequest?.setFastestInterval(2500)
        locationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        // Updates start when either fine or coarse permission is held. With neither,
        // checkLocationPermission asks only for fine. A grant then comes back through
        // onRequestPermissionsResult, which reuses the request built here.
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkLocationPermission()
        } else {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationListener, null)
        }
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
        stopLocationUpdate()
    }

    override fun afterTextChanged(text: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Runs on each edit of the end reading. It sets the new-cycle box from the typed value, then
     * recalculates usage and amount without saving.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // valid() is not silent: it shows a snackbar or sets the required or invalid error on the
        // end field when it fails.
        if (isReading || !valid()) return
        // Checking the box below would fire onCheckedChanged and recalculate a second time.
        // Setting the flag makes that callback return early.
        isReading = true
        val end = s?.toString()?.toDoubleOrNull() ?: 0.0
        // valid() has already proven customer non-null, so the let always yields isNewCycle's
        // result and the !! cannot fail here. A non-numeric reading is treated as 0.0.
        requireView().findViewById<CheckBox>(R.id.chkNewCycle).isChecked = customer?.let {
            isNewCycle(
                it,
                end
            )
        }!!
        calculateUsage()
        isReading = false
    }

    /**
     * Toggling new cycle by hand recalculates, because the flag changes how usage and amount are
     * worked out. Toggles made in code while isReading is set are ignored.
     */
    override fun onCheckedChanged(view: CompoundButton?, isChecked: Boolean) {
        if (isReading || !valid()) return
        calculateUsage()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // IME_NULL covers the hardware Enter key, so Enter on the meter code searches, and Enter
        // on end usage or pressure saves. The key reports both its down and its up; only the
        // down acts.
        if (event != null && event.action != KeyEvent.ACTION_DOWN) return true
        if (v?.id == R.id.txtMeterCode && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL)) {
            search()
        } else if (((v?.id == R.id.txtEnd || v?.id == R.id.txtWaterPressure) && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION || actionId == EditorInfo.IME_NULL))) {
            save()
        }
        // Every action is reported as handled, matched or not, so the editor never falls back to
        // its default handling for these fields.
        return true
    }

    /**
     * The print button goes through save(), which stores the reading before any printing. The
     * invoice button only saves and shows, without a printer.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBox -> showBox()
            R.id.btnPrevious -> previous()
            R.id.btnNext -> next()
            R.id.btnPrint -> save()
            R.id.btnHistory -> showHistory()
            R.id.btnInvoice -> showInvoice()
            R.id.btnShare -> share()
            R.id.btnLocation -> loadLocation()
        }
    }

    /**
     * Read from preferences in onViewCreated. It decides whether save() opens the print dialog or
     * moves straight on to another customer.
     */
    var isPrint = true
    /**
     * Read from preferences in onViewCreated. When false, moveCustomer clears the form instead of
     * stepping to the next or previous customer.
     */
    private var isMove = true
    /**
     * The stored print_count limit that turns on the reprint warning in save(). Zero disables that
     * warning.
     */
    var printCount = 0
    /**
     * Saves the current values first, then opens the invoice dialog in share mode without a
     * printer.
     */
    private fun share() {
        if (!valid()) return
        calculateUsage(true)
        showPrintDialog(false, true)
        return
    }

    /**
     * Fills the coordinate fields from the live fix on demand. Without fine-location permission it
     * only asks for permission and changes nothing.
     */
    private fun loadLocation() {
        Utils.checkLocationServiceEnabled(requireContext())
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkLocationPermission()
            return
        }
        // Zeroing the stored coordinates makes setLatLng treat the invoice as having none. Later
        // fixes then overwrite the fields, not only this one.
        customer?.invoice?.latitude = 0.0
        customer?.invoice?.longitude = 0.0
        if (latLng != null) {
            requireView().findViewById<TextInputEditText>(R.id.txtLatitude)
                .setText(latLng!!.latitude.toString())
            requireView().findViewById<TextInputEditText>(R.id.txtLongitude)
                .setText(latLng!!.longitude.toString())
            requireView().findViewById<TextInputEditText>(R.id.txtLatitude)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
            requireView().findViewById<TextInputEditText>(R.id.txtLongitude)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        } else {
            // With no fix yet, updates are requested. The first result reaches setLatLng through
            // locationListener. There is no request to ask with until onConnected has built one,
            // and onConnected then asks for the updates itself.
            locationRequest?.let { fusedLocationClient.requestLocationUpdates(it, locationListener, null) }
        }
    }

    /**
     * latLng is null after every pause, so this branch runs on each return to the screen and
     * restarts the updates removed in onPause.
     */
    override fun onResume() {
        super.onResume()
        if (latLng == null) {
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                checkLocationPermission()
            } else {
                // Before onConnected has built the request, onConnected asks for the updates.
                locationRequest?.let {
                    fusedLocationClient.requestLocationUpdates(
                        it,
                        locationListener,
                        null
                    )
                }
            }
        }
    }

    /**
     * latLng is always updated. The fields are overwritten only when the invoice lacks a
     * coordinate. For example, a stored latitude of 11.56 with longitude 0.0 still counts as
     * missing, so both fields take the new fix in the primary colour.
     */
    private fun setLatLng(latitude: Double, longitude: Double) {
        latLng = LatLng(latitude, longitude)
        // Only fill in the coordinates when the invoice has none stored
        if (customer?.invoice?.latitude == null || customer?.invoice?.latitude == 0.0 || customer?.invoice?.longitude == null || customer?.invoice?.longitude == 0.0) {
            requireView().findViewById<TextInputEditText>(R.id.txtLatitude)?.setText(
                latitude.toString()
            )
            requireView().findViewById<TextInputEditText>(R.id.txtLongitude)?.setText(
                longitude.toString()
            )
            requireView().findViewById<TextInputEditText>(R.id.txtLatitude)?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            );
            requireView().findViewById<TextInputEditText>(R.id.txtLongitude)?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            );
        }
    }

    /**
     * Returns false whenever fine permission is missing, after either showing the rationale dialog
     * or asking directly. The fragment's own requestPermissions sends the answer to
     * onRequestPermissionsResult below.
     */
    private fun checkLocationPermission(): Boolean {
        var hasPermission = true
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The rationale dialog asks again only when OK is pressed. It has no negative button,
            // and dismissing it leaves the permission unrequested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                AlertDialog.Builder(requireContext()).setTitle(R.string.title_location_permission)
                    .setMessage(R.string.text_location_permission)
                    .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { di, i ->
                        requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            MY_PERMISSIONS_REQUEST_LOCATION
                        )
                    }).create().show()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    MY_PERMISSIONS_REQUEST_LOCATION
                )
            }
            hasPermission = false
        }
        return hasPermission
    }

    /**
     * Starts updates right away when fine location is granted after onConnected has built the
     * request. Before that, onConnected starts them itself.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d("BILL", "Location Permission Granted")
                    locationRequest?.let {
                        fusedLocationClient.requestLocationUpdates(
                            it,
                            locationListener,
                            null
                        )
                    }
                }
            }
        }
    }


    /**
     * Shows or hides the pressure warning. It compares the typed pressure against the cached
     * parameter's standard range.
     */
    private fun checkWarning() {
        if (requireView().findViewById<TextInputEditText>(R.id.txtWaterPressure).text.isNullOrEmpty()) {
            return
        }
        // Parameter id 6 is fetched once through a WaterQualityLogic on the app session, then
        // reused for every later check.
        if (parameter == null){
            val waterQualityLogic = WaterQualityLogic(App.instance.session!!)
            parameter = waterQualityLogic.findParameterById(6)
        }
        // A pressure still being typed, such as ".", leaves the warning as it was too.
        val waterPressure:Double = requireView().findViewById<TextInputEditText>(R.id.txtWaterPressure).text.toString().toFloatOrNull()?.toDouble() ?: return
        // Both bounds are exclusive, and both must be non-null. With a range of 1.0 to 3.0, a
        // pressure of 2.0 hides the warning, while 3.0 or 0.5 shows it together with the standard
        // value text.
        if (waterPressure > parameter!!.minStandardValue!! && waterPressure < parameter!!.maxStandardValue!!) {
            requireView().findViewById<TextView>(R.id.txtWarning).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.txtWarning).text =
                context?.getString(R.string.standard_value) + " (" + parameter?.standardValueDisplay + ")"
            requireView().findViewById<TextView>(R.id.txtWarning).visibility = View.VISIBLE
        }
    }
    /**
     * Recomputes usage and the total amount from the form, and shows both. With saveChanged true,
     * calculateTotalAmount is told to store the changes. The pushes to Push2B24 below happen only
     * in that case.
     */
    private fun calculateUsage(saveChanged: Boolean = false) {
        // A blank or non-numeric reading counts as 0.0. Inside this method, the three-argument
        // call resolves to the imported top-level calculateUsage, not to this method.
        val end = requireView().findViewById<TextInputEditText>(R.id.txtEnd).text?.toString()?.toDoubleOrNull() ?: 0.0
        val usage =
            customer?.let {
                calculateUsage(
                    it,
                    end,
                    requireView().findViewById<CheckBox>(R.id.chkNewCycle).isChecked
                )
            }
        val waterPressure =
            requireView().findViewById<TextInputEditText>(R.id.txtWaterPressure).text?.toString()
                ?.toFloatOrNull()
                ?: 0f
        val latitude = requireView().findViewById<TextInputEditText>(R.id.txtLatitude).text?.toString()?.toDoubleOrNull()
        val longitude = requireView().findViewById<TextInputEditText>(R.id.txtLongitude).text?.toString()?.toDoubleOrNull()
        // A position is passed only when both fields parse. For example, a latitude of 11.5 with a
        // blank longitude sends null. A blank pressure is sent as 0f.
        val position:LatLng? = if (latitude == null || longitude == null) null else LatLng(latitude,longitude)
        // customer must be non-null here. Callers reach this only after valid() or through
        // onTextChanged and onCheckedChanged, which check it first.
        val amount = _dbLogic.calculateTotalAmount(
            customer!!,
            end,
            requireView().findViewById<CheckBox>(R.id.chkNewCycle).isChecked, false,
            position, waterPressure,saveChanged
        )
        requireView().findViewById<TextInputEditText>(R.id.txtUsage).setText(usage?.let {
            formatUsage(
                it
            )
        })
        // The invoice button shows the amount in the invoice currency, so the invoice and its
        // currency must be non-null.
        requireView().findViewById<Button>(R.id.btnInvoice).setText(
            formatStringRoundCurrencyCode(
                amount,
                customer?.invoice?.currency!!
            )
        )

        // Only saving calls push BankLogic's Push2B24 with the current time. Live recalculation
        // while typing never does.
        if (saveChanged) {
            val dateNow = Calendar.getInstance().time
            BankLogic().Push2B24(
                requireContext(),
                false,
                dateNow
            )
        }
    }

    /**
     * Saves the reading, then prints or moves on. A reading marked as a new cycle needs confirming
     * first, and its Disagree button leaves everything unsaved.
     */
    private fun save() {
        if (!valid()) return
        if (requireView().findViewById<CheckBox>(R.id.chkNewCycle).isChecked) {
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(getString(R.string.warning))
            alertDialogBuilder.setMessage(getString(R.string.is_usage_new_cycle))
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setPositiveButton(
                getString(R.string.agree)
            ) { dialog, which ->

                calculateUsage(true)

                // This block is the same as the unconfirmed branch below, run after the user
                // agrees. Changes to the print or reprint rules must be made in both places.
                if (isPrint) {
                    // The warning appears only when printCount is non-zero and not above the
                    // invoice's print_count. For example, a setting of 2 with print_count 3 warns
                    // before printing, while print_count 1 prints directly.
                    if (printCount != 0) {
                        if (printCount <= customer!!.invoice!!.print_count!!) {
                            val builder =
                                androidx.appcompat.app.AlertDialog.Builder(requireContext())
                            builder.setTitle(getString(R.string.app_name))
                            builder.setMessage(getString(R.string.waring_print_invoice))
                            builder.setNegativeButton(
                                getString(R.string.disagree),
                                { dialog, i -> dialog.dismiss() })
                            builder.setPositiveButton(
                                getString(R.string.agree),
                                { dialog, i -> showPrintDialog(isPrint, false) })
                            // F2 prints and F1 dismisses, each on key down. Returning false lets
                            // the dialog still handle the key in its usual way.
                            builder.setOnKeyListener(object : DialogInterface.OnKeyListener {
                                override fun onKey(
                                    dialog: DialogInterface?,
                                    keyCode: Int,
                                    event: KeyEvent
                                ): Boolean {
                                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_F2) {
                                        showPrintDialog(isPrint, false)
                                    } else if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_F1) {
                                        dialog?.dismiss()
                                    }
                                    return false
                                }
                            })
                            builder.create()
                            builder.show()
                            // Leaves only the confirm lambda, so the print dialog opens from the
                            // warning's buttons or keys instead of straight away.
                            return@setPositiveButton
                        }
                    }
                    // The print dialog's result reaches onActivityResult, which moves to another
                    // customer on RESULT_OK.
                    showPrintDialog(isPrint, false)
                } else {
                    moveCustomer()
                }
            }
            alertDialogBuilder.setNegativeButton(
                getString(R.string.disagree)
            ) { dialog, which ->
                dialog.dismiss()
            }
            alertDialogBuilder.show()
        } else {
            // The reading is saved before any print choice, so declining the reprint warning still
            // keeps the saved values.
            calculateUsage(true)

            if (isPrint) {
                if (printCount != 0) {
                    if (printCount <= customer!!.invoice!!.print_count!!) {
                        val builder =
                            androidx.appcompat.app.AlertDialog.Builder(requireContext())
                        builder.setTitle(getString(R.string.app_name))
                        builder.setMessage(getString(R.string.waring_print_invoice))
                        builder.setNegativeButton(
                            getString(R.string.disagree),
                            { dialog, i -> dialog.dismiss() })
                        builder.setPositiveButton(
                            getString(R.string.agree),
                            { dialog, i -> showPrintDialog(isPrint, false) })
                        builder.setOnKeyListener(object : DialogInterface.OnKeyListener {
                            override fun onKey(
                                dialog: DialogInterface?,
                                keyCode: Int,
                                event: KeyEvent
                            ): Boolean {
                                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_F2) {
                                    showPrintDialog(isPrint, false)
                                } else if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_F1) {
                                    dialog?.dismiss()
                                }
                                return false
                            }
                        })
                        builder.create()
                        builder.show()
                        return
                    }
                }
                showPrintDialog(isPrint, false)
            } else {
                moveCustomer()
            }
        }
    }

    /**
     * Opens InvoiceFragment for the current customer, which must be non-null. This fragment is set
     * as its target with request code PRINT, so a finished dialog reports back through
     * onActivityResult.
     */
    private fun showPrintDialog(withPrinter: Boolean, share: Boolean) {
        val dialog =
            InvoiceFragment.newInstance(customer?.customer_id!!, withPrinter, share)
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog)
        dialog.setTargetFragment(this@BillCollectionFragment, PRINT)
        activity?.supportFragmentManager?.let { dialog.show(it, dialog.tag) };
    }
    /**
     * PrintBackgroundManager gets this fragment as its PrintingCallback, so onPrinted moves on
     * once printing ends.
     */
    fun printBackground(){
        PrintBackgroundManager(requireContext(), this).execute(customer)
    }

    /**
     * Saves the current values first, then shows the invoice without printer or share mode. Its
     * result is still routed through onActivityResult.
     */
    private fun showInvoice() {
        if (!valid()) return
        calculateUsage(true)
        showPrintDialog(false, false)
        return
    }

    /**
     * Needs only a loaded customer, not a valid end reading. No target fragment is set, so closing
     * the history does not move to another customer.
     */
    private fun showHistory() {
        if (!validCustomer(customer)) return
        val dialog = HistoryFragment.newInstance(customer?.customer_id!!)
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog)
        activity?.supportFragmentManager?.let { dialog.show(it, dialog.tag) };
    }

    private fun search() {
        // The code is read before clear(), which empties this field. A failed lookup leaves an
        // empty form and a null customer, and read() shows the not-found snackbar.
        val meterCode = "${requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).text}"
        clear()
        customer = _dbLogic.findCustomer(meterCode)
        read()
    }

    /**
     * Records which way the user last moved, so moveCustomer repeats that direction after a save
     * or print. loadCustomer and next() set it to true, and previous() sets it to false.
     */
    private var isNext = true
    /**
     * For example, after pressing previous and then printing, the previous customer is loaded
     * next. With moving turned off, the form is emptied for a new meter-code search.
     */
    private fun moveCustomer(){
        if (!isMove) {
            clear()
            return
        }
        if (isNext){
            next()
        }else{
            previous()
        }
    }

    /**
     * The current customer, even a null one, is passed to the logic. When nothing is returned, the
     * not-found snackbar shows and the current customer stays on screen.
     */
    private fun next() {
        isNext = true
        val nextCustomer = _dbLogic.nextCustomer(customer)
        if (validCustomer(nextCustomer)) {
            customer = nextCustomer
            read()
        }
    }

    private fun previous() {
        isNext = false
        val previousCustomer = _dbLogic.previousCustomer(customer)
        if (validCustomer(previousCustomer)) {
            customer = previousCustomer
            read()
        }
    }

    /**
     * The customer is checked first, so the end-reading checks and their error marks run only when
     * a customer is loaded.
     */
    private fun valid(): Boolean {
        return validCustomer(customer) && validEndUsage()
    }

    /**
     * Returns false for null and shows a red snackbar with an agree action that dismisses it. The
     * activity must contain R.id.layout_bill_collection, since the !! requires that view.
     */
    private fun validCustomer(cus: Customer?): Boolean {
        if (cus == null) {
            Snackbar.make(
                activity?.findViewById<View>(R.id.layout_bill_collection)!!,
                getString(R.string.msg_customer_not_exists),
                Snackbar.LENGTH_LONG
            ).apply {
                val snackbarText = this.view.findViewById<TextView>(R.id.snackbar_text)
                snackbarText.setTextColor(Color.RED)
                setAction(R.string.agree) {
                    dismiss()
                }
                show()
            }
            return false
        }
        return true
    }

    /**
     * Returns false for a blank reading, or for one below the start reading while new cycle is
     * unchecked. Each failure marks the end field and takes focus.
     */
    private fun validEndUsage(): Boolean {
        requireView().findViewById<TextInputEditText>(R.id.txtEnd).setError(null)
        // A blank field also unchecks new cycle and clears the usage and invoice amount, so
        // nothing from an earlier reading stays on screen.
        if (requireView().findViewById<TextInputEditText>(R.id.txtEnd).text.isNullOrBlank() || requireView().findViewById<TextInputEditText>(
                R.id.txtEnd
            ).text?.isEmpty()!!
        ) {
            requireView().findViewById<TextInputEditText>(R.id.txtEnd).setError(getString(R.string.required))
            requireView().findViewById<TextInputEditText>(R.id.txtEnd).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.txtUsage).setText("")
            requireView().findViewById<CheckBox>(R.id.chkNewCycle).isChecked = false
            requireView().findViewById<Button>(R.id.btnInvoice).setText("")
            return false
        }

        // For example, with a start of 1200 and an end of 1150, the reading fails unless new cycle
        // is checked. A non-numeric end counts as 0.0, so it fails against any positive start.
        val end = requireView().findViewById<TextInputEditText>(R.id.txtEnd).text?.toString()?.toDoubleOrNull() ?: 0.0
        val start = customer?.invoice?.start_usage ?: 0.0
        if (end < start && requireView().findViewById<CheckBox>(
                R.id.chkNewCycle
            ).isChecked == false
        ) {
            requireView().findViewById<TextInputEditText>(R.id.txtEnd)
                .setError(getString(R.string.invalid_end_usage))
            requireView().findViewById<TextInputEditText>(R.id.txtEnd).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.txtUsage).setText("")
            return false
        } else {
            return true
        }
    }

    /**
     * Copies the current customer's invoice into the form, with isReading set so these writes do
     * not recalculate. Readings and totals are shown truncated by toInt, so 1234.7 appears as
     * 1234.
     */
    private fun read() {
        if (!validCustomer(customer)) return
        isReading = true
        requireView().findViewById<TextInputEditText>(R.id.txtEnd).setError(null)
        val customerName = "${customer?.customer_code}-${customer?.customer_name}"
        requireView().findViewById<TextInputEditText>(R.id.txtMeterCode)
            .setText(customer?.meter_code)
        requireView().findViewById<TextInputEditText>(R.id.txtCustomer).setText(customerName)
        requireView().findViewById<TextInputEditText>(R.id.txtStart)
            .setText(customer?.invoice?.start_usage?.toInt()?.toString() ?: "")

        // An end reading of 0 on an uncollected customer is shown blank, so the reader types a
        // fresh value, while a collected one shows 0. is_collected must be non-null whenever
        // end_usage is 0.
        requireView().findViewById<TextInputEditText>(R.id.txtEnd).setText(
            if ((customer != null && customer?.invoice?.end_usage?.toInt() == 0 && !customer!!.is_collected!!)) "" else customer?.invoice?.end_usage?.toInt()
                ?.toString() ?: ""
        )
        requireView().findViewById<TextInputEditText>(R.id.txtUsage)
            .setText(customer?.invoice?.total_usage?.toInt()?.toString() ?: "")
        requireView().findViewById<CheckBox>(R.id.chkNewCycle).isChecked =
            customer?.invoice?.is_new_cycle ?: false
        requireView().findViewById<TextInputEditText>(R.id.txtArea).setText(customer?.area)
        requireView().findViewById<TextInputEditText>(R.id.txtWaterPressure).setText(customer?.invoice?.water_pressure?.toString())
        requireView().findViewById<TextInputEditText>(R.id.txtLatitude).setText(customer?.invoice?.latitude?.toString())
        requireView().findViewById<TextInputEditText>(R.id.txtLongitude).setText(customer?.invoice?.longitude?.toString())
        // Stored coordinates are shown in the dark colour. The primary colour marks values that
        // came from the live fix.
        requireView().findViewById<TextInputEditText>(R.id.txtLatitude)
            .setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_dark
                )
            )
        requireView().findViewById<TextInputEditText>(R.id.txtLongitude)
            .setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_dark
                )
            )
        // A fix already held replaces the coordinates only when this invoice has none stored, as
        // setLatLng decides.
        if (latLng != null) {
            setLatLng(latLng!!.latitude,latLng!!.longitude)
        }
        // The invoice button shows the stored total_amount, not a new calculation. It stays empty
        // when the customer has no invoice.
        requireView().findViewById<Button>(R.id.btnInvoice)
            .setText(customer?.invoice?.let {
                formatStringRoundCurrencyCode(
                    it.total_amount,
                    customer?.invoice?.currency!!
                )
            })
        requireView().findViewById<Button>(R.id.btnBox).setText(customer?.box)
        // Selecting all lets the next keystrokes replace the shown reading instead of adding to
        // it.
        requireView().findViewById<TextInputEditText>(R.id.txtEnd).requestFocus()
        requireView().findViewById<TextInputEditText>(R.id.txtEnd).selectAll()
        // Setting the pressure text above already ran checkWarning through its own watcher, which
        // ignores isReading. This call covers a pressure that did not change.
        checkWarning()
        isReading = false
    }

    /**
     * Empties every field and drops the current customer, with isReading set so no listener
     * recalculates. It leaves focus on the meter code, ready for the next search.
     */
    private fun clear() {
        customer = null
        isReading = true
        requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).text?.clear()
        requireView().findViewById<TextInputEditText>(R.id.txtCustomer).text?.clear()
        requireView().findViewById<TextInputEditText>(R.id.txtStart).text?.clear()
        requireView().findViewById<TextInputEditText>(R.id.txtEnd).text?.clear()
        requireView().findViewById<TextInputEditText>(R.id.txtUsage).text?.clear()
        requireView().findViewById<CheckBox>(R.id.chkNewCycle).isChecked = false
        requireView().findViewById<TextInputEditText>(R.id.txtArea).text?.clear()
        requireView().findViewById<TextInputEditText>(R.id.txtWaterPressure).text?.clear()
        requireView().findViewById<TextInputEditText>(R.id.txtLatitude).text?.clear()
        requireView().findViewById<TextInputEditText>(R.id.txtLongitude).text?.clear()
        requireView().findViewById<Button>(R.id.btnInvoice).setText("")
        requireView().findViewById<Button>(R.id.btnBox).setText("")
        requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).requestFocus()
        requireView().findViewById<TextInputEditText>(R.id.txtEnd).error = null
        isReading = false
    }

    private fun showBox() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bill_collection_constrain, container, false)
    }

    /**
     * Loads the moving, printing and print-count preferences, and wires every listener to this
     * fragment. It then connects the location client when Play services are available, and finally
     * loads any preselected customer.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isMove = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(getString(R.string.pref_move_customer), true)
        isPrint = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(getString(R.string.pref_print_invoice), true)
        // The print count is stored as a string and parsed with toInt, so the stored value must
        // hold only digits.
        printCount = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(getString(R.string.pref_print_count), "0")?.toInt() ?: 0
        requireView().findViewById<TextInputEditText>(R.id.txtMeterCode)
            .setOnEditorActionListener(this)
        requireView().findViewById<TextInputEditText>(R.id.txtEnd).addTextChangedListener(this)
        requireView().findViewById<TextInputEditText>(R.id.txtEnd).setOnEditorActionListener(this)
        requireView().findViewById<TextInputEditText>(R.id.txtWaterPressure).setOnEditorActionListener(this)
        // The pressure watcher runs checkWarning on every edit, ignoring isReading.
        // beforeTextChanged sees the old text, and the other two callbacks see the new text.
        requireView().findViewById<TextInputEditText>(R.id.txtWaterPressure).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    checkWarning()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    checkWarning()
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    checkWarning()
                }

            }
        )
        requireView().findViewById<CheckBox>(R.id.chkNewCycle).setOnCheckedChangeListener(this)
        requireView().findViewById<Button>(R.id.btnHistory).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnInvoice).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnPrint).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnShare).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnBox).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnNext).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnPrevious).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnLocation).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).requestFocus()
        Utils.checkLocationServiceEnabled(requireContext())
        // Without Play services there is no client, onConnected never runs and locationRequest
        // stays null, so no location updates are ever requested.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireActivity()) == ConnectionResult.SUCCESS) {
            googleApiClient = GoogleApiClient.Builder(requireActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
            if (googleApiClient == null || (googleApiClient?.isConnected == true && googleApiClient?.isConnecting == true)) {
                loadCustomer()
                return
            }
            googleApiClient?.connect()
        }
        // Both paths load the preselected customer. The client's connect call does not wait for
        // the connection to finish.
        loadCustomer()
    }

    /**
     * With no preselected id, the form stays empty with focus on the meter code.
     */
    private fun loadCustomer() {
        if (selectedCustomerId == null) return
        // Starting forward means the first save or print after opening moves to the next customer.
        isNext = true
        val selectedCustomer = _dbLogic.findByCustomerId(selectedCustomerId!!)
        if (validCustomer(selectedCustomer)) {
            customer = selectedCustomer
            read()
        }
    }

    /**
     * _dbLogic is created here because onAttach runs before onViewCreated, where loadCustomer
     * first uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        _dbLogic =
            CustomerLogic(App.instance.session!!)
    }

    /**
     * Only a PRINT request that ends with RESULT_OK moves on. A cancelled invoice dialog leaves
     * the same customer on screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PRINT && resultCode == Activity.RESULT_OK){
            moveCustomer()
        }
    }
    /**
     * Background printing moves on the same way a finished print dialog does, following isMove and
     * isNext.
     */
    override fun onPrinted(items: List<Customer>) {
        moveCustomer()
    }
    override fun onPrintedUpdate(item: Customer){

    }

    companion object {
        /**
         * Request code that tags the invoice dialog's result so onActivityResult can recognise it.
         */
        private var PRINT = 22
        fun newInstance(selectedCustomerId: Long? = null) =
            BillCollectionFragment(selectedCustomerId)
    }
}
