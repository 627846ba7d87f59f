/*
 * Stand-in for the OneSignal push SDK (com.onesignal.OneSignal). The real SDK talks to its vendor's
 * server, which cannot be reached here, so this keeps only the members MainActivity calls and does
 * no network work: it remembers what it was given and nothing more.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    static LOG_LEVEL logLevel = LOG_LEVEL.WARN;
    static LOG_LEVEL visualLogLevel = LOG_LEVEL.NONE;
    static Context appContext;
    static String appId;

    public static void setLogLevel(LOG_LEVEL inLogCatLevel, LOG_LEVEL inVisualLogLevel) {
        logLevel = inLogCatLevel;
        visualLogLevel = inVisualLogLevel;
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }
}
