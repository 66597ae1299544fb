/*
 * Extends the app-bar scrolling behavior so that, after the child is offset below the
 * AppBarLayout, its bottom padding is set to the bar's total scroll range plus its current top.
 * The first dependency is cached as the app bar and reused on later callbacks.
 */
package kh.com.e_water.spot_billing.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

class FixScrollingFooterBehavior(context: Context?, attrs: AttributeSet?) :
    AppBarLayout.ScrollingViewBehavior(context, attrs) {
    private var appBarLayout: AppBarLayout? = null

    override fun onDependentViewChanged(
        parent: CoordinatorLayout, child: View,
        dependency: View
    ): Boolean {
        // Assumes the dependency is an AppBarLayout; the cast throws for any other view.
        if (appBarLayout == null) appBarLayout = dependency as AppBarLayout
        val ret = super.onDependentViewChanged(parent, child, dependency)
        val bottomPadding = calculateBottomPadding(appBarLayout!!)
        val changed = bottomPadding != child.paddingBottom
        if (changed) {
            child.setPadding(
                child.paddingLeft,
                child.paddingTop,
                child.paddingRight,
                bottomPadding
            )
            child.requestLayout()
        }
        // Reports a change when either the padding or the parent behavior's offset changed.
        return changed || ret
    }

    private fun calculateBottomPadding(dependency: AppBarLayout): Int {
        // A range of 200 with top -50 gives 150; fully collapsed, top is -200, so the result is 0.
        return dependency.totalScrollRange + dependency.top
    }
}
