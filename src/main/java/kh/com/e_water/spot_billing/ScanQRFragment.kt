/*
 * Shows a dialog with a text field and a QR button. OK passes the typed text on, while QR starts
 * the camera. The returned photo is decoded as a QR code; if that succeeds the text is passed on
 * and the dialog closes, otherwise the field shows an error. Both paths end in deliver, which
 * calls the target fragment's onActivityResult with its target request code.
 */
package kh.com.e_water.spot_billing

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads a database access key from a QR code photographed with the camera (or typed) and hands it
 * back to the target fragment as the "SCAN_QR" extra.
 */
class ScanQRFragment : DialogFragment() {
    private lateinit var txtKey: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        txtKey = EditText(requireContext())
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.activate_device_database)
            .setView(txtKey)
            .setPositiveButton(R.string.ok) { _, _ -> deliver(txtKey.text.toString()) }
            .setNeutralButton("QR", null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        // The scan button keeps the dialog open until the photo comes back.
        dialog.setOnShowListener {
            // The listener is attached on show because getButton only finds the button once the
            // dialog is shown. A listener set here replaces the default one that would close the
            // dialog.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE)
            }
        }
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without an output location, the camera returns only a small thumbnail under "data".
        val photo = data?.extras?.get("data") as? Bitmap
        // A cancelled capture, another request code or a missing photo does nothing.
        if (requestCode != CAPTURE || resultCode != Activity.RESULT_OK || photo == null) return
        val key = decode(photo)
        if (key != null) {
            deliver(key)
            dismiss()
        } else txtKey.error = getString(R.string.read_failed)
    }

    private fun deliver(key: String) {
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtra("SCAN_QR", key))
    }

    companion object {
        private const val CAPTURE = 1
        fun newInstance() = ScanQRFragment()

        fun decode(bitmap: Bitmap): String? {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
            // Any ZXing failure, such as no code being found, gives null.
            return try { QRCodeReader().decode(image).text } catch (e: Exception) { null }
        }
    }
}
