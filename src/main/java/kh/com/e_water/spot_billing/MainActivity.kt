/*
 * Main screen of the app: it holds the navigation drawer, the home buttons and one content
 * container where each feature screen is shown as a fragment. Drawer items go through
 * onNavigationItemSelected and home buttons go through onClick. Both call the same show* methods,
 * which build a fragment and pass it to replaceFragment. replaceFragment either returns to an
 * existing back stack entry tagged with that fragment's class name or replaces the container and
 * pushes a new entry. A back stack listener then calls updateTitleDrawer so the toolbar title and
 * the checked drawer item follow whatever fragment is in the container. The stored locale is
 * applied in onCreate before the layout is inflated, and pressing back on an empty back stack asks
 * before closing.
 */
package kh.com.e_water.spot_billing

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import com.readystatesoftware.systembartint.SystemBarTintManager
import java.util.Locale
import kh.com.e_water.spot_billing.auto_read.AutoReadAreaFragment
import kh.com.e_water.spot_billing.auto_read.AutoReadCustomerFragment
import kh.com.e_water.spot_billing.auto_read.AutoReadRoadFragment
import kh.com.e_water.spot_billing.logics.WaterQualityLogic
import kh.com.e_water.spot_billing.rest.RestActivateFragment
import kh.com.e_water.spot_billing.rest.RestDownloadFragment
import kh.com.e_water.spot_billing.rest.RestUploadSummaryFragment
import kh.com.e_water.spot_billing.rest.RestUploadUnBlockSummaryFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener {

    // Order matters here: the locale is applied before setContentView so the inflated layout picks
    // up the chosen language. The toolbar is set as the action bar before the drawer toggle and
    // the title updates use it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("Main", "Create")

        // If this ran after setContentView, the first screen's texts would be resolved in the
        // system language instead of the stored one.
        loadLanguage()

        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // Only runs on API 19 and 20. The status bar is made translucent and tinted with a
        // drawable; newer and older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            statusbar.setVisibility(View.VISIBLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val tintManager = SystemBarTintManager(this)
            tintManager.setStatusBarTintEnabled(true)
            tintManager.setNavigationBarTintEnabled(false)
            tintManager.setStatusBarTintDrawable(ContextCompat.getDrawable(this, R.drawable.kitkat_status_bar))
        }

        //Request peremission for Android from 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            // From API 23 all five runtime permissions are requested in one prompt with request
            // code 200. The call does not block, and the activity goes on whether or not they are
            // granted; contactSupportPhone checks CALL_PHONE again on its own before dialing.
            requestPermissions(arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE),
                200)


        // The toggle ties the toolbar's drawer icon to drawer_layout. syncState after registering
        // the listener makes the icon match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer_layout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        nav_view.setNavigationItemSelectedListener(this)

        // Fires after every back stack change, including pops from the back key, from nav_about
        // and from replaceFragment. It reads the fragment now in content_main so the title and
        // checked drawer item always describe the visible screen.
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.findFragmentById(R.id.content_main)
            updateTitleDrawer(fragment)
        }

        // Every home button and both support phone texts route to this activity's onClick.
        btnBillCollection.setOnClickListener(this)
        btnWaterQuality.setOnClickListener(this)
        btnAutoReading.setOnClickListener(this)
        btnReport.setOnClickListener(this)
        btnDownload.setOnClickListener(this)
        btnFacebook.setOnClickListener(this)
        btnYoutube.setOnClickListener(this)
        btnWebsite.setOnClickListener(this)
        txtSupportPhone1.setOnClickListener(this)
        txtSupportPhone2.setOnClickListener(this)

        //Add version name
        try {
            // If the package lookup fails, the version text is left blank instead of showing a
            // partial label.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            txtVersion.text= "Version:$version"
        } catch (e: PackageManager.NameNotFoundException) {
            txtVersion.text = ""
        }

        // Screen density, layout bits and size in dp are logged to help match layouts to devices.
        Log.d("Main", resources.configuration.densityDpi.toString())
        Log.d("Main", resources.configuration.screenLayout.toString())
        Log.d("Main", resources.configuration.screenWidthDp.toString())
        Log.d("Main", resources.configuration.screenHeightDp.toString())

        Utils.checkLocationServiceEnabled(this)
    }

    // Dispatches by view id. The feature buttons reuse the same show* methods as the drawer, so
    // both entry points reach the same screen through replaceFragment.
    override fun onClick(v: View) {
        when(v.id){

            R.id.btnBillCollection -> {
                showBillCollection()
            }

            R.id.btnWaterQuality -> {
                showWaterQuality()
            }

            R.id.btnAutoReading -> {
                showAutoReading()
            }

            R.id.btnDownload -> {
                showDownload()
            }

            R.id.btnReport -> {
                showReport()
            }

            R.id.btnFacebook -> {
                // If the Facebook app is installed, getPackageInfo succeeds and the page opens
                // through the app's URI. Any exception, including NameNotFoundException, falls
                // back to opening the web page.
                val facebookIntent = try {
                    packageManager.getPackageInfo("com.facebook.katana", 0)
                    Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"))
                } catch (e: Exception) {
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplewaterpage"))
                }

                startActivity(facebookIntent)
            }

            R.id.btnYoutube -> {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/channel/UCexamplechannel000000000")))
            }

            R.id.btnWebsite -> {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.water-utility.example")))
            }

            // The number dialed is whatever the TextView currently displays, so changing the
            // layout text changes the number called.
            R.id.txtSupportPhone1 -> {
                val phone = findViewById<TextView>(R.id.txtSupportPhone1)
                contactSupportPhone(phone.text.toString())
            }

            R.id.txtSupportPhone2 -> {
                val phone = findViewById<TextView>(R.id.txtSupportPhone2)
                contactSupportPhone(phone.text.toString())
            }
        }
    }

    // Dials directly with ACTION_CALL on a tel: URI. On API 24 and up, if CALL_PHONE is not
    // granted, it only requests the permission with code 1 and returns without calling, so the
    // user has to tap again after granting. Below API 24 the call starts at once.
    private fun contactSupportPhone(phone: String){

        // Load permission Phone Call
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = Uri.parse("tel:" + phone)
        // Flow for Nougat up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.CALL_PHONE), 1)
            } else {
                startActivity(callIntent)
            }
        } else startActivity(callIntent)
    }

    // An empty back stack means the home screen is showing, so back asks whether to exit instead
    // of finishing right away. Otherwise an open drawer is closed first. Failing that, the default
    // handler pops the top fragment, which fires the back stack listener and updates the title.
    override fun onBackPressed() {

        val fm = supportFragmentManager
        if (fm.backStackEntryCount == 0) {
            exit()
        } else {
            if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
                drawer_layout.closeDrawer(GravityCompat.START)
            } else {
                super.onBackPressed()
            }
        }

    }

    // Builds the exit confirmation. Agree finishes the activity and disagree only closes the
    // dialog. The key listener repeats this for hardware keys: F2 on key down finishes and F1 on
    // key down dismisses. It returns false, so the dialog still handles every key in its normal
    // way.
    private fun exit(){
        val alertDialogBuilder = AlertDialog.Builder(this)

        alertDialogBuilder.setTitle(getString(R.string.app_name))
        alertDialogBuilder.setMessage(getString(R.string.are_you_exit))
        alertDialogBuilder.setNegativeButton(getString(R.string.disagree)){ dialog, _ -> dialog.dismiss() }
        alertDialogBuilder.setPositiveButton(getString(R.string.agree)){ _, _ -> finish() }

        alertDialogBuilder.setOnKeyListener({ dialog, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_F2) {
                finish()
            }else if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_F1) {

                dialog.dismiss()
            }
            false
        })

        alertDialogBuilder.create()
        alertDialogBuilder.show()
    }

    // Reads the language code from default preferences and falls back to "km" both when the key is
    // absent and when getString returns null. It then switches the activity's resources to that
    // locale. Each call also overwrites the invoice template preference with "1", discarding any
    // value stored earlier.
    private fun loadLanguage(){
        val sharedPref : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val localCode: String = sharedPref.getString(getString(R.string.pref_language), "km") ?: "km"

        val locale = Locale(localCode)

        val config = Configuration()
        config.locale = locale
        resources.updateConfiguration(config, resources.displayMetrics)

        val preferenceSetting = PreferenceManager.getDefaultSharedPreferences(this)
        val sharedPreferencesEditor = sharedPref.edit()
        sharedPreferencesEditor.putString(getString(R.string.pref_invoice_template), "1")
        sharedPreferencesEditor.apply()
    }

    // Settings is consumed with no action and rotate flips orientation. Filter returns false so
    // the click continues on to the fragments' own onOptionsItemSelected handlers.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            R.id.action_settings -> true
            R.id.actionRotate -> toggleReversePortrait()
            R.id.actionFilter -> false
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    // Portrait switches to reverse portrait, and any other value switches to portrait. A fresh
    // activity usually starts with an unspecified orientation, so the first tap gives portrait and
    // the second gives reverse portrait.
    private fun toggleReversePortrait(): Boolean {

        requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return true
    }

    // Matches the fragment's class name against each known screen. A null fragment, seen when the
    // back stack is empty, falls to the else branch, which shows the app name and checks nav_about
    // as the home state. supportActionBar is non-null because onCreate sets the toolbar before the
    // listener can fire.
    private fun updateTitleDrawer(fragment: Fragment?){
        val fragmentName = fragment?.javaClass?.name
        when (fragmentName){

            BillCollectionFragment::class.java.name -> {
                supportActionBar!!.title = getString(R.string.bill_collection)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_bill)
                item.isChecked = true
            }

            BlockUnblockCustomerFragment::class.java.name-> {
                supportActionBar!!.title = getString(R.string.customer_block_unblock)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_block_unblock)
                item.isChecked = true
            }

            WaterQualityFragment::class.java.name -> {
                supportActionBar!!.title = getString(R.string.water_quality)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_water_quality)
                item.isChecked = true
            }

            // The water quality entry, list and chart screens all share one title and one checked
            // drawer item.
            WaterQualityListFragment2::class.java.name -> {
                supportActionBar!!.title = getString(R.string.water_quality)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_water_quality)
                item.isChecked = true
            }

            WaterQualityChartFragment2::class.java.name -> {
                supportActionBar!!.title = getString(R.string.water_quality)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_water_quality)
                item.isChecked = true
            }

            RestUploadSummaryFragment::class.java.name -> {
                supportActionBar!!.title = getString(R.string.report_usage)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_report)
                item.isChecked = true
            }

            RestUploadUnBlockSummaryFragment::class.java.name -> {
                supportActionBar!!.title = getString(R.string.report_unblock)
                nav_view.menu.findItem(R.id.nav_report_unblock).isChecked = true
            }

            ReportCollectedFragment::class.java.name -> {
                supportActionBar!!.title = getString(R.string.send_usage_to_bank)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_send_usage_to_bank)
                item.isChecked = true
            }

            MapsCollected::class.java.name -> {
                supportActionBar?.title = getString(R.string.maps)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_maps)
                item.isChecked = true
            }

            RestDownloadFragment::class.java.name-> {
                supportActionBar!!.title = getString(R.string.download)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_download)
                item.isChecked = true
            }

            // The auto read area, road and customer screens and AutoReadingFragment all map to the
            // auto reading item, so the drawer stays on it while the user moves between them.
            AutoReadingFragment::class.java.name, AutoReadAreaFragment::class.java.name,
            AutoReadRoadFragment::class.java.name, AutoReadCustomerFragment::class.java.name -> {
                supportActionBar!!.title = getString(R.string.auto_reading)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_auto_reading)
                item.isChecked = true
            }

            SettingFragment::class.java.name -> {
                supportActionBar!!.title = getString(R.string.setting)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_setting)
                item.isChecked = true
            }

            // Shows its own title but checks the download item, so the drawer highlights download
            // while this screen is visible.
            RestActivateFragment::class.java.name -> {
                supportActionBar!!.title = getString(R.string.activate_device_database)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_download)
                item.isChecked = true
            }

            else -> {
                supportActionBar!!.title = getString(R.string.app_name)
                val item: MenuItem = nav_view.menu.findItem(R.id.nav_about)
                item.isChecked = true
            }
        }

    }

    // Re-applies the language through Utils before opening the next screen. It always closes the
    // drawer and returns true so the tapped item is shown as selected.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        Utils.loadLanguage(this)
        when (item.itemId) {

            R.id.nav_bill -> {
                showBillCollection()
            }

            R.id.nav_block_unblock -> {
                showBlockUnblock()
            }

            R.id.nav_auto_reading -> {
                showAutoReading()
            }

            R.id.nav_water_quality -> {
                showWaterQuality()
            }

            R.id.nav_report -> {
                showReport()
            }

            R.id.nav_send_usage_to_bank -> {
                showSendUsageToBank()
            }

            R.id.nav_report_unblock -> {
                showReportUnBlock()
            }

            R.id.nav_maps -> {
                showMapCollected()
            }

            R.id.nav_download -> {
                showDownload()
            }

            R.id.nav_setting -> {
                showSetting()
            }

            R.id.nav_exit -> {
                exit()
            }

            R.id.nav_about -> {
                // A null name with the inclusive flag pops every back stack entry and returns to
                // the home screen. The listener then sets the app name and checks nav_about.
                supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }

        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    private fun showMapCollected(){
        val fragment = MapsCollected.newInstance()
        val title = getString(R.string.maps)
        replaceFragment(fragment, title)
    }

    // Auto reading always opens at the area step.
    private fun showAutoReading(){
        val fragment = AutoReadAreaFragment.newInstance()
        val title = getString(R.string.auto_reading)
        replaceFragment(fragment, title)
    }

    private fun showDownload(){
        val fragment = RestDownloadFragment.newInstance()
        val title = getString(R.string.download)
        replaceFragment(fragment, title)
    }

    private fun showReport(){
        val fragment = RestUploadSummaryFragment.newInstance()
        val title = getString(R.string.report_usage)
        replaceFragment(fragment, title)
    }

    private fun showSendUsageToBank(){
        val fragment = ReportCollectedFragment.newInstance(SendDataStatus.ALL, SendDataStatus.PENDING)
        val title = getString(R.string.send_usage_to_bank)
        replaceFragment(fragment, title)
    }

    private fun showReportUnBlock(){
        val fragment = RestUploadUnBlockSummaryFragment.newInstance()
        val title = getString(R.string.report_unblock)
        replaceFragment(fragment, title)
    }

    private fun showBillCollection(){
        val fragment = BillCollectionFragment.newInstance()
        val title = getString(R.string.bill_collection)
        replaceFragment(fragment, title)
    }

    private fun showBlockUnblock(){
        val fragment = BlockUnblockCustomerFragment.newInstance(getString(R.string.area), 3)
        val title = getString(R.string.customer_block_unblock)
        replaceFragment(fragment, title)
    }

    // Opens water quality only when two checks pass. First, a missing or empty database key shows
    // a prompt whose OK opens the download screen. Second, without a connected network an error
    // dialog is shown and no screen changes. Only when both pass does it start the MediaParameter
    // work and show the list.
    private fun showWaterQuality(){

        val context = this
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val dbKey: String? = prefs.getString(context.getString(R.string.pref_db_key), "")

        // Without a database key, ask the user to download data first
        if (dbKey == null || dbKey.isEmpty()) {
            downloadDataMessage()
            return
        }

        if (isNetworkConnected()) {

            // Started before the list fragment is shown; this method doesn't wait for it to finish
            // before replacing the fragment.
            WaterQualityLogic.MediaParameter(this).execute()

            val fragment = WaterQualityListFragment2.newInstance(1)
            val title = getString(R.string.water_quality)
            replaceFragment(fragment, title)

        } else {
            val msg: String = getString(R.string.no_internet_message)
            showErrorDialog(msg)
        }
    }

    // Returns false when there is no active network; otherwise it returns whether that network is
    // currently connected.
    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (cm.activeNetworkInfo != null) cm.activeNetworkInfo!!.isConnected else false
    }

    // OK has an empty handler because a dialog button closes the dialog by default. The icon is
    // set on the created dialog before it is shown.
    private fun showErrorDialog(message: String){
        val context = this
        val alertDialogBuilder = AlertDialog.Builder(context)

        alertDialogBuilder.setTitle(R.string.error)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton(context.getString(R.string.ok)) { _, _ -> }

        val dialog = alertDialogBuilder.create()
        dialog.setIcon(R.drawable.ic_warning_yellow)
        dialog.show()
    }

    // Shown when no database key is stored. OK goes straight to the download screen and Cancel
    // only closes the prompt.
    private fun downloadDataMessage(){
        val currentContext = this
        val alertDialogBuilder = AlertDialog.Builder(currentContext)

        alertDialogBuilder.setTitle(R.string.warning)
        alertDialogBuilder.setMessage(getString(R.string.download_data_message))
        alertDialogBuilder.setPositiveButton(currentContext.getString(R.string.ok)) { _, _ -> showDownload() }
        alertDialogBuilder.setNegativeButton(currentContext.getString(R.string.cancel)) { _, _ -> }

        val dialog = alertDialogBuilder.create()
        dialog.setIcon(R.drawable.ic_information)
        dialog.show()
    }

    private fun showSetting(){
        val fragment = SettingFragment.newInstance()
        val title = getString(R.string.setting)
        replaceFragment(fragment, title)
    }

    // Uses the fragment's class name as both tag and back stack name. popBackStackImmediate with
    // flags 0 pops only the entries above the named one and keeps it, returning true if anything
    // was popped. Example: with stack [Download, BillCollection, Report], showing BillCollection
    // pops Report, returns true and skips the replace, and the new instance is never used. If
    // BillCollection is already on top, nothing pops, but findFragmentByTag finds it, so nothing
    // is added either.
    private fun replaceFragment(fragment: Fragment, title: String){
        val tag = fragment.javaClass.name

        val fm = supportFragmentManager
        val isPopBackStackImmediate = supportFragmentManager.popBackStackImmediate(tag, 0)
        val ft = fm.beginTransaction()

        // A new entry is pushed only when the screen is neither restored from the stack nor
        // already present. This stops one screen type from piling up in the back stack.
        if (!isPopBackStackImmediate && fm.findFragmentByTag(tag) == null) {
            ft.replace(R.id.content_main, fragment, tag)
            ft.addToBackStack(tag)
        }
        // Committed even when empty, which is harmless.
        ft.commit()
        // Set here as well because the listener fires only when the back stack changes. Reopening
        // the current screen changes nothing, so the title would not be refreshed otherwise.
        supportActionBar!!.title = title
    }

}
