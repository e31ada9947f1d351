/*
 * Pulls the first run of four to eight digits out of an SMS Retriever message and passes it to a
 * listener, or tells that listener the retrieval timed out.
 */
package com.dalredex.fincasysadmin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever's broadcast and hands the OTP of the message to the login screen.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {
    /**
     * find(), not matches(), so the code may sit anywhere in the text: "<#> 482913 is your OTP"
     * gives "482913", and a longer run yields its first eight digits.
     */
    private static final Pattern OTP = Pattern.compile("\\d{4,8}");
    private OtpReceivedInterface otpReceiveInterface;

    /**
     * Must be set before a broadcast arrives, since onReceive calls the listener without a check.
     */
    public void setOnOtpListeners(OtpReceivedInterface otpReceiveInterface) {
        this.otpReceiveInterface = otpReceiveInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            // Status codes other than SUCCESS and TIMEOUT are ignored.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // A missing message reads as empty, which finds no code, so the listener is
                    // not called.
                    Matcher otp = OTP.matcher(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, ""));
                    if (otp.find()) {
                        otpReceiveInterface.onOtpReceived(otp.group());
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    otpReceiveInterface.onOtpTimeout();
                    break;
            }
        }
    }
}
