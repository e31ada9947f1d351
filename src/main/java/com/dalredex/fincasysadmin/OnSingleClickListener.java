package com.dalredex.fincasysadmin;

import android.os.SystemClock;
import android.view.View;

/**
 *  Click listener that ignores clicks arriving within MIN_CLICK_INTERVAL of the previous one
 *
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    /**
     * Taps within 1000 ms of the previous tap are ignored.
     */
    private static final long MIN_CLICK_INTERVAL=1000;
    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        // Starts at 0, so the first tap always passes once uptime exceeds one second.
        long elapsedTime=currentClickTime-mLastClickTime;
        // Updated even for ignored taps, so steady taps every 800 ms never fire after the first.
        mLastClickTime=currentClickTime;

        // if already clicked return
        if(elapsedTime<=MIN_CLICK_INTERVAL)
            return;

        onSingleClick(v);
    }
}
