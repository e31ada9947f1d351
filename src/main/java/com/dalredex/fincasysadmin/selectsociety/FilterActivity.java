package com.dalredex.fincasysadmin.selectsociety;

import com.dalredex.fincasysadmin.LoginAdminActivity;
import com.dalredex.fincasysadmin.PreferenceManager;
import com.dalredex.fincasysadmin.addMoreSociety.AddMoreFilterActivity;

/**
 * Choosing the society of the first login: the app's own preferences, then LoginAdminActivity.
 */
public class FilterActivity extends AddMoreFilterActivity {

    /**
     * This flow keeps the app's own preferences, so the society chosen here is the one the first
     * login uses.
     */
    @Override
    protected PreferenceManager preferences() {
        return new PreferenceManager(this);
    }

    /**
     * After the choice this flow opens LoginAdminActivity; the add-more flow opens its own login
     * screen.
     */
    @Override
    protected Class<?> loginActivity() {
        return LoginAdminActivity.class;
    }
}
