/*
 * Shows the areas from ReportLogic for the block/unblock status as a single-choice list, with the
 * area passed to newInstance already checked. A tap sends the chosen name to the target fragment
 * and closes the dialog.
 */
package kh.com.e_water.spot_billing

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import kh.com.e_water.spot_billing.logics.ReportLogic

/** Lists the block/unblock areas, marks the current one and hands the picked one back as "area". */
class SelectAreaFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val areas = ReportLogic(App.instance.session!!).getArea(BlockUnblockCustomerFragment.STATUS).toTypedArray()
        // indexOf gives -1 when the passed area is not in the list, and then no item is checked.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.area)
            .setSingleChoiceItems(areas, areas.indexOf(arguments?.getString(AREA))) { _, which ->
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtra(AREA, areas[which]))
                dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val AREA = "area"
        fun newInstance(area: String) = SelectAreaFragment().apply { arguments = Bundle().apply { putString(AREA, area) } }
    }
}
