/*
 * Offers a per-context blocking progress dialog, plus static helpers for toasts, Glide image
 * loading and reading the device's ANDROID_ID.
 */
package com.dalredex.fincasysadmin;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;

public class Tools {
    private final Dialog loading;

    public Tools(Context context) {
        loading = new Dialog(context);
        loading.setContentView(new ProgressBar(context));
        // Not cancelable, so back presses and outside taps cannot hide it; only stopLoading
        // dismisses it.
        loading.setCancelable(false);
    }

    public void showLoading() {
        loading.show();
    }

    public void stopLoading() {
        loading.dismiss();
    }

    /**
     * Shows the message long for Toast.LENGTH_LONG, short for any other type.
     */
    public static void toast(Context context, String message, int type) {
        // Callers passing 1 get a long toast, since Toast.LENGTH_LONG is 1; 0 or any other number
        // gives a short one.
        Toast.makeText(context, message, type == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void displayImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static String getDeviceID(Context context) {
        // ANDROID_ID is tied to the device and, on newer Android versions, also to the app's
        // signing key.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
