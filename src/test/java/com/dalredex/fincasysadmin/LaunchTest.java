/*
 * Launches the app against the stub and checks the offline sheet, each path of the version check,
 * and the one-second tap guard of OnSingleClickListener.
 */
package com.dalredex.fincasysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.dalredex.fincasysadmin.selectsociety.FilterActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Jobs 1, 2 and 14: the launch, the version check and OnSingleClickListener. */
public class LaunchTest extends AppTestBase {

    @Test
    public void offlineSheetStaysUntilOnlineThenVersionCheckOpensSocietyChoice() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored; a null network makes the launch offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = launch();
        // The version tag reads V.51 with two trailing spaces.
        assertEquals("V.51  ", main.tvTagV.getText().toString());
        assertEquals(View.VISIBLE, main.iv_gif.getVisibility());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        // Back does not close the offline sheet.
        sheet.onBackPressed();
        assertTrue(sheet.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once online, the version check passes and the society choice opens, closing the sheet.
        next(FilterActivity.class);
        assertFalse(sheet.isShowing());
        // The stub's banner URL is kept in preferences and in VariableBag.BACKIMG.
        assertEquals(backend.address() + "banner.png", new PreferenceManager(app).getBackBanner());
        assertEquals(backend.address() + "banner.png", VariableBag.BACKIMG);
    }

    @Test
    public void storedSessionOpensDashboard() throws Exception {
        // A stored login session skips the society choice.
        new PreferenceManager(app).setLoginSession();
        launch();
        next(FullscreenActivity.class);
    }

    @Test
    public void newerServerVersionShowsUpdateDialogThatOpensTheStore() throws Exception {
        // The stub reports 52, above the tag's 51, so the update dialog shows with that version.
        backend.version = "52";
        launch();
        idleUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdate) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("52", ((TextView) update.findViewById(R.id.tvVersion)).getText().toString());
        // Update opens the store page for the package through a market: URI.
        update.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalredex.fincasysadmin", store.getDataString());
    }

    @Test
    public void backEndDownStillGoesOn() throws Exception {
        // With the stub stopped the version check fails, yet the society choice still opens.
        backend.stop();
        launch();
        next(FilterActivity.class);
    }

    @Test
    public void tapWithinASecondOfTheLastIsDropped() {
        int[] taps = {0};
        View view = new View(app);
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                taps[0]++;
            }
        });
        view.performClick();
        // Exactly 1000 ms later the tap is dropped, so the window includes its edge.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        view.performClick();
        assertEquals(1, taps[0]);
        // A further 1001 ms later, 2001 ms after the counted tap, the tap is accepted.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        view.performClick();
        assertEquals(2, taps[0]);
    }
}
