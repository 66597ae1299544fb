/*
 * Shows a pie chart of collected against non-collected bills, with a summary page and a
 * non-collected page in a ViewPager, and uploads the collected data. onViewCreated reads the
 * serial and db key, sets up the chart and starts LoadReport. LoadReport fills the chart and
 * company name, then passes the area list back through onFinish. The upload button checks for a
 * network and at least one collected bill, then runs DbExport with this fragment as its
 * IDbResponse. onDbFinish starts RestUpload with the exported RootDb.
 */
package kh.com.e_water.spot_billing.rest

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.material.snackbar.Snackbar

import java.util.Calendar

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.ProgressDialogFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.ReportNonCollectFragment
import kh.com.e_water.spot_billing.ReportSummaryFragment
import kh.com.e_water.spot_billing.Utils
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.DbExport
import kh.com.e_water.spot_billing.logics.IDbResponse
import kh.com.e_water.spot_billing.logics.MyValueFormater
import kh.com.e_water.spot_billing.logics.ReportLogic
import kh.com.e_water.spot_billing.logics.bank.BankLogic
import kh.com.e_water.spot_billing.logics.media.AddWaterPressureBody
import kh.com.e_water.spot_billing.logics.media.IMediaAPILogic
import kh.com.e_water.spot_billing.logics.media.UpdateCustomerModel
import kh.com.e_water.spot_billing.models.Company
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.models.RootDb

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the click listener for both buttons, the report callback for LoadReport and the export
 * callback for DbExport.
 */
class RestUploadSummaryFragment : Fragment(), View.OnClickListener, IRestResponse<List<ReportLogic.ReportArea>>, IDbResponse<RootDb> {

    companion object {
        fun newInstance(): RestUploadSummaryFragment {
            return RestUploadSummaryFragment()
        }
    }

    /**
     * Loads the collected summary off the main thread and draws it into the given chart and
     * company label.
     */
    class LoadReport(var context: Context, var callback: IRestResponse<List<ReportLogic.ReportArea>>, var pChart: PieChart, var txtCompany: TextView) :
            AsyncTask<String, Void, List<ReportLogic.ReportArea>>() {
        var error: Exception? = null
        var company: Company?=null
        /**
         * Set in onPreExecute and dismissed on both branches of onPostExecute, so it must not be
         * read before the task starts.
         */
        lateinit var progress: ProgressDialogFragment

        override fun onPreExecute() {
            progress = ProgressDialogFragment.show(context, "View Report", "Loading...")
        }

        override fun doInBackground(vararg params: String?): List<ReportLogic.ReportArea>? {
            try {
                val app = context.applicationContext as App
                val logic = ReportLogic(app.session!!)
                // Kept for onPostExecute; stays null if ReportLogic throws before this line.
                company=logic.company()
                return logic.collectedSummary(params[0]!!)
            } catch (e: Exception) {
                error = e
            }

            // The empty list goes with a non-null error, so onPostExecute takes its error branch
            // and never reads it.
            return ArrayList()
        }

        override fun onPostExecute(result: List<ReportLogic.ReportArea>?) {
            // On error the dialog is closed and the error shown: the callback is not called, so
            // the fragment's reportArea stays empty and the upload button reports no collected bills.
            if (error != null) {
                progress.dismiss()
                (context.applicationContext as App).showError(context, error!!)
            } else {

                // Example: areas with totals 10 and 30 and collected 4 and 26 give total 40,
                // collected 30 and nonCollect 10, drawn as slices of 30 and 10.
                val total = result!!.sumBy { it.total }.toFloat()
                val collected = result.sumBy { it.collected }.toFloat()
                val nonCollect = total - collected
                val entries = java.util.ArrayList<PieEntry>()
                entries.add(PieEntry(collected, context.getString(R.string.collected) + "៖ " + collected.toInt()))
                entries.add(PieEntry(nonCollect, context.getString(R.string.non_collected) + "៖ " + nonCollect.toInt()))

                val dataSet = PieDataSet(entries, context.getString(R.string.summary) + "៖ " + total.toInt())
                // The colour resources are resolved through the context in entry order: the first
                // for the collected slice, the second for the non-collected one.
                dataSet.setColors(intArrayOf(R.color.colorCollected, R.color.colorNonCollected), context)
                dataSet.valueTextColor = ContextCompat.getColor(context, android.R.color.white)
                dataSet.valueTextSize = context.resources.getDimension(R.dimen.value_text_size)
                dataSet.valueFormatter = MyValueFormater()

                val data = PieData(dataSet)
                pChart.data = data
                pChart.contentDescription = context.getString(R.string.summary)
                pChart.invalidate()
                // A missing company, or one without a name, leaves the label empty.
                txtCompany.text=company?.company_name?:""
                progress.dismiss()
                // Called only after the chart is drawn; the list it hands over is what the upload
                // button later sums.
                callback.onFinish(result)
            }
        }

    }


    /**
     * Takes two string parameters, the device serial and the db key; a null for either is treated
     * as an empty string.
     */
    class RestUpload(var context: Context, var rootDb: RootDb) : AsyncTask<String, String, List<String>?>() {

        lateinit var progress: ProgressDialogFragment
        var error: Exception? = null
        override fun onPreExecute() {
            error = null
            progress = ProgressDialogFragment.show(context, context.getString(R.string.upload), context.getString(R.string.processing))
        }

        override fun doInBackground(vararg params: String?): List<String>? {
            val serial = params[0] ?: ""
            val dbKey = params[1] ?: ""
            val client = IRestClient.newInstance().create(IRestClient::class.java)
            // Stays empty unless the upload request returns 200.
            var result: List<String>? = ArrayList()
            try {
                // The first request maps the serial to device info, whose id is then required by
                // the upload request.
                val response = client.serialInfo(IRestClient.APP_ID, serial).execute()

                if (response.code() == 200) {
                    val info = response.body() as ResponseSerialInfo?
                    if (info != null) {
                        var requestUpload = RequestUpload("db", false, rootDb)
                        // Any non-200 reply here or above becomes an exception, caught below so
                        // that only error is set and the empty result is returned.
                        val response = client.upload(requestUpload, IRestClient.APP_ID, info!!.id, dbKey).execute()
                        // Runs once the upload call has returned, before its status code is
                        // checked, so pressure readings are sent whether or not the upload
                        // succeeded.
                        saveWaterQualities(context, requestUpload.data.customer)
                        if (response.code() == 200) {//success
                            result = (response.body()!!)
                        } else {
                            throw Exception(response.message())
                        }
                    } else {
                        throw Exception(context.getString(R.string.device_not_activate))
                    }
                } else {
                    throw Exception(response.message())
                }
            } catch (e: Exception) {
                error = e
            }
            return result
        }

        /**
         * The dialog is closed first on both branches; the message depends only on whether
         * doInBackground stored an error.
         */
        override fun onPostExecute(result: List<String>?) {
            progress.dismiss()
            if (error != null) {
                (context.applicationContext as App).showError(context, error!!)
            } else {
                (context.applicationContext as App).showMessage(context, context.getString(R.string.upload), context.getString(R.string.succeed))
                val now = Calendar.getInstance().getTime()
                // The bank push runs only after a successful upload, stamped with the current
                // time.
                BankLogic().Push2B24(context, true, now)
            }
        }

        /**
         * Sends one pressure record per qualifying customer; its outcome is only logged and never
         * changes the upload result.
         */
        private fun saveWaterQualities(context: Context, customers: List<Customer>) {
            val dbKey = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_db_key), "") ?: return
            val logic = IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java)
            // Only invoices with a pressure above zero are sent, and a missing pressure counts as
            // zero. Example: pressures 0, 1.5 and missing yield a single record.
            val body = customers.filter { (it.invoice?.water_pressure ?: 0f) > 0f }.map {
                AddWaterPressureBody(it.invoice.invoice_date, Build.DISPLAY, dbKey, "ទឹកស្អាត", it.invoice.latitude, it.invoice.longitude, false, it.invoice.meter_code, it.area ?: "", it.invoice.water_pressure.toDouble())
            }
            // enqueue returns at once and the callbacks run later, after onPostExecute may already
            // have run.
            logic.addWaterPressureList(body).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>?, response: Response<Any>) {
                    Log.d("Save Water Pressure", "Saved!")
                }

                override fun onFailure(call: Call<Any>?, t: Throwable?) {
                    Log.d("Save Water Pressure", "Failed!")
                }
            })
        }

        private fun saveCustomerLocation(context: Context, customers: List<Customer>) {
            val dbKey = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_db_key), "") ?: return
            val logic = IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java)
            // Keeps only customers whose invoice latitude is not exactly 0.0.
            val body = customers.filter { it.invoice.latitude != 0.0 }.map { UpdateCustomerModel(dbKey, it.customer_code, it.invoice.latitude, it.invoice.longitude, it.invoice.water_pressure) }
        }
    }

    /**
     * Holds the page fragments and titles in two lists kept in step by addFragment, so a position
     * indexes both.
     */
    class ViewPagerAdapter(var manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>();
        private val mFragmentTitleList = ArrayList<String>();
        override fun getItem(position: Int): Fragment {
            return mFragmentList.get(position)
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList.get(position);
        }
    }

    lateinit var viewPager: ViewPager
    lateinit var btnUplaod: Button
    lateinit var btnInsertUsage: Button
    lateinit var pChart: PieChart
    private var serial: String? = null
    lateinit var txtCompany:TextView
    /**
     * Empty until LoadReport succeeds, and an empty list sums to zero collected bills, so upload
     * is refused until the report has loaded.
     */
    private var reportArea: List<ReportLogic.ReportArea> = ArrayList()
    override fun onFinish(result: List<ReportLogic.ReportArea>) {
        this.reportArea = result
    }


    override fun onDbFinish(result: RootDb) {
        // Both serial and dbKey are read in onViewCreated, before any click can start the export.
        RestUploadSummaryFragment.RestUpload(requireContext(), result).execute(this.serial, dbKey)
    }

    /**
     * The value "DEMO" is the only one that shows the insert-usage button.
     */
    var dbKey: String = ""

    override fun onClick(v: View?) {
        if (v?.id == R.id.btnUpload) {
            // The network is checked before the collected count; each failed check shows a
            // dismissible snackbar and returns before the export starts.
            if (!Utils.isNetworkConnected(requireContext())) {
                val snackbar = Snackbar.make(activity?.findViewById<View>(R.id.layoutSummaryUpload)!!, getString(R.string.please_connect_internet), Snackbar.LENGTH_LONG)
                // The snackbar's action text is recoloured to the primary colour before it is
                // shown.
                val tvMessage = snackbar.view.findViewById(R.id.snackbar_action) as TextView
                snackbar
                        .setAction(R.string.agree) { snackbar.dismiss() }
                tvMessage.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                snackbar.show()
                return
            }
            // Counts collected bills across all areas from the last loaded report.
            if (this.reportArea.sumBy { it.collected } == 0) {
                val snackbar = Snackbar.make(activity?.findViewById<View>(R.id.layoutSummaryUpload)!!, getString(R.string.no_collected_bill), Snackbar.LENGTH_LONG)
                val tvMessage = snackbar.view.findViewById(R.id.snackbar_action) as TextView
                snackbar
                        .setAction(R.string.agree) { snackbar.dismiss() }
                tvMessage.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                snackbar.show()
                return
            }
            // The upload continues in onDbFinish once the export delivers a RootDb.
            DbExport(requireContext(), this, true).execute()
        } else if (v?.id == R.id.btnInsertUsage) {
            // Reachable only with the DEMO db key, since the button is hidden otherwise.
            CustomerLogic(App.instance.session!!).setAllAsCollected()
        }
    }

    /**
     * Uses the child fragment manager because the pages are nested inside this fragment; the
     * summary page comes first and the non-collected page second.
     */
    fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(childFragmentManager)
        adapter.addFragment(ReportSummaryFragment.newInstance(), getString(R.string.summary))
        adapter.addFragment(ReportNonCollectFragment.newInstance(), getString(R.string.non_collected))
        viewPager.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val app = context?.applicationContext as App
        this.serial = app.getSerial(context as Activity)
        // The non-null assertion fails only if the stored preference itself is null, since a
        // missing key returns the empty default.
        dbKey = PreferenceManager.getDefaultSharedPreferences(context).getString(getString(R.string.pref_db_key), "")!!
        txtCompany=view.findViewById(R.id.companyName)
        btnUplaod = view.findViewById(R.id.btnUpload)
        btnInsertUsage = view.findViewById(R.id.btnInsertUsage)
        pChart = view.findViewById(R.id.pChart)
        viewPager = view.findViewById(R.id.viewpager)
        // The chart is configured, including its no-data text, before LoadReport starts, so it
        // looks right while the report is still loading.
        initChart()
        // The empty string is passed to collectedSummary as its only argument.
        RestUploadSummaryFragment.LoadReport(requireContext(), this, pChart,txtCompany).execute("")
        setupViewPager(viewPager)

        btnUplaod.setOnClickListener(this)
        btnInsertUsage.setOnClickListener(this)

        // The button is hidden for every db key except "DEMO".
        if (dbKey != "DEMO") btnInsertUsage.visibility = View.GONE else btnInsertUsage.visibility = View.VISIBLE
    }

    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Keeps the screen on and takes a partial wake lock while the fragment is started, so an
     * upload is not cut off by sleep. A new lock is made on each start.
     */
    override fun onStart() {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val powerManager = activity?.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RestUploadSummaryFragment::class.java.name)
        wakeLock?.acquire()
        super.onStart()
    }


    override fun onStop() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Releases the lock taken in the matching onStart.
        wakeLock?.release()
        super.onStop()
    }


    private fun initChart() {
        pChart.description.isEnabled = false
        pChart.setExtraOffsets(8f, 0f, 8f, 8f)

        // A coefficient close to 1 keeps the chart spinning longer after a fling.
        pChart.dragDecelerationFrictionCoef = 0.95f

        pChart.centerText = generateCenterSpannableText()

        pChart.isDrawHoleEnabled = true
        pChart.setHoleColor(Color.WHITE)

        pChart.setTransparentCircleColor(Color.WHITE)
        pChart.setTransparentCircleAlpha(110)

        // The translucent ring is 3 points wider than the hole (58 against 61), giving a thin band
        // around the centre text.
        pChart.holeRadius = 58f
        pChart.transparentCircleRadius = 61f

        pChart.setDrawCenterText(true)
        pChart.setDrawEntryLabels(false)

        pChart.rotationAngle = 0f
        pChart.isRotationEnabled = true
        pChart.isHighlightPerTapEnabled = true

        // The slices grow in over 1400 ms when the chart first draws.
        pChart.animateY(1400, Easing.EasingOption.EaseInOutQuad)
        val legend = pChart.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.VERTICAL
        // The legend is drawn at the top left, outside the pie, with no extra spacing.
        legend.setDrawInside(false)
        legend.xEntrySpace = 0f
        legend.yEntrySpace = 0f
        legend.yOffset = 0f

        pChart.setEntryLabelColor(Color.WHITE)
        pChart.setEntryLabelTextSize(12f)

        pChart.setNoDataText(getString(R.string.no_chart_data))
    }

    /**
     * Builds the centre text: the summary title at double size, a blank line, then the collection
     * label at 1.8 times size in italic primary colour. Each start offset of s2.length - s2.length
     * is 0, so the spans cover the whole label.
     */
    private fun generateCenterSpannableText(): SpannableString {
        val s = SpannableString(getString(R.string.summary))
        val s2 = SpannableString(getString(R.string.bill_collection))
        s.setSpan(RelativeSizeSpan(2f), 0, s.length, 0)
        s2.setSpan(RelativeSizeSpan(1.8f), 0, s2.length, 0)
        s2.setSpan(StyleSpan(Typeface.ITALIC), s2.length - s2.length, s2.length, 0)
        s2.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorPrimary)), s2.length - s2.length, s2.length, 0)
        return SpannableString(TextUtils.concat(s, "\n\n", s2))
    }
}
