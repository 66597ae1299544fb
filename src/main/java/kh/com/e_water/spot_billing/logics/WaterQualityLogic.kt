/*
 * Stores the water quality screen's data. The branch name and the last parameter selection are
 * kept in shared preferences, while parameters and water quality rows go through the inherited DAO
 * session. Two AsyncTask classes download from the media API on a background thread.
 * MediaParameter replaces all parameters, then insertDefault seeds one water quality row per
 * default parameter, so insertDefault must run after insertParameter. read averages the stored
 * values per parameter, water type and local day for a chart, and several methods call deleteAll,
 * so stored tables are replaced wholesale rather than merged.
 */
package kh.com.e_water.spot_billing.logics

import android.content.Context
import android.os.AsyncTask

import com.google.gson.Gson

import java.io.IOException
import java.util.ArrayList
import java.util.Calendar

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.ProgressDialogFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.dao.DaoSession
import kh.com.e_water.spot_billing.dao.ParameterDao
import kh.com.e_water.spot_billing.logics.media.IMediaAPILogic
import kh.com.e_water.spot_billing.logics.media.WaterBranch
import kh.com.e_water.spot_billing.models.Parameter
import kh.com.e_water.spot_billing.models.WaterQuality

class WaterQualityLogic(_session: DaoSession) : DbLogic<Parameter>(_session, Parameter::class.java)  {

    /**
     * Branch data and the parameter selection live in two separate preference files, so each can
     * be written without touching the other.
     */
    private val branchPrefKey = "water_branch"
    private val parameterPrefKey = "parameter_pref_key"

    /** ------------- Branch work here -------------- */

    fun insertBranch(context: Context, data: WaterBranch){

        val pref = context.getSharedPreferences(branchPrefKey, Context.MODE_PRIVATE)
        val editor = pref.edit()

        editor.putString("branchName", data.branchName)
        editor.apply()
    }

    fun getBranchName(context: Context): String{
        val pref = context.getSharedPreferences(branchPrefKey, Context.MODE_PRIVATE)
        // When no branch name has been saved, the fallback text is returned instead.
        return pref.getString("branchName", "No station found").toString()
    }

    /** ------------- Parameter work here -------------- */

    fun saveLastParameterSelection(context: Context, parameterIds: List<Long>){
        val pref = context.getSharedPreferences(parameterPrefKey, Context.MODE_PRIVATE)
        pref.edit().apply {
            // List.toString writes the ids as text such as [3, 7], which Gson reads back as a JSON
            // array in getLastParameterSelection.
            putString("parameterIds", parameterIds.toString())
            apply()
        }
    }

    fun getLastParameterSelection(context: Context): List<Long> {
        val pref = context.getSharedPreferences(parameterPrefKey, Context.MODE_PRIVATE)
        val json = pref.getString("parameterIds", "[]")

        // If nothing has been saved, the default "[]" parses to an empty array, so the result is
        // an empty list.
        val array = Gson().fromJson(json, Array<Long>::class.java)
        return array.toList()
    }

    fun insertParameter(data: List<Parameter>){
        // Clear all data before insert
        _session.parameterDao.deleteAll()
        // Water quality rows are cleared as well, because each one copies fields and the
        // parameterId from a parameter that is about to be removed.
        _session.waterQualityDao.deleteAll()
        data.forEach { item ->
            _session.insert(item)
        }
    }

    fun setParameter(parameters: List<Parameter>){
        parameters.forEach { item ->
        }
    }

    /**
     * Fetches one branch by its code in the background and stores its name in preferences. The
     * task's result is null on any failure.
     */
    class MediaBranch(val context: Context, private val branchCode: String) :
            AsyncTask<String, String, WaterBranch>(){
        lateinit var progress: ProgressDialogFragment

        override fun onPreExecute() {

        }

        override fun doInBackground(vararg params: String?): WaterBranch? {
            val logic = IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java) // Create the API client
            // An unreachable server, like any other failure, ends the task with null.
            val execute = try { logic.getBranchByCode(branchCode).execute() } catch (e: IOException) { return null }
            // Only HTTP 200 with a body counts as success; any other response returns null, and
            // nothing is saved.
            if (execute.code() == 200){
                val body = execute.body()

                if (body == null){
                    return null
                }

                // Save Data
                val waterQualityLogic = WaterQualityLogic(App.instance.session!!)
                waterQualityLogic.insertBranch(context, body)

                // Return value
                return body
            }

            return null
        }

        override fun onPostExecute(result: WaterBranch?) {

        }
    }

    /**
     * Downloads the full parameter list, replaces the stored parameters and reseeds the default
     * water quality rows, while showing a progress dialog.
     */
    class MediaParameter(val context: Context) : AsyncTask<String?, String?, List<Parameter>>() {

        lateinit var progress: ProgressDialogFragment

        override fun onPreExecute() {
            // progress is assigned here on the main thread before doInBackground runs, so
            // onPostExecute can dismiss it.
            progress = ProgressDialogFragment.show(context,
                    context.getString(R.string.download),
                    context.getString(R.string.processing))
        }

        override fun doInBackground(vararg params: String?): List<Parameter> {
            val logic = IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java) // Create the API client
            try {
                val execute = logic.getAllParameter().execute()
                if (execute.code() == 200){
                    val body = execute.body()

                    if (body == null) {
                        return ArrayList()
                    }else{

                        // Insert lists
                        val db = App.instance.session!!
                        val logic = WaterQualityLogic(db)

                        logic.insertParameter(body)
                        // insertDefault reads the default parameters that were just inserted, so
                        // it must follow insertParameter, which has already emptied the water
                        // quality table.
                        logic.insertDefault()

                        // Return properties
                        return body
                    }
                } else{
                    return ArrayList()
                }
            }catch (e: Throwable){
                return ArrayList()
            }
        }

        override fun onPostExecute(result: List<Parameter>) {
            progress.dismiss()
        }

    }

    /**
     * One chart point: a local day as YYYY-MM-DD text and the average value recorded on that day.
     */
    class chartData(var dates: String, var avgValue : Float){}

    fun read() : MutableList<chartData> {

        // Read from all data
        val result = mutableListOf<chartData>()
        // rowDate holds epoch milliseconds; each day is taken in the device's time zone.
        val query = "SELECT\n" +
                "\tSUM(value)/COUNT(id) AS avg,\n" +
                "\tDATE(rowDate / 1000, 'unixepoch', 'localtime') AS date\n" +
                "FROM WaterQuality \n" +
                "GROUP BY parameterId, waterType, DATE(rowDate / 1000, 'unixepoch', 'localtime')"
        // Grouping also splits by parameterId and waterType, but only the date is returned, so one
        // day gives one point per parameter and water type. For example, values 2 and 4 for one
        // parameter on one day give a single point with avg 3.
        val cursor  = _session.database.rawQuery(query, null)
        val avgCol  = cursor.getColumnIndex("avg")
        val dateCol = cursor.getColumnIndex("date")

        try{
            // On an empty result moveToFirst is false, so an empty list is returned and the cursor
            // is still closed.
            if(cursor.moveToFirst()){
                do{
                    val dates = cursor.getString(dateCol)
                    val avgs = cursor.getFloat(avgCol)
                    result.add(chartData(dates, avgs))
                }while (cursor.moveToNext())
            }
        } finally {
            cursor.close()
        }

        return result

    }


    fun getDefaultPCCtype(): List<Parameter>? {

        // Clear the session cache so the query reads fresh entities
        _session.clear()

        return _session.parameterDao.queryBuilder()
                .where(ParameterDao.Properties.IsDefault.eq(true))
                .list()
    }

    fun insertDefault() {
        val defaultPCCtype = getDefaultPCCtype()
        // Replace the water quality list with the default parameters
        _session.waterQualityDao.deleteAll()

        // If the query returns null the loop is skipped, which leaves the water quality table
        // empty.
        defaultPCCtype?.forEach { parameter ->
            val waterQuality = WaterQuality().apply {
                // Each seeded row is stamped with the current time and an empty meter code, and
                // its waterType is taken from the parameter name.
                rowDate = Calendar.getInstance().time
                parameterUnit = parameter.unit
                parameterName = parameter.name
                waterType = parameter.name
                meterCode = ""
                active = parameter.active
                parameterId = parameter.id
                minStandardValue = parameter.minStandardValue
                maxStandardValue = parameter.maxStandardValue
                standard = parameter.standard
                isCompareEqual = parameter.isCompareEqual
                standardValueDisplay = parameter.standardValueDisplay
            }

            _session.insert(waterQuality)
        }
    }

    fun getWaterQualities(): List<WaterQuality>? {
        return _session.waterQualityDao.loadAll()
    }

    fun insertWaterQualities(waterQualities: List<WaterQuality>){
        _session.waterQualityDao.deleteAll()
        // The session cache is cleared after the delete, so later loads build fresh entities
        // instead of reusing cached ones for the removed rows.
        _session.clear()

        waterQualities.forEach { item ->
            _session.waterQualityDao.insert(item)
        }
    }

    /**
     * With toCompare false, the only filter is Active. With true, a parameter must also be a
     * default one, because a second where call on the builder is combined with AND.
     */
    fun getAllParamListName(toCompare: Boolean) : MutableList<String> {
        val params = _session.parameterDao.queryBuilder()
                .where(ParameterDao.Properties.Active.eq(true))

        if (toCompare) {
            params.where(ParameterDao.Properties.IsDefault.eq(toCompare))
        }

        val name = mutableListOf<String>()
        for (item in params.list()) {
            name.add(item.name)
        }
        return name
    }

    /**
     * unique fails if more than one parameter shares the given name.
     */
    fun findParameterName(name: String): Parameter{
        return _session.parameterDao.queryBuilder()
                .where(ParameterDao.Properties.Name.eq(name))
                .unique()
    }

    fun findParameterById(id: Long): Parameter? {
        return _session.parameterDao.queryBuilder()
                .where(ParameterDao.Properties.Id.eq(id))
                .unique()
    }

    /**
     * The five labels come in a fixed order, so index 0 to 4 maps to this week, last week, this
     * month, last month and a custom range. The else branch is never reached for a size of 5.
     */
    fun getParamSearchDate(context: Context): Array<String> {
        return  Array(5) {i ->
            when(i) {
                0 -> context.getString(R.string.this_week)
                1 -> context.getString(R.string.last_week)
                2 -> context.getString(R.string.this_month)
                3 -> context.getString(R.string.last_Month)
                4 -> context.getString(R.string.select_date_range)
                else -> ""
            }
        }
    }

    fun clearData() {

        // Water quality rows are deleted before the parameters they were copied from.
        _session.waterQualityDao.deleteAll()
        _session.parameterDao.deleteAll()
    }
}
