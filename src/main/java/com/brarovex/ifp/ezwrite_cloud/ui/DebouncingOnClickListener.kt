/*
 * A click listener that runs its action once and then ignores clicks until a delayed runnable,
 * posted on the clicked view, re-enables it.
 */
package com.brarovex.ifp.ezwrite_cloud.ui

import android.view.View

class DebouncingOnClickListener(
    private val intervalMillis: Long,
    private val doClick: (view: View) -> Unit
) : View.OnClickListener {
    /**
     * The flag lives in the companion, so a click on any instance blocks every instance until the
     * delay ends.
     */
    companion object {
        @JvmStatic
        var enabled = true
        private val ENABLE_AGAIN = Runnable { enabled = true }
    }

    override fun onClick(v: View) {
        if (enabled) {
            enabled = false
            v.postDelayed(ENABLE_AGAIN, intervalMillis)
            doClick(v)
        }
    }
}
