/*
 * Runs a form for recording a new water-quality sample or editing an existing one. The form holds
 * the collection date and time, clean or raw water, at-station or a meter code with its customer
 * area, and one row per parameter reading shown through SubstanceListAdapter. onCreate builds the
 * views and the parameter list, which is seeded from the last saved selection; when an "id" extra
 * is present it fetches that record and rebuilds the list from it, while loadBranch fetches the
 * station name. While the activity is resumed, fused location fixes update latLng. Done posts an
 * AddWaterQualityBody built from the active rows, and delete posts the same body through
 * save(false).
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
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.WaterQualityLogic
import kh.com.e_water.spot_billing.logics.media.AddDetails
import kh.com.e_water.spot_billing.logics.media.AddWaterQualityBody
import kh.com.e_water.spot_billing.logics.media.IMediaAPILogic
import kh.com.e_water.spot_billing.logics.media.WaterBranch
import kh.com.e_water.spot_billing.logics.media.WaterQualityDetail
import kh.com.e_water.spot_billing.models.WaterQuality

import kotlinx.android.synthetic.main.activity_water_quality_form.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives the GoogleApiClient callbacks for the client built in onCreate; onConnected is where
 * location updates start.
 */
class WaterQualityFormActivity : AppCompatActivity(),
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener{

    /**
     * Most recent fused location fix. It stays null until the first callback arrives, and save()
     * then falls back to the customer's invoice coordinates and after that to 0.0.
     */
    private var latLng: LatLng? = null

    private lateinit var waterQualityLogic: WaterQualityLogic
    private lateinit var customerLogic: CustomerLogic
    /**
     * Holds the collection time. setCollectDate assigns it, the picker listeners change it field
     * by field, and save() sends calendar.time as rowDate.
     */
    private lateinit var calendar: Calendar
    private var googleApiClient: GoogleApiClient? = null
    /**
     * init, resetWaring and assignValues each replace this with a new SubstanceListAdapter; only
     * addSelectedWaterQuality changes it in place. init assigns it on both branches, so later
     * reads find it set.
     */
    private lateinit var adapter: SubstanceListAdapter
    /**
     * Rows returned by getWaterQualities during init. When a last selection exists, their active
     * and waterType fields are changed in place.
     */
    private var waterQuality:  List<WaterQuality>? = null
    private var dateListener: DatePickerDialog.OnDateSetListener? = null
    private var timeListener: TimePickerDialog.OnTimeSetListener? = null
    /**
     * Set by isEditHandler from the "id" extra. When it is true, save() leaves the stored last
     * parameter selection untouched.
     */
    private var isEdit: Boolean = false

    /**
     * Record fetched in edit mode; null until that fetch succeeds. Unchecking at-station copies
     * its meter code and area back into the fields.
     */
    private var editingWaterQuality: WaterQualityDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.loadLanguage(this)
        setContentView(R.layout.activity_water_quality_form)
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        val actionBar = supportActionBar!!
        actionBar.title = getString(R.string.water_quality)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        // The dismiss icon stands in for the up arrow; tapping it reaches onBackPressed through
        // the android.R.id.home branch of onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_dismiss)

        applyStatusBarColor()
        // init needs the views from setContentView. Because it calls isEditHandler last, an
        // edit-mode fetch starts before loadBranch.
        init()
        loadBranch()
        // The client's onConnected asks for the position that save() stores; without Play
        // services there is none. It connects in onResume, as onPause disconnects it.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            googleApiClient = GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build()
        }
    }

    /**
     * The client connects again on every resume because onPause disconnects it. The client is null
     * when Play services is unavailable, and then nothing happens.
     */
    override fun onResume() {
        super.onResume()
        googleApiClient?.connect()
    }

    /**
     * Wires every view, builds the parameter list and, as its last step, starts the edit-mode
     * fetch. This order lets a fetched record overwrite the defaults set here.
     */
    private fun init() {

        // initialize a calendar
        calendar = Calendar.getInstance()

        // Time listener
        timeListener = TimePickerDialog.OnTimeSetListener { _, h, m ->
            calendar.set(Calendar.HOUR_OF_DAY, h)
            calendar.set(Calendar.MINUTE, m)
            setCollectDate(calendar.time)
        }

        // Date listener
        dateListener = DatePickerDialog.OnDateSetListener { _, y, m, d ->
            calendar.set(Calendar.YEAR, y)
            calendar.set(Calendar.MONTH, m)
            calendar.set(Calendar.DAY_OF_MONTH, d)
            TimePickerDialog(this, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show()
        }

        Log.d("SET_CALENDAR", calendar.time.toString())
        // The current moment is the default collection time.
        setCollectDate(calendar.time)
        collectDateEditText.setOnClickListener {
            onCollectDateClick()
        }

        // This must stay above the checked-change listeners: it fires no listener, and resetWaring
        // would otherwise run before the adapter exists.
        cleanWaterCheckbox.isChecked = true

        // The two cards behave as a radio pair: one click checks one box and clears the other, and
        // each change fires the listeners below.
        cleanWaterCard.setOnClickListener {
            cleanWaterCheckbox.isChecked = true
            rawWaterCheckbox.isChecked = false
        }

        rawWaterCard.setOnClickListener {
            cleanWaterCheckbox.isChecked = false
            rawWaterCheckbox.isChecked = true
        }

        // Raw water forces at-station on and disables the box and its card. Through the at-station
        // listener this also clears the meter code and area and disables meter input. Clearing raw
        // water unchecks at-station and unlocks it, and resetWaring re-tags every row with the
        // raw-water value.
        rawWaterCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                atStationCheckbox.isChecked = true
                atStationCheckbox.isEnabled = false
                atStationCard.isEnabled = false
                resetWaring("ទឹកឆៅ")
            } else {
                atStationCheckbox.isChecked = false
                atStationCheckbox.isEnabled = true
                atStationCard.isEnabled = true
            }
        }

        cleanWaterCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                resetWaring("ទឹកស្អាត")
            }
        }

        // Checking clears the meter code and area. Unchecking restores them from the edited
        // record, or leaves them empty for a new record. The meter code can be typed only while
        // at-station is off.
        atStationCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                meterCodeEditText.setText("")
                customerEditText.setText("")
            } else {
                if (editingWaterQuality != null) {
                    meterCodeEditText.setText(editingWaterQuality!!.meterCode)
                    customerEditText.setText(editingWaterQuality!!.area)
                }
            }

            meterCodeEditText.isEnabled = !isChecked
        }

        // The card toggles the box, so the listener above applies the effects. A disabled card, as
        // set for raw water, receives no clicks.
        atStationCard.setOnClickListener {
            atStationCheckbox.isChecked = !atStationCheckbox.isChecked
        }

        // init helper classes
        waterQualityLogic = WaterQualityLogic(App.instance.session!!)
        customerLogic = CustomerLogic(App.instance.session!!)

        // entering data to list view and add it to adapter
        waterQuality = waterQualityLogic.getWaterQualities()
        // With no parameters the adapter starts with an empty list.
        if (waterQuality != null && waterQuality!!.size != 0) {

            substanceList.layoutManager = LinearLayoutManager(substanceList.context)

            // The last selection is a list of parameter IDs that save() stores for new records.
            // For example, stored rows 1, 2, 3 and selection [2, 5] give rows 1, 2, 3 with only 2
            // active, plus a new row for 5 if findParameterById finds it.
            val lastSelectedParams = waterQualityLogic.getLastParameterSelection(this)
            Log.d("LAST_SELECTED_PARAM", lastSelectedParams.toString())

            val newWaterQuality = mutableListOf<WaterQuality>()
            if (lastSelectedParams.isNotEmpty()) {

                waterQuality!!.forEach {
                    val active = lastSelectedParams.firstOrNull { sp -> sp == it.parameterId }
                    it.active = active != null
                    // In init the clean checkbox has just been checked, so this is the clean-water
                    // value.
                    it.waterType = getSelectedWaterType()
                    newWaterQuality.add(it)
                }

                lastSelectedParams.forEach { pid ->
                    val exist = waterQuality!!.firstOrNull { w -> w.parameterId == pid }
                    if (exist == null) {
                        // add parameter to list
                        val param = waterQualityLogic.findParameterById(pid)
                        if (param != null) {
                            // Positional arguments: id 0, waterQualityId 0, the current time and
                            // value 0.0. Active comes from the parameter record, not from the
                            // selection.
                            newWaterQuality.add(WaterQuality(
                                0L
                                ,0L
                                ,Calendar.getInstance().time
                                ,0.0
                                ,param.unit
                                ,param.name
                                ,param.active
                                ,0.0
                                ,0.0
                                ,false
                                ,""
                                ,""
                                ,"ទឹកស្អាត"
                                ,param.id
                                ,param.minStandardValue
                                ,param.maxStandardValue
                                ,param.standard
                                ,param.isCompareEqual
                                ,param.standardValueDisplay))
                        }
                    }
                }
            } else {
                // With no last selection, the stored rows go in unchanged and keep their own
                // active flags.
                newWaterQuality.addAll(waterQuality!!)
            }

            Log.d("PARAMS", Gson().toJson(newWaterQuality))
            adapter = SubstanceListAdapter(this, newWaterQuality)
            substanceList.adapter = null
            substanceList.adapter = adapter
            substanceList.adapter?.notifyDataSetChanged()
        } else adapter = SubstanceListAdapter(this, mutableListOf())

        // On ACTION_UP, a touch that lands within the right compound drawable's width of the
        // view's right edge counts as a tap on the search icon. For example, with right 1000 and
        // an icon 64 wide, rawX 936 or more runs searchCustomer and consumes the event. Any other
        // touch returns false, so normal editing continues. The layout must set a right drawable,
        // which sits at index 2.
        meterCodeEditText.setOnTouchListener { view, event ->
            view!!.performClick()
            if (event!!.action == MotionEvent.ACTION_UP) {
                if (event.rawX >= (meterCodeEditText!!.right - meterCodeEditText!!.compoundDrawables[2].bounds.width())) {
                    Log.i("WATER_QUALITY", "Meter code, the right search icon clicked")
                    searchCustomer()
                    return@setOnTouchListener true
                } // rawX is right image bounds
            }
            return@setOnTouchListener false
        }

        // Search, Go and unspecified actions (such as Enter on a hardware keyboard) run the
        // lookup. The listener returns true for every action, so the IME event is always consumed.
        meterCodeEditText.setOnEditorActionListener { v, actionId, _ ->
            if (v != null && v.id == R.id.meterCodeEditText) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    searchCustomer()
                }
            }
            true
        }

        btnAddMore.setOnClickListener { showSubstanceDialog() }
        // Runs last so that a fetched record overrides the default list and fields built above.
        isEditHandler()
    }

    /**
     * Sets waterType on every current row, then wraps the same row objects in a new list and a new
     * adapter, so every row is bound again under the new type.
     */
    private fun resetWaring(waterType: String) {
        if (adapter.values != null) {
            val values = adapter.values
            val newValues = mutableListOf<WaterQuality>()
            values!!.forEach {
                it.waterType = waterType
                newValues.add(it)
            }

            adapter = SubstanceListAdapter(this, newValues)
            substanceList.adapter = null
            substanceList.adapter = adapter
            substanceList.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * A missing or 0 "id" extra means a new record. Otherwise the detail is fetched asynchronously
     * behind a progress dialog. A body fills the form. A null body, which Retrofit returns for
     * non-2xx responses, or a network failure shows showErrorDialog, which closes the activity.
     */
    private fun isEditHandler() {
        val id = intent.getLongExtra("id", 0L)
        Log.d("WATER_QUALITY_ID", id.toString())
        if (id != 0L) isEdit = true
        else {
            isEdit = false
            return
        }

        val logic = IMediaAPILogic
            .newInstance()
            .create(IMediaAPILogic::class.java)
        val pd = ProgressDialogFragment.show(this
            , getString(R.string.download)
            , getString(R.string.processing))

        logic.getWaterQualityDetails(id).enqueue(object: Callback<WaterQualityDetail> {
            override fun onResponse(
                call: Call<WaterQualityDetail>?,
                response: Response<WaterQualityDetail>
            ) {
                pd.dismiss()

                if (response.body() != null)  {
                    // assignValues runs before editingWaterQuality is set, so any at-station
                    // listener it fires still sees null and restores nothing.
                    assignValues(response.body()!!)
                    editingWaterQuality = response.body()
                } else showErrorDialog()
            }

            override fun onFailure(call: Call<WaterQualityDetail>?, t: Throwable?) {
                showErrorDialog()
                pd.dismiss()
            }

        })
    }

    /**
     * Fills the form from a fetched record. The order matters: checking raw water or at-station
     * clears the meter code set just before, while the area is set last and so survives. rowDate
     * and details must be non-null.
     */
    private fun assignValues(waterQuality: WaterQualityDetail) {
        Log.d("WATER_QUALITY", Gson().toJson(waterQuality))
        val meterCode = waterQuality.meterCode
        val atStation = waterQuality.isStation
        val waterType = waterQuality.waterType

        // Only the raw-water value counts as raw; any other waterType, null included, selects
        // clean.
        val rawWater = waterType == "ទឹកឆៅ"

        setCollectDate(waterQuality.rowDate!!)
        meterCodeEditText.setText(meterCode)
        cleanWaterCheckbox.isChecked = !rawWater
        rawWaterCheckbox.isChecked = rawWater
        atStationCheckbox.isChecked = atStation

        customerEditText.setText(waterQuality.area)

        val parameters = mutableListOf<WaterQuality>()
        // Each detail's parameter is looked up locally, and details whose parameter is unknown are
        // dropped. Kept rows carry the server id and waterQualityId, which save() sends back in
        // AddDetails.
        waterQuality.details!!.forEach {
            it.parameterId
            val param = waterQualityLogic.findParameterById(it.parameterId!!)
            if (param != null) {
                // add parameter into list
                parameters.add(WaterQuality(
                    it.id!!
                    , it.waterQualityId!!
                    , Calendar.getInstance().time
                    , it.value!!
                    , param.unit
                    , param.name
                    , param.active
                    , 0.0
                    , 0.0
                    , false
                    , ""
                    , ""
                    , waterQuality.waterType!!
                    , param.id
                    , param.minStandardValue
                    , param.maxStandardValue
                    , param.standard
                    , param.isCompareEqual
                    , param.standardValueDisplay))
            }
        }

        // Assign to list
        val newList = mutableListOf<WaterQuality>()
        // Example: stored parameters 1, 2, 3 and record details for 2 and 7 give [1 inactive,
        // saved 2, 3 inactive, saved 7]. Unsaved stored rows take the record's water type.
        waterQualityLogic.getWaterQualities()?.forEach { param ->
            val savedRow = parameters.firstOrNull { p -> p.parameterId == param.parameterId }
            if (savedRow != null) newList.add(savedRow) else {
                param.active = false
                param.waterType = waterQuality.waterType!!
                newList.add(param)
            }
        }

        // adding parameters that are not already in the list
        val oldParams = newList.map { it.parameterId }
        parameters.forEach { p ->
            if (!oldParams.contains(p.parameterId)) newList.add(p)
        }

        Log.d("New Params", Gson().toJson(newList))
        adapter = SubstanceListAdapter(this, newList)
        substanceList.adapter = null
        substanceList.adapter = adapter
        substanceList.adapter?.notifyDataSetChanged()
    }

    /**
     * Looks up the customer locally by the trimmed meter code and shows its area, or the no_area
     * text when the area is null or empty. save() repeats the lookup itself, so this display only
     * informs the user.
     */
    private fun searchCustomer() {
        Log.i("WATER_QUALITY", "Finding a customer by meter code ${meterCodeEditText.text?.trim().toString()}")
        val customer = customerLogic.findCustomer(meterCodeEditText.text?.trim().toString())
        customerEditText.setText(when {
            (customer?.area != null) && (customer.area != "") -> customer.area
            else -> this@WaterQualityFormActivity.getString(R.string.no_area)
        })
    }

    /**
     * Shows day-month-year with 12-hour time and an AM/PM marker in the US locale. It also copies
     * the date into calendar, so the pickers open at the shown value.
     */
    private fun setCollectDate(date: Date) {
        val format = SimpleDateFormat("dd-MM-yyyy hh:mm aa", Locale.US)
        collectDateEditText.setText(format.format(date))
        calendar.time = date
    }

    /**
     * Opens the date picker seeded from calendar; dateListener then chains the time picker.
     */
    private fun onCollectDateClick() {

        DatePickerDialog(this,
            dateListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH))
            .show()
    }

    /**
     * Context.getColor(int) exists only from API 23, hence the version check.
     */
    private fun applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = getColor(R.color.colorPrimaryDark)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.water_quality_form, menu)
        val id = intent.getLongExtra("id", 0L)
        if (menu != null) {
            val item = menu.findItem(R.id.action_delete)
            // The delete item appears only in edit mode, that is, with a non-zero id.
            item?.isVisible = id != 0L
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> this.onBackPressed()
            R.id.action_delete -> confirmDelete()
            R.id.action_done -> save()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Lists the parameters not yet on the form. On OK, each checked name becomes a new row, and
     * the add button is hidden once the rows cover every parameter. The indices refer to the names
     * array captured when the dialog opens.
     */
    private fun showSubstanceDialog() {
        // Holds indices into names, the names offered in this dialog.
        val selectedItems = ArrayList<Int>()

        val builder = AlertDialog.Builder(this)
        val names = getMoreWaterQuality()
        builder.setTitle(R.string.select_more_pcc)
            .setMultiChoiceItems(names, null
            ) { _, which, isChecked ->
                if (isChecked) {
                    selectedItems.add(which)
                } else if (selectedItems.contains(which)) {
                    // Removes by value, not by position, because Kotlin keeps remove(element)
                    // separate from removeAt.
                    selectedItems.remove(which)
                }
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                Log.d("SELECTED_ITEM", Gson().toJson(selectedItems))
                if (selectedItems.isNotEmpty()) {
                    selectedItems.forEach {
                        addSelectedWaterQuality(names[it])
                    }

                    if (this.isAllWaterQualityListed()) {
                        btnAddMore.visibility = View.GONE
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)

        builder.create().show()
    }

    /**
     * Returns the sorted names from getAllParamListName(false) that match no current row's
     * parameterName. For example, all [pH, Chlorine] with [pH] listed gives [Chlorine]. It returns
     * empty when the adapter has no rows.
     */
    private fun getMoreWaterQuality(): Array<String> {
       if (adapter.values.size == 0) return arrayOf()
        val values = adapter.values
        val listed = values.map { it.parameterName }
        val all = waterQualityLogic.getAllParamListName(false)
        val newValue = mutableListOf<String>()
        all!!.forEach {
            val index = listed.indexOf(it)
            if (index == -1) {
                newValue.add(it)
            }
        }

        return newValue.sorted().toTypedArray()
    }

    /**
     * Looks up the parameter by its non-null name and appends a zero-valued row of the current
     * water type. Only the new last position is notified, so existing rows are not rebound.
     */
    internal fun addSelectedWaterQuality(name: String?) {
        val param = waterQualityLogic.findParameterName(name!!)
        val newValue = WaterQuality(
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
            this.getSelectedWaterType(),
            param.id,
            param.minStandardValue,
            param.maxStandardValue,
            param.standard,
            param.isCompareEqual,
            param.standardValueDisplay)
        adapter.addValue(newValue)
        adapter.notifyItemInserted(adapter.values.size - 1)
    }

    internal fun isAllWaterQualityListed(): Boolean {
        // Compares counts only: equal sizes count as everything listed.
        return adapter.values.size == waterQualityLogic.getAllParamListName(false)!!.size
    }

    private fun getSelectedWaterType() : String {
        return when {
            // If both boxes are unchecked, this returns the raw-water value.
            cleanWaterCheckbox.isChecked -> "ទឹកស្អាត"
            else -> "ទឹកឆៅ"
        }
    }

    /**
     * checkData is true for Done and false for delete. When false, both validations are skipped
     * and the body is sent with active false. Otherwise a meter code is required unless at-station
     * is on, and at least one active row is required.
     */
    private fun save(checkData: Boolean = true) {
        if (!atStationCheckbox.isChecked) {
            if ((meterCodeEditText.text.isNullOrEmpty())and(checkData)) {
                infoDialog(getString(R.string.input_meter_code))
                return
            }
        }

        val id = intent.getLongExtra("id", 0L)

        // get saved db key
        val dbKey = PreferenceManager
            .getDefaultSharedPreferences(this)
            .getString(getString(R.string.pref_db_key), "")

        // Only active rows are sent. For a new record their IDs are stored before the empty check
        // below. An empty list stored that way makes the next new form fall back to the stored
        // rows' own active flags.
        val values = adapter.values.filter { p -> p.active }
        if (!isEdit) {
            val parameterIds = values.map { p -> p.parameterId }
            waterQualityLogic.saveLastParameterSelection(this, parameterIds)
        }

        val details = mutableListOf<AddDetails>()
        values.forEach {
            // A zero reading is sent as 0.0001; every other value goes unchanged. New rows send id
            // 0.
            val value = if (it.value == 0.0) 0.0001 else it.value
            details.add(AddDetails(
                id = it.id,
                parameterId = it.parameterId,
                value = value
            ))
        }

        if ((details.size <= 0) and checkData) {
            infoDialog(getString(R.string.input_one_pcc))
            return
        }

        // The customer may be null; the area is then empty and the coordinates come from the fix
        // or 0.0.
        val customer = customerLogic.findCustomer(meterCodeEditText.text?.trim().toString())

        val logic = IMediaAPILogic
            .newInstance()
            .create(IMediaAPILogic::class.java)

        val wq = AddWaterQualityBody(
            id = if (id == 0L) null else id,
            rowDate = calendar.time,
            createdBy = Build.DISPLAY,
            active = checkData,
            branchCode = dbKey!!,
            waterType = getSelectedWaterType(),
            latitude = latLng?.latitude ?: customer?.invoice?.latitude ?: 0.0,
            longitude = latLng?.longitude ?: customer?.invoice?.longitude ?: 0.0,
            isStation = atStationCheckbox.isChecked,
            meterCode = meterCodeEditText.text?.trim().toString(),
            area = customer?.area ?: "",
            details = details
        )

        val pd = ProgressDialogFragment.show(this, getString(R.string.upload), getString(R.string.processing))

        logic.setWaterQualities(wq).enqueue(object : Callback<AddWaterQualityBody> {
            override fun onResponse(
                call: Call<AddWaterQualityBody>?,
                response: Response<AddWaterQualityBody>) {
                Log.i("WATER_QUALITY", "Save successful!")
                pd.dismiss()
                // Only a 2xx status closes the form with RESULT_OK. Other statuses and network
                // failures show a dialog and keep the form open for another try.
                if (response.isSuccessful) {
                    Toast.makeText(applicationContext,
                        getString(R.string.save_data_success), Toast.LENGTH_SHORT).show()

                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                } else {
                    infoDialog(getString(R.string.save_data_failed))
                }
            }

            override fun onFailure(call: Call<AddWaterQualityBody>?, t: Throwable?) {
                pd.dismiss()
                infoDialog(getString(R.string.save_data_failed))
            }
        })

    }



    /**
     * Cannot be cancelled; OK finishes the activity, so a failed edit fetch never leaves the
     * half-built form in use.
     */
    private fun showErrorDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(R.string.error)
        builder.setMessage(getString(R.string.read_failed))
        builder.setPositiveButton(R.string.ok) { _, _ ->
            finish()
        }

        val dialog: AlertDialog = builder.create()
        dialog.setIcon(R.drawable.ic_warning_18)
        dialog.show()
    }

    // on google api client connected
    override fun onConnected(bundle: Bundle?) {
        // Asks for an update every 5 seconds, no faster than every 2.5 seconds, at high accuracy.
        val locationRequest = LocationRequest.create()
        locationRequest?.interval = 5000
        locationRequest?.fastestInterval = 2500
        locationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        // Returns without asking when neither fine nor coarse location is granted; latLng then
        // stays null.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }

        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
            locationRequest, object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    // Each result replaces latLng with its last location.
                    if (locationResult != null) {
                        latLng = LatLng (
                            locationResult.lastLocation.latitude,
                            locationResult.lastLocation.longitude
                        )
                    }
                }
            }
            , null)
    }

    override fun onConnectionSuspended(p0: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Disconnects if connected; any fix already in latLng is kept for save().
     */
    override fun onConnectionFailed(p0: ConnectionResult) {
        stopLocationUpdate()
    }

    override fun onPause() {
        stopLocationUpdate()
        super.onPause()
    }

    /**
     * Skips a null client (no Play services) and a client that is not connected.
     */
    private fun stopLocationUpdate() {
        if (googleApiClient != null && googleApiClient!!.isConnected) {
            googleApiClient?.disconnect()
        }
    }

    /**
     * OK calls save(false), which sends the record's id with active false and no validation.
     */
    private fun confirmDelete() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.warning)
        builder.setMessage(getString(R.string.confirm_before_delete))
        builder.setPositiveButton(R.string.ok) { _, _ ->
            save(false)
        }

        builder.setNegativeButton(R.string.cancel) { _, _ ->
        }
        val dialog: AlertDialog = builder.create()
        dialog.setIcon(R.drawable.ic_warning_18)
        dialog.show()
    }

    /**
     * An error-titled dialog whose OK only dismisses it, used for validation and save failures so
     * the form stays open.
     */
    private fun infoDialog(message: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.error)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.ok) { _, _ ->
        }
        val dialog: AlertDialog = builder.create()
        dialog.setIcon(R.drawable.ic_warning_18)
        dialog.show()
    }

    /**
     * Fetches the branch for the stored db key and shows its name in txtStation. A null body or a
     * failure blanks the text. This runs independently of the edit fetch, with its own progress
     * dialog.
     */
    private fun loadBranch() {
        val dbKey = PreferenceManager
            .getDefaultSharedPreferences(this)
            .getString(getString(R.string.pref_db_key), "")

        val logic = IMediaAPILogic
            .newInstance()
            .create(IMediaAPILogic::class.java)
        val pd = ProgressDialogFragment.show(this, getString(R.string.download), getString(R.string.processing))
        logic.getBranchByCode(dbKey!!).enqueue(object: Callback<WaterBranch> {
            override fun onResponse(call: Call<WaterBranch>, response: Response<WaterBranch>) {
                pd.dismiss()
                val branch = response.body()
                this@WaterQualityFormActivity.txtStation.text = branch?.branchName ?: ""
            }

            override fun onFailure(call: Call<WaterBranch>, t: Throwable) {
                pd.dismiss()
                this@WaterQualityFormActivity.txtStation.text = ""
            }

        })
    }


}
