/*
 * Drives the admin login screen against the local back end. Each test opens the screen for a
 * society, gets to the OTP dialog, and then checks the dialog's views, the toasts, the saved
 * preferences and the messages the back end logged in backend.outbox. The tests rely on a fixed
 * order: a mobile number and the ticked policy come before any request, the OTP is requested
 * before the dialog exists, and the code is taken with lastOtp only after a message was sent. The
 * back end keeps one code per admin until it is verified, so a resend does not change it, and a
 * verified code is refused if it is sent again.
 */
package com.dalredex.fincasysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 7 and 9: the admin login with its OTP dialog, the terms link and back. */
public class LoginTest extends AppTestBase {

    @Test
    public void emptyFieldAndUntickedPolicyStopTheRequestUnknownAdminIsToldOtherwiseOtpIsSent() throws Exception {
        // Each tap meets a different check, in the order the screen makes them: the empty field
        // gets an error on itself, then the unticked policy gets a toast, and only then is the
        // back end asked.
        LoginAdminActivity login = loginScreen("Green Park Residency");
        tap(login.findViewById(R.id.admin_sign_in));
        assertNotNull(login.etAdminLoginMobile_Email.getError());
        login.etAdminLoginMobile_Email.setText("9000000000");
        tap(login.findViewById(R.id.admin_sign_in));
        assertEquals(login.getString(R.string.please_agree_to_are_user_policy_to_continue), ShadowToast.getTextOfLatestToast());
        login.ch_policy.setChecked(true);
        tap(login.findViewById(R.id.admin_sign_in));
        // The back end answers an unknown user with status 201 and this text before it makes any
        // OTP, which is why the outbox stays empty.
        idleUntil("the server's answer", () -> ShadowToast.showedToast("No admin of Green Park Residency has this mobile number or email"));
        assertTrue(backend.outbox.isEmpty());

        OTPDialogFragment dialog = requestOtp(login);
        assertFalse(new PreferenceManager(app).getKeyValueString("token").isEmpty());
        // The back end writes an SMS line as the country code, a space, the admin's mobile, a
        // colon and the text, and the text starts with <#>. Email and call lines start otherwise.
        assertTrue(backend.outbox.get(0).startsWith("SMS to +91 9876543210: <#> "));
        assertTrue(ShadowToast.showedToast("OTP sent to your mobile number"));
        assertEquals("9876543210", dialog.mobile.getText().toString());
    }

    @Test
    public void dialogOffersResendAfterCountdownRefusesShortAndWrongCodesAndLogsInWithTheRightOne() throws Exception {
        LoginAdminActivity login = loginScreen("Green Park Residency");
        OTPDialogFragment dialog = requestOtp(login);
        assertEquals(View.GONE, dialog.OTPDialogFragLlResend.getVisibility());
        // Sixty seconds on the main looper's clock run the countdown down to zero without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("00:00", dialog.tv_coundown.getText().toString());
        assertEquals(View.VISIBLE, dialog.OTPDialogFragLlResend.getVisibility());
        // Which extra ways are offered follows the email_otp and voice_otp values the back end
        // returns for this admin.
        assertEquals(View.VISIBLE, dialog.lin_email_otp.getVisibility());
        assertEquals(View.GONE, dialog.lin_call_otp.getVisibility());
        // Kept so that the resent message is found at the index just after the ones already there.
        int sent = backend.outbox.size();
        tap(dialog.getView().findViewById(R.id.OTPDialogFragBtn_resend_register));
        idleUntil("the resent SMS", () -> backend.outbox.size() > sent);
        assertTrue(backend.outbox.get(sent).startsWith("SMS to "));

        // Three digits are refused by the dialog itself, with a toast and no request.
        dialog.otp_view.setText("123");
        tap(dialog.actionbtn);
        assertEquals("Enter valid OTP", ShadowToast.getTextOfLatestToast());
        // Reading the code after the resend still works, because the back end keeps the first code
        // until it is verified.
        String otp = lastOtp();
        // Adding one modulo a million and padding to six digits always gives a different code of
        // the right length, e.g. 123456 becomes 123457 and 999999 becomes 000000. No tap follows,
        // as the test expects a full code alone to reach the back end.
        dialog.otp_view.setText(String.format("%06d", (Integer.parseInt(otp) + 1) % 1_000_000));
        idleUntil("the server's refusal", () -> ShadowToast.showedToast("Invalid OTP"));
        assertFalse(new PreferenceManager(app).getLoginSession());

        dialog.otp_view.setText(otp);
        next(FullscreenActivity.class);
        PreferenceManager preferences = new PreferenceManager(app);
        assertTrue(preferences.getLoginSession());
        assertEquals("1", preferences.getSocietyId());
        // The base URL is the back end's address with society/<id>/ appended, which is how it
        // builds the URL for each society.
        assertEquals(backend.address() + "society/1/", preferences.getBaseUrl());
        assertEquals("9876543210", preferences.getKeyValueString("admin_mobile"));
        assertEquals(1, preferences.getLocalSociety(VariableBag.SELECTED_SOCIETY_LIST).size());
    }

    @Test
    public void smsRetrieverMessageFillsTheDialogAndLogsInAfterTheScreenComesBack() throws Exception {
        LoginAdminActivity login = loginScreen("Silver Oak Heights");
        // Running the screen through stop and restart before the request checks that SMS listening
        // still works after the screen comes back.
        lastScreen.pause().stop().restart().resume();
        OTPDialogFragment dialog = requestOtp(login);
        // Strips the "SMS to ...: " prefix, so the delivered text starts with <#> as the message
        // body does.
        deliverSms(login, backend.outbox.get(0).replaceAll(".*: <#>", "<#>"));
        next(FullscreenActivity.class);
        assertEquals(lastOtp(), dialog.otp_view.getText().toString());
        assertEquals("2", new PreferenceManager(app).getSocietyId());
        // The back end removes a code once it is verified, so a second submission of the filled
        // code would bring an Invalid OTP toast within this second.
        letTheBackEndSettle();
        assertFalse(ShadowToast.showedToast("Invalid OTP"));
    }

    @Test
    public void otpDialogIsRestoredWhenTheScreenIsRecreatedAndTakesTheSms() throws Exception {
        requestOtp(loginScreen("Green Park Residency"));
        // Recreation builds a new activity, so the dialog is then looked up by its tag in the new
        // one.
        lastScreen.recreate();
        LoginAdminActivity login = (LoginAdminActivity) lastScreen.get();
        OTPDialogFragment dialog = (OTPDialogFragment) login.getSupportFragmentManager().findFragmentByTag("OTPDialogFragment");
        assertEquals("9876543210", dialog.mobile.getText().toString());
        // A hand-made body with the <#> start and the current code is enough for the login to
        // complete.
        deliverSms(login, "<#> " + lastOtp() + " is your OTP");
        next(FullscreenActivity.class);
    }

    @Test
    public void aTokenNotYetFetchedIsAwaitedAndOneTapSendsOneOtp() throws Exception {
        LoginAdminActivity login = loginScreen("Green Park Residency");
        // A null token stands for one not fetched yet. The request has to wait for it rather than
        // fail or send twice.
        login.tokenStr = null;
        requestOtp(login);
        letTheBackEndSettle();
        // Only SMS lines are counted, so other outbox entries cannot hide a duplicate send.
        assertEquals(1, backend.outbox.stream().filter(sent -> sent.startsWith("SMS to ")).count());
        assertEquals(1, login.getSupportFragmentManager().getFragments().stream().filter(OTPDialogFragment.class::isInstance).count());
    }

    @Test
    public void closeIconTermsLinkAndBack() throws Exception {
        LoginAdminActivity login = loginScreen("Green Park Residency");
        OTPDialogFragment dialog = requestOtp(login);
        tap(dialog.iv_close);
        assertFalse(dialog.isAdded());

        Spanned terms = (Spanned) login.loginActivityTvTerms1.getText();
        // The terms link is a ClickableSpan inside the text, so the test calls its onClick with
        // the TextView as the view.
        terms.getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(login.loginActivityTvTerms1);
        next(TermAndConditions.class);
        tap(login.tv_back);
        assertTrue(login.isFinishing());
    }

    /** Runs the looper for a second, so that any further answers of the back end arrive. */
    private static void letTheBackEndSettle() throws InterruptedException {
        // Uses wall-clock time, not the looper's, because the back end answers from its own
        // threads in real time.
        long until = System.currentTimeMillis() + 1000;
        idleUntil("the back end to settle", () -> System.currentTimeMillis() > until);
    }
}
