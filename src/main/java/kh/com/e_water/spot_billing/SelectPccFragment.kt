/*
 * Shows the parameter names from WaterQualityLogic as a plain list. A tap sends the chosen name to
 * the target fragment under the extra key given to newInstance, and the list dialog then closes
 * itself.
 */
package kh.com.e_water.spot_billing

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import kh.com.e_water.spot_billing.logics.WaterQualityLogic

/** Lists the active parameters and hands the picked name back under the extra key it was given. */
class SelectPccFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // session!! throws if the app has no session.
        val names = WaterQualityLogic(App.instance.session!!).getAllParamListName(false).toTypedArray()
        val key = arguments?.getString(KEY) ?: ""
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.water_quality)
            .setItems(names) { _, which ->
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtra(key, names[which]))
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val KEY = "key"
        /**
         * The pccName argument is not a preselection: it becomes the extra key of the result.
         */
        fun newInstance(pccName: String) = SelectPccFragment().apply { arguments = Bundle().apply { putString(KEY, pccName) } }
    }
}
