/*
 * Shared constants: an intent action name and the key of its extra.
 */
package com.brarovex.ifp.ezwrite_cloud

const val OOBE_PRIVACY_AGREE_CHANGE = "com.brarovex.action.OOBE_PRIVACY_AGREE_CHANGE"
const val EXTRA_HAS_AGREE = "hasagree"
