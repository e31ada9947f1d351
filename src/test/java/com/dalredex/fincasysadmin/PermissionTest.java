/*
 * Checks the login screen's permission help for different device brands. Each test sets the brand,
 * builds the screen and taps the help. It then looks for a dialog by its fragment tag, or for the
 * settings intent that was started. The brands fall into three cases: one asks about the overlay
 * permission first, one goes straight to the overlay settings, and the rest get the auto-start
 * dialog.
 */
package com.dalredex.fincasysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.dalredex.fincasysadmin.askPermission.AutoStartFragment;
import com.dalredex.fincasysadmin.askPermission.WindowPopUpFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

/** Job 8: the permission help of the login screen, by brand. */
public class PermissionTest extends AppTestBase {

    private LoginAdminActivity permissionHelp(String brand) {
        // Set before the screen is built, so the screen reads the test's brand whenever it checks
        // it.
        ShadowBuild.setBrand(brand);
        LoginAdminActivity login = Robolectric.buildActivity(LoginAdminActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_permission));
        return login;
    }

    private static DialogFragment shown(LoginAdminActivity login, String tag) {
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message. A fragment that exists but whose dialog is not showing
        // also fails.
        assertTrue(tag, dialog != null && dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void otherBrandsGetTheAutoStartDialogWhoseButtonOpensTheAppsSettings() {
        LoginAdminActivity login = permissionHelp("samsung");
        assertTrue(shown(login, "autoStartDialog") instanceof AutoStartFragment);
        tap(shown(login, "autoStartDialog").getView().findViewById(R.id.btn_settings));
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next start.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalredex.fincasysadmin", settings.getDataString());
    }

    @Test
    public void xiaomiWithoutOverlayPermissionIsAskedYesOpensMiuiEditorNoTheAutoStartDialog() {
        // The denied overlay permission is what makes this brand's screen ask about it first.
        ShadowSettings.setCanDrawOverlays(false);
        LoginAdminActivity login = permissionHelp("Redmi");
        tap(shown(login, "windowPopUpFragment").getView().findViewById(R.id.btn_yes));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.getAction());
        assertEquals("com.dalredex.fincasysadmin", editor.getStringExtra("extra_pkgname"));

        // A second tap shows the pop-up again, so the No path can be tested on the same screen.
        tap(login.findViewById(R.id.tv_permission));
        assertTrue(shown(login, "windowPopUpFragment") instanceof WindowPopUpFragment);
        tap(shown(login, "windowPopUpFragment").getView().findViewById(R.id.btn_no));
        shown(login, "autoStartDialog");
    }

    @Test
    public void onePlusOpensTheOverlaySettings() {
        permissionHelp("OnePlus");
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:com.dalredex.fincasysadmin", overlay.getDataString());
    }
}
