/*
 * Lets a user record water-quality readings as a list of parameter rows, each holding a typed
 * value, plus shared header fields: a date-time, a water type, a station flag and a meter code.
 * onViewCreated wires the listeners and calls bind(), which reloads rows from WaterQualityLogic,
 * copies the header fields from the first row and gives the list to a WaterQualityAdapter. New
 * rows come from a SelectPccFragment dialog through onActivityResult. save() stamps the header
 * fields and the latest position onto the kept rows, then addNew() inserts a default set and
 * rebinds. Location comes from a GoogleApiClient that connects in onResume and disconnects in
 * onPause, and each fix is written to latLng.
 */
package kh.com.e_water.spot_billing

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.WaterQualityLogic
import kh.com.e_water.spot_billing.models.Parameter
import kh.com.e_water.spot_billing.models.WaterQuality
import kh.com.e_water.spot_billing.rest.IRestResponse

/**
 * Acts as its own listener for clicks, editor actions, spinner selection, checkbox changes and
 * client callbacks. Every handler finds its views again through requireView(), which throws if the
 * view is not created yet or is already destroyed.
 */
class WaterQualityFragment : Fragment(), View.OnClickListener, IRestResponse<List<Parameter>>,
    TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
    GoogleApiClient.ConnectionCallbacks, CompoundButton.OnCheckedChangeListener,
    GoogleApiClient.OnConnectionFailedListener {

    /**
     * Spinner position that updateLabel() restores; bind() sets it to 0 or 1 from the first row's
     * water type.
     */
    private var waterTypeId = 0
    private var meterCode: String = ""
    private var cusName: String = ""
    /**
     * Taken from the first row by bind() and pushed onto the checkbox by updateLabel().
     */
    private var isStation: Boolean = false
    /**
     * After bind() the adapter holds this same list object, so a row added through adapter.items
     * is also seen by the duplicate check in onActivityResult.
     */
    private var waterQuality: MutableList<WaterQuality>? = null
    private var isEdit: Boolean = false
    var txtMeter: TextInputEditText? = null
    private lateinit var waterQualityLogic: WaterQualityLogic
    private var customerLogic: CustomerLogic? = null
    /**
     * Pending reading time. The date listener sets the day, the time listener sets the clock, and
     * save() stamps every kept row with the result.
     */
    lateinit var myCalendar: Calendar
    var time: TimePickerDialog.OnTimeSetListener? = null
    var date: DatePickerDialog.OnDateSetListener? = null
    /**
     * Latest location fix; it stays null until the first callback, and save() then writes 0.0 for
     * both coordinates.
     */
    var latLng: LatLng? = null
    private var adapter: WaterQualityAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The client's onConnected asks for the position that save() stores; without Play
        // services there is none. It connects in onResume, as onPause disconnects it.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext()) == ConnectionResult.SUCCESS) {
            googleApiClient = GoogleApiClient.Builder(requireContext()).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build()
        }
    }

    override fun onResume() {
        super.onResume()
        googleApiClient?.connect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the fragment was not built through newInstance the key is missing, and the literal
        // "mCode" ends up in the meter field.
        val cCode = arguments?.getString(METER_CODE) ?: "mCode"
        txtMeter = view.findViewById(R.id.txtMeter_code)

        myCalendar = Calendar.getInstance()
        // Last step of the picker chain: the date listener opens this time picker, and the chosen
        // hour and minute go to updateLabel().
        time =
            TimePickerDialog.OnTimeSetListener { _: TimePicker?, hour: Int, minute: Int ->
                myCalendar[Calendar.HOUR_OF_DAY] = hour
                myCalendar[Calendar.MINUTE] = minute
                updateLabel(myCalendar.time)
            }

        // Stores the chosen day, then opens a time picker preset to the calendar's current hour
        // and minute, with the 24-hour view turned off.
        date =
            DatePickerDialog.OnDateSetListener { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                myCalendar[Calendar.YEAR] = year
                myCalendar[Calendar.MONTH] = monthOfYear
                myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                TimePickerDialog(
                    context, time,
                    myCalendar.get(Calendar.HOUR_OF_DAY),
                    myCalendar.get(Calendar.MINUTE),
                    false
                ).show()
            }
        requireView().findViewById<Button>(R.id.btnAdd).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.btnSave).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnNext).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.txtDateTime).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.chkIsStation)
            .setOnCheckedChangeListener(this)
        requireView().findViewById<TextInputEditText>(R.id.txtMeterCode)
            .setOnEditorActionListener(this)
        requireView().findViewById<Spinner>(R.id.btnWaterType).onItemSelectedListener = this

        // Both logic objects need a session, and the !! throws if App has none yet.
        customerLogic = CustomerLogic(App.instance.session!!)
        waterQualityLogic = WaterQualityLogic(App.instance.session!!)
        waterQuality = waterQualityLogic.getWaterQualities()?.toMutableList()
        // The argument is written before bind(); bind() never touches this field, so the passed
        // code stays visible.
        requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).setText(cCode)
        bind()
    }

    companion object {
        /**
         * Stores the meter code under METER_CODE, where onViewCreated reads it back.
         */
        fun newInstance(mCode: String) = WaterQualityFragment().apply {
            arguments = Bundle()
            arguments?.also { it.putString(METER_CODE, mCode) }
        }

        /**
         * Request code the selector's result must carry to reach the row-adding branch of
         * onActivityResult.
         */
        private const val SELECT_PCC = 0
        private var METER_CODE = "mCode"
        const val pccName = ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_water_quality, container, false)
    }

    /**
     * Shows the date in day-month-year form with a 12-hour clock and AM/PM marker, using the
     * default locale. It also loads the date into myCalendar and restores the checkbox and spinner
     * from the fields bind() filled.
     */
    private fun updateLabel(date: Date) {
        val myFormat = "dd-MM-yyyy hh:mm aa"
        val sdf = SimpleDateFormat(myFormat)
        requireView().findViewById<EditText>(R.id.txtDateTime).setText(sdf.format(date))
        myCalendar.time = date
        // Choosing a new date and time therefore also resets the station checkbox and water type
        // to the values bind() last loaded.
        requireView().findViewById<CheckBox>(R.id.chkIsStation).isChecked = isStation
        requireView().findViewById<Spinner>(R.id.btnWaterType).setSelection(waterTypeId)
    }

    /**
     * The meter field is usable only while the station box is unchecked; setting the box in code,
     * as onItemSelected does, also triggers this.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).isEnabled =
            !requireView().findViewById<CheckBox>(R.id.chkIsStation).isChecked
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The picker opens on the calendar's current day, which bind() took from the first
            // row.
            R.id.txtDateTime -> DatePickerDialog(
                requireContext(), date,
                myCalendar[Calendar.YEAR],
                myCalendar[Calendar.MONTH],
                myCalendar[Calendar.DAY_OF_MONTH]
            ).show()
            R.id.btnSave -> save()
            R.id.btnNext -> {
                replaceFragment(
                    WaterQualityListFragment.newInstance(),
                    getString(R.string.water_quality)
                )
            }

            // The target fragment and SELECT_PCC route the dialog's result to onActivityResult.
            // Any exception thrown here, such as from the cast when the host is not an
            // AppCompatActivity, is ignored.
            R.id.btnAdd -> try {
                val pccFrag = SelectPccFragment.newInstance(pccName)
                pccFrag.setTargetFragment(this, SELECT_PCC)
                pccFrag.show(
                    (context as AppCompatActivity).supportFragmentManager,
                    WaterQualityFragment::class.java.name
                )
            } catch (ex: Exception) {

            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SELECT_PCC && resultCode == Activity.RESULT_OK) {
            val pccName = data?.getStringExtra("")
            var existing: WaterQuality? = null
            // A missing name returns at once, and an empty name falls through without any change.
            if (pccName == null) return
            if (pccName.isNotEmpty()) {
                // Linear search by parameter name, so picking a parameter that already has a row
                // adds nothing.
                val iterator = waterQuality?.listIterator()
                while (iterator != null && iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.parameterName == pccName) {
                        existing = item
                        break
                    }
                }
                if (existing == null) {
                    // The new row takes its unit, name, active flag, limits and display text from
                    // the stored parameter. It starts with value 0.0, id 0, zero coordinates,
                    // empty strings and the current time.
                    val param = waterQualityLogic.findParameterName(pccName)
                    // The row is added through the adapter, so if bind() never built one because
                    // there were no rows, nothing is added.
                    adapter?.items?.add(
                        WaterQuality(
                            0,
                            0,
                            Calendar.getInstance().time,
                            0.0,
                            param.unit,
                            param.name,
                            param.active,
                            0.0,
                            0.0,
                            false,
                            "",
                            "",
                            "",
                            param.id,
                            param.minStandardValue,
                            param.maxStandardValue,
                            param.standard,
                            param.isCompareEqual,
                            param.standardValueDisplay
                        )
                    )
                    adapter?.notifyDataSetChanged()
                    view?.clearFocus()

                }

            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Raw water forces the station box on and locks both the box and the meter field. Any
        // other type only unlocks the box, leaving the meter field as onCheckedChanged last set
        // it.
        if (requireView().findViewById<Spinner>(R.id.btnWaterType).selectedItem == getString(R.string.raw_water)) {
            requireView().findViewById<CheckBox>(R.id.chkIsStation).isChecked = true
            requireView().findViewById<CheckBox>(R.id.chkIsStation).isEnabled = false
            requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).isEnabled = false
        } else {
            requireView().findViewById<CheckBox>(R.id.chkIsStation).isEnabled = true
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }

    /**
     * The search, go and unspecified actions all run a customer search. Returning true for every
     * action tells the system the event is handled.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (v?.id) {
            R.id.txtMeterCode -> {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> search()
                    EditorInfo.IME_ACTION_GO -> search()
                    EditorInfo.IME_ACTION_UNSPECIFIED -> search()
                }
            }
        }
        return true
    }

    /**
     * The raw field text is the lookup key. Without a match, meterCode keeps that text; with a
     * match, the field shows "code(name)", for example "M1(N)", which save() cuts back to "M1".
     */
    private fun search() {
        val customer = customerLogic?.findCustomer(
            requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).text.toString()
        )
        meterCode = requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).text.toString()
        if (customer != null) {
            meterCode = customer.meter_code
            cusName = customer.customer_name
            requireView().findViewById<TextInputEditText>(R.id.txtMeterCode)
                .setText("$meterCode($cusName)")
            requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).clearFocus()
        }
    }

    /**
     * Rebuilds the form from stored rows. With no rows, the header, the adapter and the list stay
     * as they were.
     */
    fun bind() {
        waterQuality = waterQualityLogic.getWaterQualities()?.toMutableList()
        if (waterQuality != null) {
            if (waterQuality?.size != 0) {
                meterCode = waterQuality!![0].meterCode
                isStation = waterQuality!![0].isStation
                // A stored type equal to this fixed text selects position 0, any other non-empty
                // type selects 1, and an empty type selects 0.
                waterTypeId = if (waterQuality?.get(0)?.waterType == "\u1791\u17b9\u1780\u179f\u17d2\u17a2\u17b6\u178f") {
                    0
                } else {
                    if (waterQuality?.get(0)?.waterType != "") {
                        1
                    } else {
                        0
                    }
                }
                val rowDate = waterQuality?.get(0)?.rowDate
                // The first row must carry a date; a null here throws.
                updateLabel(rowDate!!)
                adapter = null
                adapter = kh.com.e_water.spot_billing.WaterQualityFragment.WaterQualityAdapter(
                    waterQuality
                )

                // Clearing the list's adapter before setting the new one makes the RecyclerView
                // drop the views it bound for the old list.
                requireView().findViewById<RecyclerView>(R.id.list).adapter = null
                requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
                requireView().findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Stores a default set of rows and rebinds, so the form shows the fresh set.
     */
    private fun addNew() {
        waterQualityLogic.insertDefault()
        bind()
    }

    private fun save() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val db = preferences.getString(getString(R.string.pref_db_key), "")

        // A value field copies its text to its row when it loses focus, so the field still being
        // typed in gives up its focus first.
        view?.clearFocus()
        val items = adapter?.items
        val mList = arrayListOf<WaterQuality>()
        items?.forEach {
            if (!((it.value == 0.0) && (it.waterQualityId == 0L))) {
                it.isStation = requireView().findViewById<CheckBox>(R.id.chkIsStation).isChecked
                it.latitude = latLng?.latitude ?: 0.0
                it.longitude = latLng?.longitude ?: 0.0
                // Build.DISPLAY is the device's build display string, used here as the creator.
                it.createdBy = Build.DISPLAY
                it.waterType =
                    requireView().findViewById<Spinner>(R.id.btnWaterType).selectedItem.toString()
                // After a search the field shows "code(name)"; the row keeps the code alone.
                it.meterCode =
                    requireView().findViewById<TextInputEditText>(R.id.txtMeterCode).text.toString().substringBefore("(")
                it.rowDate = myCalendar.time
                // Only a nonzero reading counts as active.
                it.active = it.value != 0.0
                mList.add(it)
            }
        }
        var count = mList.size
        // Inserts defaults and rebinds, so the form moves on to a new empty set.
        addNew()
    }

    /**
     * Asks for high-accuracy fixes every 5000 ms, and no faster than every 2500 ms. If neither
     * fine nor coarse location permission is granted, it returns without requesting updates, and
     * latLng stays as it was.
     */
    override fun onConnected(p0: Bundle?) {
        locationRequest = LocationRequest.create()
        locationRequest?.interval = 5000
        locationRequest?.fastestInterval = 2500
        locationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        LocationServices.getFusedLocationProviderClient(requireContext())
            .requestLocationUpdates(locationRequest, object : LocationCallback() {

                override fun onLocationResult(locationResult: LocationResult?) {
                    if (locationResult != null) {
                        // Only the newest fix in the batch is kept, overwriting the last one.
                        latLng = LatLng(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude)
                    }
                }
            }, null)
    }

    override fun onConnectionSuspended(p0: Int) {
        TODO("Not yet implemented")
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
        // A failed connection goes through the same disconnect path as onPause, and that path acts
        // only on a connected client.
        stopLocationUpdate()
    }

    override fun onPause() {
        // Pairs with the connect in onResume, so the client is live only while the fragment is
        // resumed.
        stopLocationUpdate()
        super.onPause()
    }

    /**
     * Disconnects the Google API client if it is connected.
     */
    private fun stopLocationUpdate() {
        // A null client (no Play services) or one that is not connected is left alone.
        if (googleApiClient != null && googleApiClient!!.isConnected) {
            googleApiClient?.disconnect()
        }
    }

    private var googleApiClient: GoogleApiClient? = null
    private var locationRequest: LocationRequest? = null

    /**
     * Uses the fragment's class name as both tag and back-stack name. If that entry is already on
     * the stack, it is popped back to and kept, and an empty transaction is committed. Otherwise,
     * unless a fragment with that tag already exists, the content area is replaced and the entry
     * is pushed.
     */
    private fun replaceFragment(fragment: Fragment, title: String?) {
        val backStackName = fragment.javaClass.name
        val manager = activity!!.supportFragmentManager
        val fragmentPopped = manager.popBackStackImmediate(backStackName, 0)
        val transaction = manager.beginTransaction()
        if (!fragmentPopped && manager.findFragmentByTag(backStackName) == null) {
            transaction.replace(R.id.content_main, fragment, backStackName)
            transaction.addToBackStack(backStackName)
        }
        transaction.commit()
    }

    /**
     * If rows are already stored it only rebinds. A null or empty store is first seeded with the
     * returned parameters and a default row set, then rebound.
     */
    override fun onFinish(result: List<Parameter>) {
        waterQuality = waterQualityLogic.getWaterQualities()?.toMutableList()

        if (waterQuality != null) {
            if (waterQuality!!.size > 0) {
                bind() // data in water-quality
            } else {
                // new data
                waterQualityLogic.insertParameter(result)
                waterQualityLogic.insertDefault()
                bind()
            }
        } else {
            waterQualityLogic.insertParameter(result)
            waterQualityLogic.insertDefault()
            bind()
        }
    }

    /**
     * Shares the row list it is given, and value edits are written straight into those
     * WaterQuality objects, which save() later reads.
     */
    class WaterQualityAdapter(
        val items: MutableList<WaterQuality>?
    ) : RecyclerView.Adapter<WaterQualityAdapter.ViewHolder>() {

        /**
         * Each holder inflates one pcc_item row.
         */
        class ViewHolder (inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder(inflater.inflate(R.layout.pcc_item, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items?.get(position)
            item?.also {
                holder.itemView.findViewById<TextView>(R.id.txtName).text = it.parameterName
                // Shows at most two decimals and drops trailing zeros: 7.0 shows as "7", and 7.256
                // shows as "7.26".
                holder.itemView.findViewById<TextInputEditText>(R.id.txtValues).setText(DecimalFormat("0.##").format(it.value))
                holder.itemView.findViewById<TextView>(R.id.txtUnit).text = it.parameterUnit
                // The listener is replaced on every bind so it writes to the row now shown in this
                // recycled holder. It fires on both gaining and losing focus.
                holder.itemView.findViewById<TextInputEditText>(R.id.txtValues)
                    .onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        // An empty or non-numeric entry counts as no value
                        it.value = holder.itemView.findViewById<TextInputEditText>(R.id.txtValues).text.toString().toDoubleOrNull() ?: 0.0
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun getItemCount(): Int {
            // A null list shows as an empty list.
            return items?.size ?: 0
        }
    }
}
