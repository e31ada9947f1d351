/*
 * A yes/no dialog that reports the answer through WindowPopUpInterface; the caller must call
 * setUpInterface before either button is pressed.
 */
package com.dalredex.fincasysadmin.askPermission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.dalredex.fincasysadmin.R;

/**
 * Asks whether to open the permission editor that lets the app show over other apps.
 */
public class WindowPopUpFragment extends DialogFragment {

    public interface WindowPopUpInterface {
        void onAnswer(boolean openEditor);
    }

    /**
     * A plain field, so it is not restored when the framework recreates the fragment and stays
     * null until setUpInterface is called again.
     */
    private WindowPopUpInterface windowPopUpInterface;

    public void setUpInterface(WindowPopUpInterface windowPopUpInterface) {
        this.windowPopUpInterface = windowPopUpInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_window_pop_up, container, false);
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> answer(true));
        view.findViewById(R.id.btn_no).setOnClickListener(v -> answer(false));
        return view;
    }

    /**
     * Dismisses first, then reports the answer; true means the caller should open the permission
     * editor, and false that it should not.
     */
    private void answer(boolean openEditor) {
        dismiss();
        windowPopUpInterface.onAnswer(openEditor);
    }
}
