package kh.com.e_water.spot_billing

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The view of a list's row, after laying the list out at a phone's size. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 1600)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
