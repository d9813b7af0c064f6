// Stand-in for the TV middleware's OnEventListener (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.common.listener;

import android.os.Message;

/** Receives the raw event messages of a manager (CiManager.setOnEventListener). */
public interface OnEventListener {
    boolean onEvent(Message msg);
}
