/*
 * Splash screen that decides where the app goes at launch. onCreate binds the views, prepares an
 * offline bottom sheet that cannot be dismissed, registers for connectivity broadcasts and
 * subscribes itself to the ConnectivityListner singleton, then plays the splash animation. Each
 * stateChanged callback either shows that sheet or, when the state reads online, hides it and runs
 * the version check in go_next. The check either opens a blocking update dialog or calls nextStep,
 * which picks the logged-in or society-selection screen and finishes this activity.
 */
package com.dalredex.fincasysadmin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dalredex.fincasysadmin.network.RestCall;
import com.dalredex.fincasysadmin.network.RestClient;
import com.dalredex.fincasysadmin.network.VersionResponce;
import com.dalredex.fincasysadmin.selectsociety.FilterActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Objects;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity implements ConnectivityListner.OnCustomStateListener {

    /**
     * Sheet shown while offline; because it is not cancelable, only stateChanged hides it.
     */
    BottomSheetDialog dialog;
    /**
     * Signatures reported by AppSignatureHelper; here they are only logged.
     */
    ArrayList<String> appSignatures;
    /**
     * Supplies the API key for the version request and the login flag read by nextStep, and stores
     * the back banner.
     */
    PreferenceManager preferenceManager;
    @BindView(R.id.tvTagV)
    TextView tvTagV;
    @BindView(R.id.iv_gif)
    ImageView iv_gif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Must be created before any connectivity callback, since go_next and nextStep read it.
        preferenceManager = new PreferenceManager(this);


        // On a fresh instance the field is always null, so the sheet is built once per activity.
        if (dialog == null) {
            dialog = new BottomSheetDialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.my_customdialog_internet);
            dialog.setCancelable(false);
        }
        // From here on the singleton may call stateChanged, which is what starts the version
        // check.
        ConnectivityListner.getInstance().setListener(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        appSignatures = appSignatureHelper.getAppSignatures();
        Log.e("@@##", appSignatures.toString());
        Log.i("@@##", appSignatures.toString());
        Log.d("@@##", appSignatures.toString());
        Log.v("@@##", appSignatures.toString());
        // The shown version 51 matches currentVersion in go_next; change both together.
        tvTagV.setText("V." + 51 + " " + " ");

        Glide.with(this).load(R.raw.splash).fitCenter().into(iv_gif);
        iv_gif.setVisibility(View.VISIBLE);

    }

    /**
     * Final, so the receiver unregistered in onStop is the same instance registered in onCreate.
     */
    private final BroadcastReceiver connectivityReceiver = new InternetConnection();

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver is not registered, as when onStop runs again
        // after a restart that did not pass through onCreate; the catch absorbs that.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any network error or non-200 status still proceeds to nextStep, so a failed check never
     * blocks the app.
     */
    private void go_next() {
        Log.e("@@", "go_next: 51   51");
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the dialogs and activity starts are allowed.
        RestClient.createService(RestCall.class, VariableBag.MAIN_URL, preferenceManager.getApiKey())
                .getVersion("3", "1", "getVersion")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VersionResponce>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        nextStep();
                    }

                    @Override
                    public void onNext(VersionResponce responce) {
                        if (responce.getStatus().equalsIgnoreCase("200")) {
                            // Worked example: a server version of "52" is greater than 51, so the
                            // update dialog opens; "51" or "50" goes straight on to nextStep.
                            int version = Integer.parseInt(responce.getVersion_name());
                            // The banner is stored in preferences and in VariableBag before the
                            // version decision, so both paths see it.
                            preferenceManager.setBackBanner(responce.getBack_banner());
                            VariableBag.BACKIMG = responce.getBack_banner();
                            int currentVersion = 51;
                            if (currentVersion >= version) {
                                nextStep();
                            } else {
                                updateDialog(responce.getVersion_name());
                            }
                        } else {
                            nextStep();
                        }
                    }
                });
    }

    private void updateDialog(String versionName) {
        // A plain Dialog that cannot be cancelled, so the app waits here until the store opens.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_app_update);
        final Button btnUpdate = dialog.findViewById(R.id.btnUpdate);
        TextView tvVersion = dialog.findViewById(R.id.tvVersion);
        tvVersion.setText(versionName);
        btnUpdate.setOnClickListener(v -> {
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName()));
            // Without an app store nothing opens the listing; the dialog then stays.
            try {
                startActivity(viewIntent);
                dialog.cancel();
            } catch (ActivityNotFoundException e) {
                Tools.toast(this, e.getMessage() + "", Toast.LENGTH_LONG);
            }
        });

        dialog.show();
    }

    private void nextStep() {
        // Each branch finishes this activity, so Back from the next screen does not return to the
        // splash.
        if (preferenceManager.getLoginSession()) {
            startActivity(new Intent(MainActivity.this, FullscreenActivity.class));
            finish();
        } else {
            startActivity(new Intent(MainActivity.this, FilterActivity.class));
            finish();
        }
    }

    @Override
    public void stateChanged() {
        try {
            // A dialog cannot be shown on a window that is going away, so callbacks arriving after
            // finish are ignored.
            if (isDestroyed() || isFinishing()) {

            } else {
                // A true state is treated as online: the offline sheet closes and the version
                // check starts.
                if (ConnectivityListner.getInstance().getState()) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    checkAppPermissions();
                } else {
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the version check, and with it navigation, each time the state reads online.
     */
    public void checkAppPermissions() {

        go_next();


    }
}
