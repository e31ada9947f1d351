/*
 * Gson fills these fields from the login controller's JSON by matching key names, and the getters
 * only read them.
 */
package com.dalredex.fincasysadmin.network;

/**
 * The answer to an OTP request (send_otp_with_mail) and to its check (verify_otp).
 */
public class AdminLoginResponce {
    /**
     * status and message arrive as strings, and this class does not check their values.
     */
    private String status;
    private String message;
    /**
     * The two flags stay false when their keys are missing from the JSON.
     */
    private boolean email_otp;
    private boolean voice_otp;
    /**
     * society_id, base_url and admin_mobile are the values MyLoggedInSocietyActivity copies into
     * the current preferences when it switches society.
     */
    private String society_id;
    private String admin_id;
    private String admin_mobile;
    private String base_url;
    private String language_id;
    private String society_name;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEmailOtp() {
        return email_otp;
    }

    public boolean isVoiceOtp() {
        return voice_otp;
    }

    public String getSocietyId() {
        return society_id;
    }

    public String getAdminId() {
        return admin_id;
    }

    public String getAdminMobile() {
        return admin_mobile;
    }

    public String getBase_url() {
        return base_url;
    }

    public String getLanguageId() {
        return language_id;
    }

    public String getSociety_name() {
        return society_name;
    }
}
