/*
 * Loops one raw sound from the first start command until the service is destroyed; later start
 * commands leave the running player alone.
 */
package com.dalredex.fincasysadmin.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.dalredex.fincasysadmin.R;

/**
 * Plays the SOS alarm in a loop until the service is stopped.
 */
public class SosSoundService extends Service {
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.beep_beep_beep);
            player.setLooping(true);
            player.start();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            // Nulling after release lets a later start build a fresh player.
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is refused.
        return null;
    }
}
