package kh.com.e_water.spot_billing

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command: launches the real App and MainActivity through the launcher intent, then performs the
 * actions given in -Dactions, separated by ';':
 *   tap:ID  type:ID=TEXT  enter:ID  drawer:ITEM_ID  menu:ITEM_ID  back  dialog:positive|negative|neutral  wait
 * After each it saves a screenshot under target/screens and prints the screen's visible texts.
 * -Dsync.url and -Dmedia.url point the app at the servers' replacements.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    private lateinit var activity: AppCompatActivity
    private val shots = File("target/screens").apply { mkdirs() }

    @Test
    fun run() {
        TestSupport.pointAt(System.getProperty("sync.url"), System.getProperty("media.url"))
        // The device's part: an Android id to activate with.
        val resolver = App.instance.contentResolver
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID).isNullOrEmpty())
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(App.instance, MainActivity::class.java.name)
        activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        report(0, "start")
        val actions = System.getProperty("actions", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        actions.forEachIndexed { i, action ->
            perform(action)
            report(i + 1, action)
        }
    }

    private fun id(name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

    // The screen in content_main first: the home screen beneath it has ids of its own.
    private fun view(name: String): View = (topDialog()?.findViewById<View>(id(name))
        ?: activity.findViewById<View>(R.id.content_main).findViewById(id(name)) ?: activity.findViewById(id(name)))
        ?: throw IllegalArgumentException("no view $name on screen")

    private fun topDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun perform(action: String) {
        val verb = action.substringBefore(':')
        val arg = action.substringAfter(':', "")
        when (verb) {
            "tap" -> view(arg).performClick()
            "type" -> (view(arg.substringBefore('=')) as EditText).setText(arg.substringAfter('='))
            "enter" -> (view(arg) as TextView).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
            "drawer" -> {
                activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
                activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id(arg), 0)
            }
            "menu" -> activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(id(arg)))
            "back" -> topDialog()?.onBackPressed() ?: activity.onBackPressed()
            "dialog" -> (topDialog() as? android.app.AlertDialog)?.getButton(
                when (arg) { "negative" -> -2; "neutral" -> -3; else -> -1 })?.performClick()
                ?: (topDialog() as? androidx.appcompat.app.AlertDialog)?.getButton(
                    when (arg) { "negative" -> -2; "neutral" -> -3; else -> -1 })?.performClick()
            "wait" -> {}
            else -> throw IllegalArgumentException("unknown action $action")
        }
        TestSupport.settle(3000)
    }

    private fun report(step: Int, action: String) {
        val root = topDialog()?.window?.decorView ?: activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(shots, "%02d-%s.png".format(step, action.replace(Regex("[^A-Za-z0-9_=-]"), "_")))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        collect(activity.window.decorView, texts)
        topDialog()?.window?.decorView?.let { collect(it, texts) }
        println("== $step $action [${activity.supportActionBar?.title}] -> ${file.path}")
        texts.forEach { println("   $it") }
    }

    private fun collect(v: View, out: MutableList<String>) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v !is ViewGroup) return
        // A screen in content_main covers the home screen drawn beneath it.
        val children = (0 until v.childCount).map { v.getChildAt(it) }
        val top = children.indexOfFirst { it.id == R.id.content_main && (it as ViewGroup).childCount > 0 }
        children.drop(maxOf(top, 0)).forEach { collect(it, out) }
    }
}
