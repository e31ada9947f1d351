/*
 * Logs in through the stub and checks the dashboard's web view URL, its SOS and society-list
 * actions, and adding a second society through the add-more filter and login screens. The helpers
 * read the web view's last loaded URL and the society list's items, and addMoreLogin takes a
 * logged-in dashboard to the add-more login screen.
 */
package com.dalredex.fincasysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalredex.fincasysadmin.addMoreSociety.AddMoreFilterActivity;
import com.dalredex.fincasysadmin.addMoreSociety.AddMoreLoginAdminActivity;
import com.dalredex.fincasysadmin.multiSocietySelection.MyLoggedInSocietyActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: the dashboard and adding another society. */
public class DashboardTest extends AppTestBase {

    private static String url(FullscreenActivity dashboard) {
        return shadowOf(dashboard.webView).getLastLoadedUrl();
    }

    /**
     * The items as strings, in list order.
     */
    private static List<String> societies(MyLoggedInSocietyActivity screen) {
        ListView list = screen.findViewById(R.id.lv_societies);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return names;
    }

    @Test
    public void dashboardShowsTheSocietysPanelOrTheNotificationsUrlAndReloadsOnChange() throws Exception {
        FullscreenActivity dashboard = logIn("Green Park Residency");
        assertSame(dashboard, Delegate.dashBoardActivity);
        // Logging in to Green Park Residency loads its base URL, which is society/1/ on the stub.
        assertEquals(backend.address() + "society/1/", url(dashboard));

        new PreferenceManager(app).setBaseUrl(backend.address() + "society/2/");
        // After the stored base URL changes, initCode loads the new one.
        dashboard.initCode();
        assertEquals(backend.address() + "society/2/", url(dashboard));
        dashboard.startActivitySOS();
        assertEquals(SOSAlertActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A URL_CLICK extra, as from a notification, is what a fresh dashboard loads.
        Intent notification = new Intent(app, FullscreenActivity.class).putExtra("URL_CLICK", backend.address() + "society/2/notice");
        assertEquals(backend.address() + "society/2/notice",
                url(Robolectric.buildActivity(FullscreenActivity.class, notification).setup().get()));
        tap(dashboard.findViewById(R.id.btn_my_societies));
        next(MyLoggedInSocietyActivity.class);
    }

    private AddMoreLoginAdminActivity addMoreLogin(FullscreenActivity dashboard, String society) throws Exception {
        tap(dashboard.findViewById(R.id.btn_my_societies));
        tap(next(MyLoggedInSocietyActivity.class).findViewById(R.id.btn_add_society));
        chooseSociety(next(AddMoreFilterActivity.class), society);
        AddMoreLoginAdminActivity login = next(AddMoreLoginAdminActivity.class);
        // Opening it gives the permission help at once.
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("autoStartDialog"));
        return login;
    }

    @Test
    public void addedSocietyIsListedWithTheFirstAndChoosingOneSwitchesTheDashboard() throws Exception {
        FullscreenActivity dashboard = logIn("Green Park Residency");
        AddMoreLoginAdminActivity login = addMoreLogin(dashboard, "Silver Oak Heights");
        // The code the stub just sent is typed into the add-more dialog.
        requestOtp(login).otp_view.setText(lastOtp());

        MyLoggedInSocietyActivity societies = next(MyLoggedInSocietyActivity.class);
        // The first login's society stays first, and the added one follows it.
        assertEquals(List.of("Green Park Residency", "Silver Oak Heights"), societies(societies));
        // The active society stays 1 until a row is picked.
        assertEquals("1", new PreferenceManager(app).getSocietyId());
        // Row 1 is the added society; picking it reopens the dashboard on its URL and makes 2 the
        // active id.
        shadowOf((ListView) societies.findViewById(R.id.lv_societies)).performItemClick(1);
        assertEquals(backend.address() + "society/2/", url(next(FullscreenActivity.class)));
        assertEquals("2", new PreferenceManager(app).getSocietyId());
    }

    @Test
    public void addMoreDialogRefusesAShortCodeAndTakesTheSmsAfterTheScreenComesBack() throws Exception {
        FullscreenActivity dashboard = logIn("Silver Oak Heights");
        AddMoreLoginAdminActivity login = addMoreLogin(dashboard, "Green Park Residency");
        // The login screen leaves and comes back before the OTP is asked for, so the SMS must
        // still get through after a restart.
        lastScreen.pause().stop().restart().resume();
        OTPDialogFragment dialog = requestOtp(login);
        // Two digits are too few, which gives a toast.
        dialog.otp_view.setText("12");
        tap(dialog.actionbtn);
        assertEquals("Enter valid OTP", ShadowToast.getTextOfLatestToast());

        // The code the stub sent comes back by SMS in the <#> form.
        deliverSms(login, "<#> " + lastOtp() + " is your OTP");
        // Silver Oak Heights, logged in first, leads the list.
        assertEquals(List.of("Silver Oak Heights", "Green Park Residency"), societies(next(MyLoggedInSocietyActivity.class)));
    }
}
