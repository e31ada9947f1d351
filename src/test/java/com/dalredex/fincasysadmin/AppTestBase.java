package com.dalredex.fincasysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import backend.StubBackend;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app against the stub back end on 127.0.0.1, as a user would, with Robolectric as host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubBackend backend;
    /** The screen that next opened last, to stop and restart it as Android does. */
    protected ActivityController<?> lastScreen;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, and address() gives the one taken.
        backend = new StubBackend(0);
        VariableBag.MAIN_URL = backend.address();
        // Static fields outlive a test, so a banner stored earlier would carry over.
        VariableBag.BACKIMG = null;
        // The device's media player: every sound lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A device that has been up a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, while the back end answers, until cond holds. */
    static void idleUntil(String what, BooleanSupplier cond) throws InterruptedException {
        // Ten seconds of wall time, not looper time, because the stub answers on its own thread.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** Taps as a user does, a second or more after the last tap. */
    static void tap(View view) {
        // Two seconds of looper time, so the single-click guard, which drops taps within a second,
        // lets this one through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        idle();
    }

    /** The launcher's start: MainActivity, then the system's sticky connectivity broadcast. */
    MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Sticky, so receivers registered later still get the current state.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        return main;
    }

    /** Waits for the app to open the next screen, checks which, and runs it. */
    <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // Peeks first, so the intent is taken off the queue only once it exists.
        idleUntil("a screen to open", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails when the app opens a different screen than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        lastScreen = screen;
        return screen.get();
    }

    /** The items of the list dialog on show, once loaded. */
    static List<String> listed() throws InterruptedException {
        // The list comes from the back end, so the dialog may show only after it answers.
        idleUntil("a list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return items;
    }

    static void pick(String item) throws InterruptedException {
        // Matches the item by its full text and fails the test when it is missing.
        int position = listed().indexOf(item);
        assertTrue(item + " is listed", position >= 0);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(position);
        idle();
    }

    /** Chooses India, Gujarat, Ahmedabad and the society on a filter screen. */
    static void chooseSociety(Activity filter, String society) throws InterruptedException {
        tap(filter.findViewById(R.id.lin_country));
        pick("India");
        tap(filter.findViewById(R.id.lin_state));
        pick("Gujarat");
        tap(filter.findViewById(R.id.lin_city));
        pick("Ahmedabad");
        // Next loads the city's societies and shows them as a list dialog.
        tap(filter.findViewById(R.id.btn_next));
        pick(society);
    }

    /** From the start to the login screen of a society of Ahmedabad. */
    LoginAdminActivity loginScreen(String society) throws InterruptedException {
        launch();
        chooseSociety(next(com.dalredex.fincasysadmin.selectsociety.FilterActivity.class), society);
        return next(LoginAdminActivity.class);
    }

    /** Asks for the OTP of the society's admin 9876543210 and returns the OTP dialog. */
    OTPDialogFragment requestOtp(AppCompatActivity login) throws InterruptedException {
        ((EditText) login.findViewById(R.id.etAdminLoginMobile_Email)).setText("9876543210");
        ((CheckBox) login.findViewById(R.id.ch_policy)).setChecked(true);
        tap(login.findViewById(R.id.admin_sign_in));
        // The dialog appears only after the back end answers the request.
        idleUntil("the OTP dialog", () -> login.getSupportFragmentManager().findFragmentByTag("OTPDialogFragment") != null);
        OTPDialogFragment dialog = (OTPDialogFragment) login.getSupportFragmentManager().findFragmentByTag("OTPDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /** From the start through a typed OTP login to the dashboard. */
    FullscreenActivity logIn(String society) throws InterruptedException {
        // Typing the whole code completes the login; no button is tapped.
        requestOtp(loginScreen(society)).otp_view.setText(lastOtp());
        return next(FullscreenActivity.class);
    }

    /** The SMS Retriever's broadcast of an SMS with this text. */
    static void deliverSms(Context context, String message) {
        Bundle sms = new Bundle();
        sms.putParcelable(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS);
        sms.putString(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        // The app's receiver takes the first 4 to 8 digits of this text as the OTP.
        context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(sms));
    }

    /** The code of the last SMS, call or email the back end sent. */
    String lastOtp() {
        // An empty outbox throws here.
        String sent = backend.outbox.get(backend.outbox.size() - 1);
        // For example, "<#> 4821 is your OTP" gives 4821. A space must follow the digits, and a
        // text without the mark comes back whole.
        return sent.replaceAll(".*<#> (\\d+) .*", "$1");
    }
}
