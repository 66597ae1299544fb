package kh.com.e_water.spot_billing

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import kh.com.e_water.spot_billing.auto_read.LoraCable
import kh.com.e_water.stubs.device.LoraCollector
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command: launches the real App and MainActivity through the launcher intent, then performs the
 * actions given in -Dactions, separated by ';':
 *   tap:ID  type:ID=TEXT  enter:ID  row:ID=N  choose:N  drawer[:ITEM_ID]  menu:ITEM_ID  back
 *   dialog:positive|negative|neutral  camera:TEXT  wait[:SECONDS]  marker:N  map
 * After each it saves a screenshot under target/screens and prints the screen's visible texts. It does the user's
 * part (allows what the app asks for, goes on in the app's other activities) and the devices' part (Play services'
 * map, whose markers, route and camera it prints while the map shows, and their location services):
 * -Dprinter=ADDRESS,... pairs Bluetooth printers, -Dlora=METER=READING/BATTERY,... plugs in the LoRa collector,
 * -Dgps=LAT,LON gives the device a GPS position.
 * -Dsync.url and -Dmedia.url point the app at the servers' replacements.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [LoraCable::class, MapServices::class, LocationServicesOnDevice::class, LocationServicesOnDevice.Availability::class,
    LocationServicesOnDevice.Clients::class])
class AppRunner {
    /** The app's activities, the shown one last, each with the intent that started it. */
    private val stack = mutableListOf<Pair<ActivityController<out Activity>, Intent>>()
    private val activity: Activity get() = stack.last().first.get()
    private val shots = File("target/screens").apply { mkdirs() }
    /** What each paired printer received on its Bluetooth socket. */
    private val printers = linkedMapOf<String, ByteArrayOutputStream>()
    /** The text of the QR code that the camera photographs next. */
    private var photo: String? = null
    private var answered: Any? = null

    @Test
    fun run() {
        TestSupport.pointAt(System.getProperty("sync.url"), System.getProperty("media.url"))
        // The device's part: each run is a new install on a new device (its own Android id to activate with), with
        // the paired printers and the LoRa collector.
        Settings.Secure.putString(App.instance.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-" + UUID.randomUUID().toString().take(8))
        System.getProperty("printer", "").split(',').filter { it.isNotBlank() }.forEach { printers[it.trim()] = TestSupport.pairPrinter(it.trim()) }
        System.getProperty("lora", "").split(',').filter { it.isNotBlank() }.forEach { reading ->
            if (LoraCollector.readings.isEmpty()) LoraCable.plugIn()
            val (meter, value) = reading.trim().split('=')
            LoraCollector.readings[meter.padStart(8, '0').takeLast(8)] = value.substringBefore('/').toDouble() to value.substringAfter('/').toDouble()
        }
        System.getProperty("gps")?.split(',')?.let { (latitude, longitude) -> TestSupport.placeDevice(latitude.trim().toDouble(), longitude.trim().toDouble()) }
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(App.instance, MainActivity::class.java.name)
        stack += Robolectric.buildActivity(MainActivity::class.java, launch).setup() to launch
        println("== 0 start")
        settle()
        report(0, "start")
        val actions = System.getProperty("actions", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        actions.forEachIndexed { i, action ->
            println("== ${i + 1} $action")
            perform(action)
            settle()
            report(i + 1, action)
        }
        printers.forEach { (address, received) ->
            val bytes = synchronized(received) { received.toByteArray() }
            val file = File(shots, "printer-${address.replace(':', '_')}.bin").apply { writeBytes(bytes) }
            println("== printer $address received ${bytes.size} bytes -> ${file.path}")
            println("   " + bytes.take(48).joinToString(" ") { "%02X".format(it) })
        }
    }

    private fun id(name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

    /** The shown activity's dialogs that are showing, the top one last. */
    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing && owner(it) in listOf(null, activity) }

    private fun owner(dialog: Dialog): Activity? {
        var context = dialog.context
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        return context as? Activity
    }

    // The top dialog first, then the screen in content_main: the home screen beneath it has ids of its own.
    private fun view(name: String): View = dialogs().reversed().firstNotNullOfOrNull { it.findViewById<View>(id(name)) }
        ?: activity.findViewById<View>(R.id.content_main)?.findViewById(id(name)) ?: activity.findViewById(id(name))
        ?: throw IllegalArgumentException("no view $name on screen")

    private fun perform(action: String) {
        val verb = action.substringBefore(':')
        val arg = action.substringAfter(':', "")
        when (verb) {
            "tap" -> view(arg).performClick()
            "type" -> (view(arg.substringBefore('=')) as EditText).setText(arg.substringAfter('='))
            // The keyboard's action key: the field's own action, done when it names none.
            "enter" -> (view(arg) as TextView).let { it.onEditorAction((it.imeOptions and EditorInfo.IME_MASK_ACTION).takeIf { a -> a > EditorInfo.IME_ACTION_NONE } ?: EditorInfo.IME_ACTION_DONE) }
            "row" -> row(view(arg.substringBefore('=')), arg.substringAfter('=').toInt())
            "choose" -> row(dialogs().last().let { (it as? android.app.AlertDialog)?.listView ?: (it as androidx.appcompat.app.AlertDialog).listView }, arg.toInt())
            "drawer" -> {
                activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
                if (arg.isNotEmpty()) activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id(arg), 0)
            }
            "menu" -> shadowOf(activity).clickMenuItem(id(arg))
            "back" -> dialogs().lastOrNull()?.onBackPressed() ?: activity.onBackPressed()
            "dialog" -> {
                val which = when (arg) { "negative" -> -2; "neutral" -> -3; else -> -1 }
                dialogs().last().let { (it as? android.app.AlertDialog)?.getButton(which) ?: (it as androidx.appcompat.app.AlertDialog).getButton(which) }.performClick()
            }
            "camera" -> photo = arg
            "wait" -> TestSupport.settle(1000L * (arg.toLongOrNull() ?: 5))
            "marker" -> map()!!.clickMarker(arg.toInt())
            "map" -> map()!!.clickMap()
            else -> throw IllegalArgumentException("unknown action $action")
        }
    }

    private fun map() = (activity as? AppCompatActivity)?.let { MapServices.shown(it.supportFragmentManager) }

    /** Taps row n of a RecyclerView or ListView. */
    private fun row(list: View, n: Int) {
        when (list) {
            is RecyclerView -> {
                require(n < list.adapter!!.itemCount) { "the list has ${list.adapter!!.itemCount} rows" }
                list.scrollToPosition(n)
                TestSupport.settle(0)
                (list.findViewHolderForAdapterPosition(n)?.itemView ?: list.row(n)).performClick()
            }
            is ListView -> list.performItemClick(list.adapter.getView(n, null, list), n, list.adapter.getItemId(n))
            else -> throw IllegalArgumentException("${list.javaClass.simpleName} is not a list")
        }
    }

    /** Lets the app run, and does the user's part: allows what it asks for, follows it into its other activities. */
    private fun settle() {
        TestSupport.settle(1000)
        val bound = System.currentTimeMillis() + 60_000
        while (allow() || started() || finished() || (busy() && System.currentTimeMillis() < bound)) TestSupport.settle(1000)
    }

    /** The app's progress dialog shows: a user waits for it to close. */
    @Suppress("DEPRECATION")
    private fun busy() = (activity.fragmentManager.findFragmentByTag(ProgressDialogFragment::class.java.name) as? android.app.DialogFragment)?.dialog?.isShowing == true

    private fun allow(): Boolean {
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        if (request === answered) return false
        answered = request
        shadowOf(App.instance).grantPermissions(*request.requestedPermissions)
        println("-- allowed ${request.requestedPermissions.joinToString()}")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return true
    }

    /** An activity of the app is shown; an intent for another app is printed (the camera photographs the QR code). */
    private fun started(): Boolean {
        val started = shadowOf(activity).nextStartedActivityForResult ?: return false
        shadowOf(activity).nextStartedActivity
        val intent = started.intent
        // The system's permission dialog: allow() answers it.
        if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") return true
        val component = intent.component
        if (component?.packageName == App.instance.packageName) {
            println("-- started ${component.shortClassName}")
            stack.last().first.pause().stop()
            @Suppress("UNCHECKED_CAST")
            stack += Robolectric.buildActivity(Class.forName(component.className) as Class<Activity>, intent).setup() to intent
        } else {
            println("-- intent ${describe(intent)}")
            val text = photo
            if (intent.action == MediaStore.ACTION_IMAGE_CAPTURE && text != null) {
                photo = null
                val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
                val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
                for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
                println("-- camera: a photo of a QR code holding $text")
                shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra("data", bitmap))
            }
        }
        return true
    }

    /** A finished activity of the app hands its result back to the one beneath it. */
    private fun finished(): Boolean {
        if (stack.size < 2 || !activity.isFinishing) return false
        val (controller, intent) = stack.removeAt(stack.size - 1)
        val result = shadowOf(controller.get())
        println("-- ${controller.get().javaClass.simpleName} finished with result ${result.resultCode}")
        controller.pause().stop().destroy()
        stack.last().first.restart()
        shadowOf(activity).receiveResult(intent, result.resultCode, result.resultIntent)
        stack.last().first.resume()
        return true
    }

    private fun describe(intent: Intent): String {
        val extras = intent.extras?.let { bundle ->
            bundle.keySet().sorted().joinToString(", ", " {", "}") { key ->
                @Suppress("DEPRECATION")
                when (val value = bundle.get(key)) {
                    is Intent -> "$key=[${describe(value)}]"
                    is Uri -> "$key=$value ${file(value)}"
                    else -> "$key=$value"
                }
            }
        } ?: ""
        return listOfNotNull(intent.action, intent.dataString, intent.type).joinToString(" ") + extras
    }

    /** The name and size of a shared file. */
    private fun file(uri: Uri): String = try {
        val resolver = App.instance.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null }
        val size = resolver.openInputStream(uri)!!.use { it.readBytes().size }
        "(file ${name ?: uri.lastPathSegment}, $size bytes)"
    } catch (e: Exception) {
        "(unreadable: $e)"
    }

    private fun report(step: Int, action: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val texts = mutableListOf<String>()
        collect(root, texts)
        dialogs().forEach { dialog ->
            val decor = dialog.window!!.decorView
            val attributes = dialog.window!!.attributes
            if (attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((attributes.dimAmount * 255).toInt(), 0, 0, 0))
            val top = if (attributes.gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) bitmap.height - decor.height else (bitmap.height - decor.height) / 2
            canvas.save()
            canvas.translate((bitmap.width - decor.width) / 2f, top.toFloat())
            decor.draw(canvas)
            canvas.restore()
            collect(decor, texts)
        }
        val file = File(shots, "%02d-%s.png".format(step, action.replace(Regex("[^A-Za-z0-9_=-]"), "_")))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   [${(activity as? AppCompatActivity)?.supportActionBar?.title ?: activity.title}] -> ${file.path}")
        texts.forEach { println("   $it") }
        map()?.let { map ->
            map.markers.forEachIndexed { n, mark ->
                println("   map marker $n: ${mark.title} (${mark.position.latitude}, ${mark.position.longitude}) ${(mark.icon as? Int)?.let(activity.resources::getResourceEntryName) ?: ""}${if (mark.visible) "" else " (hidden)"}")
                if (mark.infoWindowShown) map.infoWindow(mark)?.let { view -> mutableListOf<String>().also { collect(view, it, attached = false) } }
                    ?.flatMap { it.lines() }?.forEach { println("     info window: ${it.trim()}") }
            }
            map.polylines.forEach { line -> println("   map route: " + line.points.joinToString(" -> ") { "(${it.latitude}, ${it.longitude})" }) }
            println("   map camera: (${map.camera.target.latitude}, ${map.camera.target.longitude}) zoom ${map.camera.zoom}")
        }
    }

    /** An info window's view is not in a window: its views' own visibility counts. */
    private fun collect(v: View, out: MutableList<String>, attached: Boolean = true) {
        if (if (attached) !v.isShown else v.visibility != View.VISIBLE) return
        // A check box or switch shows its state.
        if (v is CompoundButton) out.add((if (v.isChecked) "[x] " else "[ ] ") + v.text)
        else if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        // A button of the app that shows a picture: what it says to a screen reader.
        else if (v is ImageView && v.id != View.NO_ID && !v.contentDescription.isNullOrBlank()) out.add("<${v.contentDescription}>")
        if (v !is ViewGroup) return
        // A screen in content_main covers the home screen drawn beneath it.
        val children = (0 until v.childCount).map { v.getChildAt(it) }
        val top = children.indexOfFirst { it.id == R.id.content_main && (it as ViewGroup).childCount > 0 }
        children.drop(maxOf(top, 0)).forEach { collect(it, out, attached) }
    }
}
