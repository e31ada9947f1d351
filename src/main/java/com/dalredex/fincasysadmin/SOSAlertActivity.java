/*
 * Lists every key of VariableBag.mainObjectJSON as a "key: value" line, and offers a close button
 * that stops the alarm service and finishes.
 */
package com.dalredex.fincasysadmin;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;

/**
 * Shows the SOS alert of VariableBag.mainObjectJSON; closing it stops the alarm.
 */
public class SOSAlertActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_alert);
        StringBuilder alert = new StringBuilder();
        // mainObjectJSON must be set before this screen starts; keys come out in the JSON object's
        // own iteration order.
        for (Iterator<String> keys = VariableBag.mainObjectJSON.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns numbers and nested values into text, so any value type can be shown.
            alert.append(key).append(": ").append(VariableBag.mainObjectJSON.optString(key)).append('\n');
        }
        ((TextView) findViewById(R.id.tv_sos_details)).setText(alert.toString().trim());
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            // Guarded because no alarm service intent may have been stored, and stopService needs
            // a non-null intent.
            if (VariableBag.svc != null) {
                stopService(VariableBag.svc);
            }
            finish();
        });
    }
}
