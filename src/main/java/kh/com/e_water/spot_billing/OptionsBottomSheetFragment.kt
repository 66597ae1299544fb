/*
 * Presents a bottom sheet with three share choices and reports which one was tapped. Each choice
 * first dismisses the sheet. Then, if a listener was supplied through setListener, it passes that
 * listener a fixed key string: "CSV_ALL_PARAM", "CSV" or "Image". The listener is dropped in
 * onDetach, so a caller must set it again after the fragment reattaches to keep receiving choices.
 */
package kh.com.e_water.spot_billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class OptionsBottomSheetFragment : BottomSheetDialogFragment() {
    private var mListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(item: String)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    /**
     * Function to set up views
     */
    private fun setUpViews() {
        // The view!! calls rely on this running from onViewCreated, after onCreateView has
        // returned the inflated layout.
        view!!.findViewById<AppCompatTextView>(R.id.txtShareCSVAllParam)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // dismissAllowingStateLoss lets the tap close the sheet even if the host's
                    // state has already been saved. The listener is notified only after the
                    // dismiss call.
                    dismissAllowingStateLoss()
                    if (mListener != null) {
                        mListener!!.onItemClick("CSV_ALL_PARAM")
                    }
                }
            })
        view!!.findViewById<AppCompatTextView>(R.id.txtShareCSV).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                dismissAllowingStateLoss()
                if (mListener != null) {
                    mListener!!.onItemClick("CSV")
                }
            }
        })
        view!!.findViewById<AppCompatTextView>(R.id.txtShareImage).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                dismissAllowingStateLoss()
                if (mListener != null) {
                    mListener!!.onItemClick("Image")
                }
            }
        })
    }

    fun setListener(listener: ItemClickListener) {
        mListener = listener
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): OptionsBottomSheetFragment {
            val fragment = OptionsBottomSheetFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
