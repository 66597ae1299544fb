/*
 * Shows a modal loading dialog with an animated indicator, a message and a title, built on the
 * platform DialogFragment. The companion `show` overloads create the fragment, pack title, message
 * and indicator name into its arguments Bundle, apply the CustomDialog style and show it through
 * the activity's fragment manager. onCreateView inflates the layout, and onViewCreated reads the
 * arguments back into the views and the dialog, blocks cancelling, and tints the title and title
 * divider with the primary color. Callers keep the returned instance and call dismiss() on it when
 * their work ends.
 */
package kh.com.e_water.spot_billing

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.wang.avi.AVLoadingIndicatorView

class ProgressDialogFragment : DialogFragment() {
    /**
     * Both views are assigned in onViewCreated, so reading them before the view exists throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var progress:AVLoadingIndicatorView
    internal lateinit var txtMessage:TextView

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_progress_dialog,container,false )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtMessage = view!!.findViewById(R.id.txtMessage)
        progress = view.findViewById(R.id.progress)
        // Without arguments the views keep their layout defaults and no title is set; the fallback
        // values below only apply when a key is missing or holds null.
        if(arguments!=null) {
            val title = arguments.getString("title", "Dialog")
            val message = arguments.getString("message", "")
            val indicatorName = arguments.getString("indicatorName", resources.getString(R.string.sys_ball_spin_fade_loader_indicator))
            txtMessage.text = message
            progress.setIndicator(indicatorName)
            dialog.setTitle(title)
        }
        // Cancelling is turned off whether or not arguments exist, so neither the back key nor an
        // outside touch closes the dialog; only dismiss() does.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        //Get Color resource
        val color: Int = (ContextCompat.getColor(activity, R.color.colorPrimary))

        //Change properties of title
        val alertTitleId: Int = activity.resources.getIdentifier("alertTitle", "id", "android")
        // The title view is found by a platform resource name at run time; when the theme has no
        // such view the lookup gives null and the tint is skipped.
        val alertTitle: TextView? = dialog.findViewById(alertTitleId) as TextView?
        alertTitle?.setTextColor(color) // change title text color

        // Change properties of title divider
        val titleDividerId: Int = activity.resources.getIdentifier("titleDivider", "id", "android")
        // The divider is made visible as well as tinted, and both steps are skipped when no view
        // with that name exists.
        val titleDivider: View? = dialog.findViewById(titleDividerId)
        if (titleDivider != null) {
            titleDivider.visibility = View.VISIBLE
            titleDivider.setBackgroundColor(color)
        }
    }

    companion object {
        /**
         * Always uses the ball-spin-fade indicator from resources; the context must be an Activity
         * because it is cast to one to reach its fragment manager.
         */
        fun show(context:Context, title:String, message:String):ProgressDialogFragment {
            val df = ProgressDialogFragment()
            // The style is set before show() so the dialog is created with the CustomDialog theme.
            df.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)

            args.putString("indicatorName", context.getString(R.string.sys_ball_spin_fade_loader_indicator))
            df.arguments = args
            df.show((context as Activity).fragmentManager, ProgressDialogFragment::class.java.name)
            return df
        }

        /**
         * Lets the caller pick the indicator by name; here the context must be an
         * AppCompatActivity.
         */
        fun show(context:Context, indicatorName:String,  title:String, message:String):ProgressDialogFragment {
            val df = ProgressDialogFragment()
            df.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            args.putString("indicatorName", indicatorName)
            df.arguments = args
            df.show((context as AppCompatActivity).fragmentManager, ProgressDialogFragment::class.java.name)
            return df
        }
    }


}
