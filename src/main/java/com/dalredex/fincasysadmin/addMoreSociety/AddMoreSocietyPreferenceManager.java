package com.dalredex.fincasysadmin.addMoreSociety;

import android.content.Context;

import com.dalredex.fincasysadmin.PreferenceManager;
import com.dalredex.fincasysadmin.VariableBag;

/**
 * The preferences of a society being added while another one stays logged in; cleared after its
 * login.
 */
public class AddMoreSocietyPreferenceManager extends PreferenceManager {

    public AddMoreSocietyPreferenceManager(Context context) {
        super(context, "add_more_society_preferences");
    }

    /**
     * The society's API address, its base URL with the API path.
     */
    @Override
    public String getBaseUrl() {
        // For example, a stored "host/society/" gives "host/society/api/", so the stored URL needs
        // its trailing slash.
        return super.getBaseUrl() + VariableBag.SUB_URL;
    }
}
