package com.dalredex.fincasysadmin;

import android.app.NotificationManager;
import android.content.Intent;

import org.json.JSONObject;

/**
 * App-wide constants and the state shared between screens and the push receiver.
 */
public class VariableBag {
    /**
     * Address of the main API (version, location and society lists); a setting whose default is
     * the stub back end's default address on this machine.
     */
    public static String MAIN_URL = "http://127.0.0.1:8780/";
    /**
     * Appended to a society's base URL to reach its API.
     */
    public static final String SUB_URL = "api/";
    public static String BACKIMG;
    public static String SOCIETY_NAME;
    /**
     * Click target of the last notification. FullscreenActivity reads it once and then clears it.
     */
    public static String URL_CLICK;

    public static final String SELECTED_SOCIETY = "selected_society";
    public static final String SELECTED_SOCIETY_LIST = "selected_society_list";
    public static final String LAST_NOTIFICATION_ID = "last_notification_id";
    /**
     * Fixed id of the SOS notification, used to update or cancel it.
     */
    public static final int NOTIFICATION_SOS_ID = 1001;

    public static boolean isAppOnForeground;
    /**
     * Fields of the current SOS alert, read by SOSAlertActivity.
     */
    public static JSONObject mainObjectJSON;
    public static NotificationManager visitorNotificationNM;
    /**
     * The alarm service's intent, kept so SOSAlertActivity can stop it.
     */
    public static Intent svc;
}
