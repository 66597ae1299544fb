/*
 * Shows a pie chart of block and unblock counts for a report and uploads an exported database to a
 * REST service. onViewCreated reads the device serial and stored db key, styles the chart, and
 * starts LoadReport. LoadReport fetches the report in the background, fills the chart and company
 * label, then returns the list through onFinish. The upload button checks that list and the
 * network, then runs DbExport, whose onDbFinish starts RestUpload with the serial and key. A wake
 * lock and the keep-screen-on flag are held from onStart until onStop.
 */
package kh.com.e_water.spot_billing.rest

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.PowerManager
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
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

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.ProgressDialogFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.ReportSummaryUnBlockFragment
import kh.com.e_water.spot_billing.Utils
import kh.com.e_water.spot_billing.logics.DbExport
import kh.com.e_water.spot_billing.logics.IDbResponse
import kh.com.e_water.spot_billing.logics.MyValueFormater
import kh.com.e_water.spot_billing.logics.ReportLogic
import kh.com.e_water.spot_billing.models.Company
import kh.com.e_water.spot_billing.models.RootDb

/**
 * Acts as the callback target for three sources: button clicks, LoadReport's finished report
 * (IRestResponse) and DbExport's exported database (IDbResponse).
 */
class RestUploadUnBlockSummaryFragment : Fragment(), View.OnClickListener
    , IRestResponse<List<ReportLogic.ReportUnBlock>>
    , IDbResponse<RootDb> {
    lateinit var viewPager: ViewPager
    lateinit var pChart: PieChart
    lateinit var txtCompany: TextView
    lateinit var btnUplaod: Button

    // A new lock is created and acquired on every onStart and released in onStop.
    private var wakeLock: PowerManager.WakeLock? = null
    private var serial: String? = null
    // Loaded from default shared preferences in onViewCreated, falling back to an empty string
    // when the preference is absent.
    var dbKey: String = ""
    // Starts empty, so a click before LoadReport succeeds gives zero totals and shows the
    // no-customer snackbar instead of uploading.
    private var reportArea: List<ReportLogic.ReportUnBlock> = ArrayList()

    // Called only from a successful LoadReport.onPostExecute, on the main thread, after the chart
    // has been drawn.
    override fun onFinish(result: List<ReportLogic.ReportUnBlock>) {
        reportArea = result
    }

    // The argument order matters: RestUpload.doInBackground reads params[0] as the serial and
    // params[1] as the db key.
    override fun onDbFinish(result: RootDb) {
        RestUpload(requireContext(), result).execute(serial, dbKey)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnUplaod ->{
                // The network check runs before the totals check, so an offline device gets the
                // connection message even when nothing would be uploaded.
                if (!Utils.isNetworkConnected(requireContext())){
                    val snackbar = Snackbar.make(activity?.findViewById<View>(R.id.layoutUnBlockSummaryUpload)!!, getString(R.string.please_connect_internet), Snackbar.LENGTH_LONG)
                    snackbar
                        .apply {
                            // Recolors the snackbar's action text by looking up its view through
                            // the snackbar_action id.
                            this.view.findViewById<TextView>(kh.com.e_water.spot_billing.R.id.snackbar_action).apply {
                                this.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                            }
                        }
                        .setAction(R.string.agree) {
                            snackbar.dismiss()
                        }
                        .show()
                    return
                }

                // Only completed counts (blocked and unblocked) are summed. With 3 blocked and 0
                // unblocked the upload goes ahead; with 0 and 0 it stops even when pending block
                // or unblock counts exist.
                val totalBlocked :Int = (reportArea.sumBy { x-> x.totalBlocked })
                val totalUnBlocked :Int = (reportArea.sumBy { x-> x.totalUnblocked })
                if ((totalUnBlocked)+(totalBlocked)==0){
                    val snackbar = Snackbar.make(activity?.findViewById<View>(R.id.layoutUnBlockSummaryUpload)!!, getString(R.string.no_customer_block_unblock), Snackbar.LENGTH_LONG)
                    snackbar
                        .apply {
                            this.view.findViewById<TextView>(kh.com.e_water.spot_billing.R.id.snackbar_action).apply {
                                this.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                            }
                        }
                        .setAction(R.string.agree) {
                            snackbar.dismiss()
                        }
                        .show()
                    return
                }

                // The export result is delivered to onDbFinish, which starts the upload.
                DbExport(requireContext(), this, false).execute()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_summary_unblock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The context is cast to App for getSerial and to Activity for its argument, so this
        // fragment must be hosted by an Activity inside that application.
        val app = context?.applicationContext as App
        serial = app.getSerial(context as Activity)
        dbKey = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(getString(R.string.pref_db_key), "")!!

        txtCompany = view.findViewById<TextView>(R.id.txtCompany)!!
        btnUplaod = view.findViewById<Button>(R.id.btnUplaod)!!
        pChart = view.findViewById<PieChart>(R.id.pChart)!!
        viewPager = view.findViewById(R.id.viewpager)
        // Chart styling and its no-data text are applied before LoadReport starts, so the chart is
        // ready when the data arrives; the empty string becomes params[0], which is passed to
        // unBlockSummary.
        this.initChart()
        LoadReport(requireContext(), this, pChart, txtCompany).execute("")
        this.setupViewPager(viewPager)

        btnUplaod.setOnClickListener(this)
    }

    // Both the screen flag and the wake lock are set before super.onStart().
    override fun onStart() {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val powerManager = activity?.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            RestUploadUnBlockSummaryFragment::class.java.name
        )
        // Acquired without a timeout, so it stays held until onStop releases it.
        wakeLock?.acquire()

        super.onStart()
    }

    override fun onStop() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        wakeLock?.release()

        super.onStop()
    }

    private fun initChart(){
        pChart.apply {
            this.description.isEnabled = false
            this.setExtraOffsets(8f, 0f, 8f, 8f)
            this.dragDecelerationFrictionCoef = 0.95f
            this.centerText = generateCenterSpannableText()
            this.isDrawHoleEnabled = true
            this.setHoleColor(Color.WHITE)
            this.setTransparentCircleColor(Color.WHITE)
            this.setTransparentCircleAlpha(110)
            // The hole covers 58 percent of the radius and the translucent circle 61 percent,
            // which leaves a thin translucent ring around the white hole.
            this.holeRadius = 58f
            this.transparentCircleRadius = 61f
            this.setDrawCenterText(true)
            // Slice labels are hidden, so the counts that LoadReport writes into each entry label
            // appear only in the vertical legend.
            this.setDrawEntryLabels(false)
            this.rotationAngle = 0f
            this.isRotationEnabled = true
            this.isHighlightPerTapEnabled = true
            this.animateY(1400, Easing.EasingOption.EaseInOutQuad)
            this.legend.apply {
                this.verticalAlignment = Legend.LegendVerticalAlignment.TOP
                this.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
                this.orientation = Legend.LegendOrientation.VERTICAL
                this.setDrawInside(false)
                this.xEntrySpace = 0f
                this.yEntrySpace = 0f
                this.yOffset = 0f
            }
            this.setEntryLabelColor(Color.WHITE)
            this.setEntryLabelTextSize(12f)
            this.setNoDataText(getString(R.string.no_chart_data))
        }
    }

    // Adds a single summary page, hosted by the child fragment manager so it belongs to this
    // fragment.
    fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(childFragmentManager)
        adapter.addFragment(
            ReportSummaryUnBlockFragment.newInstance(), getString(R.string.summary)
        )
        viewPager.adapter = adapter
    }

    // Builds two lines separated by a blank line: the summary title at double size and the
    // block/unblock caption at 1.8 times. Each span starts at s2.length - s2.length, which is 0,
    // so italic and the primary color cover the whole caption.
    private fun generateCenterSpannableText(): SpannableString {
        val s1 = SpannableString(getString(R.string.summary))
        val s2 = SpannableString(getString(R.string.customer_block_unblock))
        s1.setSpan(RelativeSizeSpan(2f), 0, s1.length, 0)
        s2.setSpan(RelativeSizeSpan(1.8f), 0, s2.length, 0)
        s2.setSpan(
            StyleSpan(Typeface.ITALIC),
            s2.length - s2.length,
            s2.length,
            0
        )
        s2.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorPrimary)),
            s2.length - s2.length, s2.length, 0
        )
        return SpannableString(TextUtils.concat(s1, "\n\n", s2))
    }

    // Keeps two parallel lists that share indexes; addFragment appends to both, so a page and its
    // title always stay in step.
    class ViewPagerAdapter(var manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

    // Holds the chart and label views directly and writes to them in onPostExecute on the main
    // thread.
    class LoadReport(
        var context: Context,
        var callback: IRestResponse<List<ReportLogic.ReportUnBlock>>,
        var pChart: PieChart,
        var txtCompany: TextView
    ) : AsyncTask<String, Void, List<ReportLogic.ReportUnBlock>>() {
        lateinit var progress: ProgressDialogFragment
        var error: Exception? = null
        var company: Company? = null

        override fun onPreExecute() {
            progress = ProgressDialogFragment
                .show(context, "View Report", "Loading...")
        }

        /**
         * The company is read before the summary, so a failure there skips the summary. Any
         * exception, including a missing session, is stored in error and the empty list is
         * returned.
         */
        override fun doInBackground(vararg params: String?): List<ReportLogic.ReportUnBlock> {
            var result: List<ReportLogic.ReportUnBlock> = ArrayList()
            try {
                val session = (context.applicationContext as App).session!!
                val logic = ReportLogic(session)
                company = logic.company()
                result = logic.unBlockSummary(params[0]!!)
            } catch (ex: Exception) {
                error = ex
            }
            return result
        }

        override fun onPostExecute(result: List<ReportLogic.ReportUnBlock>?) {
            // On failure the error is shown and the callback skipped, so the chart keeps its
            // no-data text and the fragment's report stays empty.
            if (error != null) {
                progress.dismiss()
                (context.applicationContext as App).showError(context, error!!)
                return
            }

            // Pending slices are the totals minus the completed ones. For example, totalBlock 10,
            // totalBlocked 4, totalUnblock 5 and totalUnblocked 2 give slices 6, 4, 3 and 2, and a
            // legend title of 15.
            val dataTotalBlock = result!!.sumBy { x -> x.totalBlock }
            val dataTotalBlocked = result.sumBy { x -> x.totalBlocked }.toFloat()
            val dataBlock = dataTotalBlock - dataTotalBlocked
            val dataTotalUnBlock = result.sumBy { x -> x.totalUnblock }
            val dataTotalUnBlocked = result.sumBy { x -> x.totalUnblocked }.toFloat()
            val dataUnBlock = dataTotalUnBlock - dataTotalUnBlocked

            val entries = ArrayList<PieEntry>()
            //block
            entries.add(PieEntry(dataBlock, "${context.getString(R.string.block)}៖ ${dataBlock.toInt()}"))
            //blocked
            entries.add(PieEntry(dataTotalBlocked, "${context.getString(R.string.blocked)}៖ ${dataTotalBlocked.toInt()}"))
            //unblock
            entries.add(PieEntry(dataUnBlock, "${context.getString(R.string.unblock)}៖ ${dataUnBlock.toInt()}"))
            //unblocked
            entries.add(PieEntry(dataTotalUnBlocked, "${context.getString(R.string.unblocked)}៖ ${dataTotalUnBlocked.toInt()}"))

            val dataSet = PieDataSet(entries, "${context.getString(R.string.summary)}៖ ${(dataBlock + dataUnBlock + dataTotalBlocked + dataTotalUnBlocked).toInt()}")
            // The colors come from resource ids resolved through the context, applied in the same
            // order as the four entries: block, blocked, unblock, unblocked.
            dataSet.setColors(intArrayOf(R.color.colorYellow, R.color.colorNonCollected, R.color.colorGreen, R.color.colorCollected), context)
            dataSet.valueTextColor = ContextCompat.getColor(context, android.R.color.white)
            // getDimension returns the size already converted to pixels.
            dataSet.valueTextSize = context.resources.getDimension(R.dimen.value_text_size)
            dataSet.valueFormatter = MyValueFormater()

            val pieData = PieData(dataSet)
            pChart.data = pieData
            pChart.contentDescription = context.getString(R.string.summary)
            pChart.invalidate()

            // Falls back to an empty label when the company or its name is null.
            txtCompany.text = company?.company_name?:""

            progress.dismiss()
            // The callback runs last, so the fragment's report is set only after the chart and
            // label have been filled.
            callback.onFinish(result)
        }
    }

    // Uploads the exported RootDb, showing a progress dialog while it runs and a message or error
    // afterwards.
    class RestUpload(var context: Context, var rootDb: RootDb): AsyncTask<String, String, List<String>>(){
        lateinit var progress: ProgressDialogFragment
        var error: Exception? = null

        override fun onPreExecute(){
            // Cleared before each run so that an earlier failure cannot mark this run as failed.
            error = null
            progress = ProgressDialogFragment
                .show(
                    context,
                    context.getString(R.string.upload),
                    context.getString(R.string.processing)
                )
        }

        /**
         * Runs two blocking calls in order. The serial lookup must return 200 and a body,
         * otherwise the device counts as not activated. Its id and the db key then go with the
         * upload. Any exception is kept in error and an empty list is returned.
         */
        override fun doInBackground(vararg params: String?): List<String>? {
            val serial = params[0] ?: ""
            val dbKey = params[1] ?: ""
            val client = IRestClient.newInstance().create(IRestClient::class.java) as IRestClient
            var result : List<String> = ArrayList()
            try {
                val resSerial = client.serialInfo(IRestClient.APP_ID, serial).execute()
                if (resSerial.code() != 200){
                    throw Exception(resSerial.message())
                }

                val serialInfo = resSerial.body() ?: throw Exception(context.getString(R.string.device_not_activate))

                val res = client.upload(RequestUpload("db", false, rootDb), IRestClient.APP_ID, serialInfo.id, dbKey).execute()
                if (res.code() != 200){
                    throw Exception(res.message())
                }

                // A null body throws here and is caught like the other failures.
                result = res.body()!!
            }catch (ex: Exception){
                error = ex
            }
            return result
        }

        /**
         * The dialog is dismissed before either the error or the success message is shown.
         */
        override fun onPostExecute(result: List<String>?) {
            progress.dismiss()
            if (error != null){
                (context.applicationContext as App).showError(context, error!!)
                return
            }

            (context.applicationContext as App).showMessage(
                context, context.getString(R.string.upload), context.getString(R.string.succeed)
            )
        }
    }

    companion object{
        /**
         * Takes no arguments. All state is loaded in onViewCreated from the application and
         * preferences.
         */
        fun newInstance(): RestUploadUnBlockSummaryFragment{
            return RestUploadUnBlockSummaryFragment()
        }
    }
}
