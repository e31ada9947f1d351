/*
 * Callback contract: delivers a received one-time code, or reports its timeout.
 */
package com.dalredex.fincasysadmin.service;

public interface OtpReceivedInterface {
    void onOtpReceived(String otp);
    void onOtpTimeout();
}
