/*
 * Lists the societies stored under SELECTED_SOCIETY_LIST in the default preferences and lets the
 * admin switch to one or add another through AddMoreFilterActivity. Switching reads that society's
 * stored login answer, keyed by its society id. It copies the society id, base URL and admin
 * mobile into the current preferences, then restarts the dashboard in a fresh task.
 */
package com.dalredex.fincasysadmin.multiSocietySelection;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalredex.fincasysadmin.FullscreenActivity;
import com.dalredex.fincasysadmin.PreferenceManager;
import com.dalredex.fincasysadmin.R;
import com.dalredex.fincasysadmin.VariableBag;
import com.dalredex.fincasysadmin.addMoreSociety.AddMoreFilterActivity;
import com.dalredex.fincasysadmin.network.AdminLoginResponce;
import com.dalredex.fincasysadmin.selectsociety.SocietyResponce;

import java.util.ArrayList;

/**
 * The societies this admin is logged into; choosing one makes it the current society.
 */
public class MyLoggedInSocietyActivity extends AppCompatActivity {
    PreferenceManager preferenceManager;
    ArrayList<SocietyResponce.Society> societies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_logged_in_society);
        preferenceManager = new PreferenceManager(this);
        // getLocalSociety never returns null, so an empty store just shows an empty list.
        societies = preferenceManager.getLocalSociety(VariableBag.SELECTED_SOCIETY_LIST);
        ArrayList<String> names = new ArrayList<>();
        for (SocietyResponce.Society society : societies) {
            names.add(society.getSociety_name());
        }
        ListView lvSocieties = findViewById(R.id.lv_societies);
        lvSocieties.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // position indexes names, which was built in the same order as societies.
        lvSocieties.setOnItemClickListener((parent, view, position, id) -> changeSociety(societies.get(position)));
        findViewById(R.id.btn_add_society).setOnClickListener(v ->
                startActivity(new Intent(this, AddMoreFilterActivity.class)));
    }

    /**
     * Switches to the society with its stored login data, as a push for that society does, and
     * opens its dashboard.
     */
    private void changeSociety(SocietyResponce.Society society) {
        // Needs an AdminLoginResponce stored earlier with setObject under this society's id.
        AdminLoginResponce login = preferenceManager.getObject(society.getSociety_id(), AdminLoginResponce.class);
        preferenceManager.setSocietyId(login.getSocietyId());
        preferenceManager.setBaseUrl(login.getBase_url());
        preferenceManager.setKeyValueString("admin_mobile", login.getAdminMobile());
        Intent dashboard = new Intent(this, FullscreenActivity.class);
        // CLEAR_TASK with NEW_TASK drops the old dashboard and this screen, so FullscreenActivity
        // is created again and loads the new base URL.
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }
}
