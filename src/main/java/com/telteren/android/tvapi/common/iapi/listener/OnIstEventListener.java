/*
 * Callback interface that receives a KeyEvent and returns a boolean result.
 */
package com.telteren.android.tvapi.common.iapi.listener;

import android.view.KeyEvent;

public interface OnIstEventListener {
	boolean onKeyEvent(KeyEvent ke);

}
