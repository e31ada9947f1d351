/*
 * A dialog with one button, which opens the system's app-details settings page for this package
 * and then closes the dialog.
 */
package com.dalredex.fincasysadmin.askPermission;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.dalredex.fincasysadmin.R;

/**
 * Asks the user to let the app start by itself; its button opens this app's settings page.
 */
public class AutoStartFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_start, container, false);
        view.findViewById(R.id.btn_settings).setOnClickListener(v -> {
            // The "package:" URI selects this app's page; requireContext throws if the fragment is
            // no longer attached.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + requireContext().getPackageName())));
            // Dismissed after starting settings, so the dialog is gone when the user comes back.
            dismiss();
        });
        return view;
    }
}
