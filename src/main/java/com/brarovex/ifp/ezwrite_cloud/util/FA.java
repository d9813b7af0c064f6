/*
 * Wraps a single Firebase Analytics instance behind static calls that send screen names and events
 * only when DeviceUtil reports the privacy policy as agreed. init must run before any tracking
 * call made after agreement, because getInstance throws a RuntimeException while the instance is
 * unset; before agreement the calls return without touching it. The nested Key, Value and Category
 * classes hold plain string constants.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FA {
    private FA() {}

    // FirebaseAnalytics instance:
    private static FirebaseAnalytics firebaseAnalytics;

    // Init
    public static synchronized void init(Context context) {
        // Synchronized and idempotent: the first call wins, and later calls, even with another
        // Context, keep the first instance.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    // Get:
    private static FirebaseAnalytics getInstance() {
        if (firebaseAnalytics != null) {
            return firebaseAnalytics;
        }

        // Reached only when a tracking call passes the privacy check before init has set the
        // instance.
        throw new RuntimeException("FA class not correctly instantiated. Please call init() in the Application class onCreate.");
    }

    // Set current screen name:
    public static void setCurrentScreen(final AppCompatActivity activity, final String screenName) {
        // Has privacy policy agreed:
        if (DeviceUtil.getInstance().getHasPrivacyPolicy()) {
            // The null third argument leaves the screen class override unset.
            FA.getInstance().setCurrentScreen(activity, screenName, null);
        }
    }

    // Send log event
    public static void logEvent(final String category, Bundle params) {
        // Has privacy policy agreed:
        if (DeviceUtil.getInstance().getHasPrivacyPolicy()) {
            FA.getInstance().logEvent(category, params);
        }
    }

    // Send log event with no params
    public static void logEvent(final String category) {
        // Has privacy policy agreed:
        if (DeviceUtil.getInstance().getHasPrivacyPolicy()) {
            // Same as the two-argument form with a null Bundle, so the event carries no
            // parameters.
            FA.getInstance().logEvent(category, null);
        }
    }

    /**
    * Key
    */
    public static class Key {
        /**
         * Plain strings with nothing tying a Key to a particular Value; callers choose the
         * pairing.
         */
        public static final String MODE = "mode";
        public static final String TYPE = "type";
        public static final String STORAGE = "storage";
        public static final String ACTION = "action";
        public static final String ADD_IMAGE = "add_image";
        public static final String SIZE = "size";
    }

    /**
     * Value
     */
    public static class Value {
        public static final String MODE_CONNECT = "connect";
        public static final String MODE_DISCONNECT = "disconnect";

        /**
         * The TYPE_ prefix covers file kinds, session roles and pen kinds alike, so the prefix
         * alone doesn't tell which use a value belongs to.
         */
        public static final String TYPE_UNKNOWN = "unknown";
        public static final String TYPE_PDF = "pdf";
        public static final String TYPE_IMAGE = "image";
        public static final String TYPE_CLIENT = "client";
        public static final String TYPE_HOST = "host";
        public static final String TYPE_PEN_NORMAL = "normal";
        public static final String TYPE_PEN_BRUSH = "brush";
        public static final String TYPE_PEN_DUAL = "dual";

        public static final String ACTION_NEXT = "next";
        public static final String ACTION_PREVIOUS = "previous";
        public static final String ACTION_ADD = "add";
        public static final String ACTION_CLOUD_WHITEBOARD = "cloud_whiteboard";
        public static final String ACTION_SCREEN_RECORDING = "screen_recording";
    }

    /**
     * Category
     */
    public static class Category {
        /**
         * Each constant is a complete name suitable for the category argument of logEvent.
         */
        public static final String FLOATING = "floating";
        public static final String MAIN_TOOL = "main_tool";
        public static final String PEN = "pen";
        public static final String ERASE = "erase";
        public static final String SELECT = "select";
        public static final String UNDO = "undo";
        public static final String REDO = "redo";
        public static final String BACKGROUND = "background";
        public static final String TOOL = "tool";
        public static final String IMPORT = "import";
        public static final String PAGE = "page";
        public static final String SHARE = "share";
        public static final String DIAGRAM = "diagram";
        public static final String SAVE = "save";
        public static final String EXIT = "exit";
        public static final String SETTING = "setting";
    }
}
