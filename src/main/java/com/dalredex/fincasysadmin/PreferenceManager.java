/*
 * Wraps one private SharedPreferences file with typed accessors for the session flag, current
 * society id, base URL, API key and back banner. It stores other objects as Gson JSON strings. The
 * public constructor uses the default file, and the protected one lets a subclass keep a separate
 * file with the same keys. Writes use apply, so later reads see them at once while the disk write
 * happens asynchronously.
 */
package com.dalredex.fincasysadmin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dalredex.fincasysadmin.selectsociety.SocietyResponce;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's stored settings and session, kept in SharedPreferences; objects are kept as JSON.
 */
public class PreferenceManager {
    private static final String LOGIN_SESSION = "login_session";
    private static final String SOCIETY_ID = "society_id";
    private static final String BASE_URL = "base_url";
    private static final String BACK_BANNER = "back_banner";
    private static final String API_KEY = "api_key";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public PreferenceManager(Context context) {
        this(context, "admin_preferences");
    }

    /**
     * Protected so subclasses can pick their own file name and keep their values apart from the
     * default store.
     */
    protected PreferenceManager(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setKeyValueString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getKeyValueString(String key) {
        // Missing keys read as the empty string, never null, so callers test isEmpty rather than
        // null.
        return preferences.getString(key, "");
    }

    public String getKeyValueStringWithZero(String key) {
        // Same as getKeyValueString, but a missing key reads as "0" instead of empty.
        return preferences.getString(key, "0");
    }

    public void setLoginSession() {
        preferences.edit().putBoolean(LOGIN_SESSION, true).apply();
    }

    public boolean getLoginSession() {
        return preferences.getBoolean(LOGIN_SESSION, false);
    }

    public void deleteLoginSession() {
        // Removes only the flag, so getLoginSession falls back to false while the society, URL and
        // key stay stored.
        preferences.edit().remove(LOGIN_SESSION).apply();
    }

    public void setRegisteredUserId(String userId) {
        // Stored under "admin_id", which has no dedicated getter here; read it back with
        // getKeyValueString("admin_id").
        setKeyValueString("admin_id", userId);
    }

    public void setSocietyId(String societyId) {
        setKeyValueString(SOCIETY_ID, societyId);
    }

    public String getSocietyId() {
        return getKeyValueString(SOCIETY_ID);
    }

    public void setBaseUrl(String baseUrl) {
        setKeyValueString(BASE_URL, baseUrl);
    }

    public String getBaseUrl() {
        return getKeyValueString(BASE_URL);
    }

    public void setApiKey(String apiKey) {
        setKeyValueString(API_KEY, apiKey);
    }

    public String getApiKey() {
        return getKeyValueString(API_KEY);
    }

    public void setBackBanner(String backBanner) {
        setKeyValueString(BACK_BANNER, backBanner);
    }

    public String getBackBanner() {
        return getKeyValueString(BACK_BANNER);
    }

    /**
     * The ringtone the admin picked for notifications, or null for the app's own sound.
     */
    public Uri getRingtoneNotification() {
        String ringtone = getKeyValueString("ringtone_notification");
        // The unset default (empty) maps to null; any other text is parsed as stored, without
        // checking that it names a real ringtone.
        return ringtone.isEmpty() ? null : Uri.parse(ringtone);
    }

    public void setObject(String key, Object value) {
        // Gson writes the object's fields as JSON, and a null value becomes the text "null", which
        // getObject reads back as null.
        setKeyValueString(key, gson.toJson(value));
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        // The class must match what setObject stored, because Gson fills its fields by matching
        // JSON key names.
        return gson.fromJson(preferences.getString(key, null), type);
    }

    public void setLocalSociety(String key, ArrayList<SocietyResponce.Society> societies) {
        setObject(key, societies);
    }

    /**
     * Never null: an empty list when nothing is stored.
     */
    public ArrayList<SocietyResponce.Society> getLocalSociety(String key) {
        // The TypeToken keeps the element type, so entries come back as Society objects rather
        // than generic maps.
        ArrayList<SocietyResponce.Society> societies = gson.fromJson(preferences.getString(key, null),
                new TypeToken<ArrayList<SocietyResponce.Society>>() {}.getType());
        return societies == null ? new ArrayList<>() : societies;
    }

    public void clearPreferences() {
        // Wipes every key in this file only, including the session, society and API key; other
        // preference files are untouched.
        preferences.edit().clear().apply();
    }
}
