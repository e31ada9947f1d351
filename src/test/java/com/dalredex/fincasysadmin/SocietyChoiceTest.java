/*
 * Walks through the society choice. Country, state and city are each picked from a list the back
 * end returns for the parent picked before, and Next lists the city's societies, one of which
 * opens the login screen. The chosen society and its base URL are saved in preferences. A level
 * can't be opened before its parent is chosen, and a new parent clears what was picked under the
 * old one.
 */
package com.dalredex.fincasysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dalredex.fincasysadmin.selectsociety.FilterActivity;
import com.dalredex.fincasysadmin.selectsociety.SocietyResponce;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: choosing the society before the login. */
public class SocietyChoiceTest extends AppTestBase {

    @Test
    public void chosenCitysSocietyOpensItsLogin() throws Exception {
        launch();
        FilterActivity filter = next(FilterActivity.class);
        tap(filter.findViewById(R.id.lin_country));
        assertEquals(Arrays.asList("India", "United Arab Emirates"), listed());
        pick("India");
        tap(filter.findViewById(R.id.lin_state));
        assertEquals(Arrays.asList("Gujarat", "Maharashtra"), listed());
        pick("Gujarat");
        tap(filter.findViewById(R.id.lin_city));
        assertEquals(Arrays.asList("Ahmedabad", "Surat"), listed());
        pick("Ahmedabad");
        tap(filter.findViewById(R.id.btn_next));
        // Next asks the back end for the societies of the chosen city.
        assertEquals(Arrays.asList("Green Park Residency", "Silver Oak Heights"), listed());
        pick("Silver Oak Heights");

        LoginAdminActivity login = next(LoginAdminActivity.class);
        assertEquals("Silver Oak Heights", login.tv_society_name.getText().toString());
        PreferenceManager preferences = new PreferenceManager(app);
        assertEquals("2", preferences.getObject(VariableBag.SELECTED_SOCIETY, SocietyResponce.Society.class).getSociety_id());
        // The base URL is the back end's address plus society/2/, which is how it builds the URL.
        assertEquals(backend.address() + "society/2/", preferences.getBaseUrl());
    }

    @Test
    public void nextOrALevelBeforeItsParentIsChosenSaysSoAndGoesNowhere() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        tap(filter.findViewById(R.id.btn_next));
        assertEquals("Select the city first", ShadowToast.getTextOfLatestToast());
        tap(filter.findViewById(R.id.lin_state));
        assertEquals("Select the country first", ShadowToast.getTextOfLatestToast());
        // A refused tap opens no list and starts nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A new country clears the state and city chosen under the last one.
        tap(filter.findViewById(R.id.lin_country));
        pick("India");
        tap(filter.findViewById(R.id.lin_state));
        pick("Maharashtra");
        tap(filter.findViewById(R.id.lin_country));
        pick("United Arab Emirates");
        // The state label is emptied.
        assertEquals("", ((TextView) filter.findViewById(R.id.tv_state)).getText().toString());
        tap(filter.findViewById(R.id.btn_next));
        // The city was cleared as well, so Next is refused again.
        assertEquals("Select the city first", ShadowToast.getTextOfLatestToast());
        tap(filter.findViewById(R.id.lin_state));
        // The state list now holds the new country's states.
        assertTrue(listed().contains("Dubai"));
    }
}
