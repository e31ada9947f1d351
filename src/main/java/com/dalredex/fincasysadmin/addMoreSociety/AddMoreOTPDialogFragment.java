/*
 * Reuses OTPDialogFragment's dialog and routes its resend and verify actions to the hosting
 * AddMoreLoginAdminActivity.
 */
package com.dalredex.fincasysadmin.addMoreSociety;

import com.dalredex.fincasysadmin.OTPDialogFragment;

/**
 * The OTP dialog of AddMoreLoginAdminActivity.
 */
public class AddMoreOTPDialogFragment extends OTPDialogFragment {

    /**
     * The no-argument constructor lets the framework recreate the fragment after a configuration
     * change.
     */
    public AddMoreOTPDialogFragment() {
        super();
    }

    public AddMoreOTPDialogFragment(String mobileStr, String code, boolean isEmail, boolean isCall) {
        super(mobileStr, code, isEmail, isCall);
    }

    /**
     * Turns the char array into a String and passes it on to the inherited setOtp.
     */
    public void setOtp(char[] otp) {
        setOtp(String.valueOf(otp));
    }

    /**
     * requireActivity throws when the fragment is detached, and the cast fails for any host other
     * than AddMoreLoginAdminActivity.
     */
    @Override
    protected void sendOtp(String regType) {
        ((AddMoreLoginAdminActivity) requireActivity()).sendOtp(false, regType);
    }

    @Override
    protected void goLogin(String otp) {
        ((AddMoreLoginAdminActivity) requireActivity()).goLogin(otp);
    }
}
