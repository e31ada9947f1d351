/*
 * Lets an admin log in to one more society by one-time code. The mobile or email and the password
 * are validated, then sendOtp asks the server for a code. On success it opens
 * AddMoreOTPDialogFragment and starts SMS Retriever listening. The registered SmsBroadcastReceiver
 * passes the received code through onOtpReceived into that dialog. goLogin verifies a code; on
 * success it appends the selected society to the stored list and saves the response. It then
 * clears this flow's preferences and restarts at MyLoggedInSocietyActivity. The push token in
 * tokenStr and the dialog in otpDialogFragment are shared across these steps.
 */
package com.dalredex.fincasysadmin.addMoreSociety;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalredex.fincasysadmin.PreferenceManager;
import com.dalredex.fincasysadmin.R;
import com.dalredex.fincasysadmin.Tools;
import com.dalredex.fincasysadmin.VariableBag;
import com.dalredex.fincasysadmin.askPermission.AutoStartFragment;
import com.dalredex.fincasysadmin.askPermission.WindowPopUpFragment;
import com.dalredex.fincasysadmin.contryCodePicker.CountryCodePicker;
import com.dalredex.fincasysadmin.multiSocietySelection.MyLoggedInSocietyActivity;
import com.dalredex.fincasysadmin.network.AdminLoginResponce;
import com.dalredex.fincasysadmin.network.RestCall;
import com.dalredex.fincasysadmin.network.RestClient;
import com.dalredex.fincasysadmin.selectsociety.SocietyResponce;
import com.dalredex.fincasysadmin.service.OtpReceivedInterface;
import com.dalredex.fincasysadmin.service.SmsBroadcastReceiver;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddMoreLoginAdminActivity extends AppCompatActivity implements Validator.ValidationListener, OtpReceivedInterface {

    @BindView(R.id.etAdminLoginMobile_Email)
    @NotEmpty
    EditText etAdminLoginMobile_Email;
    @BindView(R.id.etAdminLoginPassword)
    EditText etAdminLoginPassword;
    /**
     * Holds this add-more flow's settings (base URL, API key, token, banner, selected society) and
     * is cleared after a successful login, while oldPreferenceManager keeps the list of logged-in
     * societies and each society's login response.
     */
    AddMoreSocietyPreferenceManager preferenceManager;
    PreferenceManager oldPreferenceManager;
    @BindView(R.id.tv_society_name)
    TextView tv_society_name;
    String otp;
    @BindView(R.id.tv_back)
    TextView tv_back;
    Validator validator;
    Tools tools;
    @BindView(R.id.iv_back_img)
    ImageView iv_back_img;
    ArrayList<SocietyResponce.Society> societyArrayList;
    @BindView(R.id.check)
    AppCompatCheckBox check;
    @BindView(R.id.loginActivityCcp)
    CountryCodePicker loginActivityCcp;
    @BindView(R.id.loginActivityLlTermsAndConditions)
    LinearLayout loginActivityLlTermsAndConditions;
    boolean val = true;
    /**
     * These defaults stay only when the intent has no extras; with extras present, a missing key
     * gives null instead.
     */
    String countryId = "0";
    String stateId = "0";
    String cityId = "0";
    /**
     * Push token sent with every request, taken from preferences or filled in by the Firebase
     * fetch in onCreate.
     */
    String tokenStr;
    /**
     * Makes callForEmail run after the first successful send only, not after later sends by the
     * same activity instance.
     */
    boolean isCallOneTime = true;

    SmsBroadcastReceiver mSmsBroadcastReceiver;
    IntentFilter intentFilter;
    /**
     * The OTP dialog currently shown, set by callDialog or by the tag lookup in onCreate, and read
     * by onOtpReceived.
     */
    AddMoreOTPDialogFragment otpDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_admin);
        ButterKnife.bind(this);
        validator = new Validator(this);
        validator.setValidationListener(this);
        preferenceManager = new AddMoreSocietyPreferenceManager(this);
        oldPreferenceManager = new PreferenceManager(this);
        tools = new Tools(this);
        societyArrayList = new ArrayList<>();
        tv_society_name.setText(VariableBag.SOCIETY_NAME);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            countryId = extras.getString("countryId");
            stateId = extras.getString("stateId");
            cityId = extras.getString("cityId");
        }
        loginActivityLlTermsAndConditions.setVisibility(View.GONE);
        // Replaces the empty list with the stored one, so goLogin appends to the societies already
        // saved rather than overwriting them.
        societyArrayList = oldPreferenceManager.getLocalSociety(VariableBag.SELECTED_SOCIETY_LIST);
        // A stored token shorter than five characters counts as absent and a new one is fetched;
        // both the success and the complete listener save it, so a successful fetch writes the
        // same value twice.
        if (preferenceManager.getKeyValueString("token").length() < 5) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(s -> {
                        if (!TextUtils.isEmpty(s)) {
                            tokenStr = s;
                            preferenceManager.setKeyValueString("token", tokenStr);
                            Log.d("TAG", "retrieve token successful : " + s);
                        } else {
                            Log.w("TAG", "token should not be null...");
                        }
                    }).addOnFailureListener(e -> {
            }).addOnCanceledListener(() -> {
            }).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    tokenStr = task.getResult();
                    preferenceManager.setKeyValueString("token", tokenStr);
                }
            });
        } else {
            tokenStr = preferenceManager.getKeyValueString("token");
        }

        final Button adminSignIn = findViewById(R.id.admin_sign_in);
        // The button only triggers validation; the OTP request starts from onValidationSucceeded.
        adminSignIn.setOnClickListener(view -> {
            validator.validate();
        });
        Glide.with(this).load(preferenceManager.getBackBanner()).into(iv_back_img);
        check.setOnCheckedChangeListener((compoundButton, val) -> {
            this.val = val;
        });

        // The receiver reports back to this activity through the OtpReceivedInterface methods.
        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        mSmsBroadcastReceiver.setOnOtpListeners(this);
        // After the system recreates this screen, the SMS goes to the OTP dialog it restored.
        otpDialogFragment = (AddMoreOTPDialogFragment) getSupportFragmentManager().findFragmentByTag("OTPDialogFragment");
        intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.EXTRA_SMS_MESSAGE);
        intentFilter.addAction(SmsRetriever.EXTRA_STATUS);
        // SMS_RETRIEVED_ACTION is the broadcast Play services sends after startSMSListener has
        // begun retrieval; the filter takes effect when onStart registers it.
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        checkDrawOverlayPermission();
    }

    @OnClick(R.id.tv_permission)
    void tv_permission() {
        checkDrawOverlayPermission();
    }

    /**
     * Does nothing below API 23, where overlay permission does not exist.
     */
    private void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For the first two brands the popup appears only while overlay drawing is not yet
            // allowed, so it stops showing once the permission is granted.
            if (Build.BRAND.equalsIgnoreCase("xiaomi") || Build.BRAND.equalsIgnoreCase("Redmi")) {
                if (!Settings.canDrawOverlays(this)) {
                    WindowPopUpFragment windowPopUpFragment = new WindowPopUpFragment();
                    windowPopUpFragment.show(getSupportFragmentManager(), "windowPopUpFragment");
                    windowPopUpFragment.setUpInterface(granted -> {
                        if (granted) {
                            // Opens that vendor's own permission editor for this package, not the
                            // standard settings screen.
                            final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", getPackageName());
                            startActivity(intent);
                        } else {
                            enableAutoStart();
                        }
                    });
                }
            } else if (Build.BRAND.equalsIgnoreCase("oneplus")) {
                // This brand goes straight to the system overlay-permission screen for this
                // package, with no explaining popup first.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            } else {
                // Every other brand gets the auto-start dialog instead.
                enableAutoStart();
            }
        }
    }

    public void enableAutoStart() {
        AutoStartFragment autoStartFragment = new AutoStartFragment();
        autoStartFragment.show(getSupportFragmentManager(), "autoStartDialog");
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each start, so that it pairs with the unregister in onStop.
        this.registerReceiver(mSmsBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        try {
            // Unregistering a receiver that is not registered throws, which the catch swallows.
            if (mSmsBroadcastReceiver != null) {
                unregisterReceiver(mSmsBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Starting SMS Retriever API for receiving OTP
     */
    public void startSMSListener() {
        // Each call starts a new retrieval: Play services waits for one matching SMS for up to
        // five minutes and then broadcasts a timeout status.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

        // Listen for success/failure of the start API.
        task.addOnSuccessListener(aVoid -> {
        });
        // Only a failed start is reported; on success the code arrives later through the receiver.
        task.addOnFailureListener(e -> Toast.makeText(this, "Error", Toast.LENGTH_LONG).show());
    }

    @Override
    public void onValidationSucceeded() {
        // true opens the dialog and starts SMS listening; "0" is sent to the server as the OTP
        // type.
        sendOtp(true, "0");
    }

    @OnClick(R.id.tv_back)
    public void tv_back() {
        finish();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Errors tied to an EditText appear inline on that field; any others fall back to a long
        // toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * showDialog decides whether the OTP dialog opens and SMS listening starts; otpType is passed
     * through to the server as given.
     */
    public void sendOtp(boolean showDialog, String otpType) {
        // The loading indicator started here is stopped in both onError and onNext, so each
        // outcome hides it.
        tools.showLoading();
        RestClient.createService(RestCall.class, preferenceManager.getBaseUrl(), preferenceManager.getApiKey())
                .getLogin("send_otp_with_mail", loginActivityCcp.getSelectedCountryCodeWithPlus(), etAdminLoginMobile_Email.getText().toString(),
                        otpType, etAdminLoginPassword.getText().toString(), tokenStr)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdminLoginResponce>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        tools.stopLoading();
                        Tools.toast(AddMoreLoginAdminActivity.this, "" + e.getMessage(), 1);
                    }

                    @Override
                    public void onNext(AdminLoginResponce responce) {
                        tools.stopLoading();
                        // The status is a string, compared case-insensitively against "200"; any
                        // other value shows the server's message as an error toast.
                        if (responce.getStatus().equalsIgnoreCase("200")) {
                            if (showDialog) {
                                callDialog(responce.isEmailOtp(), responce.isVoiceOtp());
                                startSMSListener();
                            }
                            // The flag flips before the call, so a second successful send in the
                            // same instance skips it.
                            if (isCallOneTime) {
                                isCallOneTime = false;
                                callForEmail();
                            }
                            Tools.toast(AddMoreLoginAdminActivity.this, "" + responce.getMessage(), 2);
                        } else {
                            Tools.toast(AddMoreLoginAdminActivity.this, "" + responce.getMessage(), 1);
                        }
                    }
                });
    }

    private void callForEmail() {
        // Repeats the send_otp_with_mail request with the OTP type fixed to "2"; it observes on a
        // new thread, touches no UI and shows no loading indicator.
        RestClient.createService(RestCall.class, preferenceManager.getBaseUrl(), preferenceManager.getApiKey())
                .getLogin("send_otp_with_mail", loginActivityCcp.getSelectedCountryCodeWithPlus(), etAdminLoginMobile_Email.getText().toString(),
                        "2", etAdminLoginPassword.getText().toString(), tokenStr)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                .subscribe(new Subscriber<AdminLoginResponce>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AdminLoginResponce responce) {

                    }
                });
    }

    private void callDialog(boolean emailOtp, boolean voiceOtp) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The dialog gets the entered mobile or email and the country code, plus the server's
        // flags that decide whether email and voice options are offered.
        otpDialogFragment = new AddMoreOTPDialogFragment(etAdminLoginMobile_Email.getText().toString(),
                loginActivityCcp.getSelectedCountryCodeWithPlus(), emailOtp, voiceOtp);
        // Not cancelable, so back presses and outside taps cannot close it while a code is
        // expected.
        otpDialogFragment.setCancelable(false);
        // This tag must match the findFragmentByTag lookup in onCreate for a recreated screen to
        // find the dialog again.
        otpDialogFragment.show(ft, "OTPDialogFragment");
    }

    @Override
    public void onOtpReceived(String otp) {
        // The code is kept in the field as well as forwarded to the dialog.
        this.otp = otp;
        // Assumes callDialog has already run; an SMS arriving before the dialog exists makes
        // otpDialogFragment null and throws.
        otpDialogFragment.setOtp(otp.toCharArray());
    }

    @Override
    public void onOtpTimeout() {
    }

    /**
     * Verifies the code against the same country code and mobile or email used to request it,
     * sending the push token, this device's ID and the platform name "android".
     */
    public void goLogin(String otp) {
        tools.showLoading();
        RestClient.createService(RestCall.class, preferenceManager.getBaseUrl(), preferenceManager.getApiKey())
                .sendOtp("verify_otp", loginActivityCcp.getSelectedCountryCodeWithPlus(), etAdminLoginMobile_Email.getText().toString(),
                        otp, tokenStr, Tools.getDeviceID(AddMoreLoginAdminActivity.this), "android")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdminLoginResponce>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        tools.stopLoading();
                        Tools.toast(AddMoreLoginAdminActivity.this, "" + e.getMessage(), 1);
                    }

                    @Override
                    public void onNext(AdminLoginResponce responce) {
                        tools.stopLoading();
                        if (responce.getStatus().equalsIgnoreCase("200")) {
                            Tools.toast(AddMoreLoginAdminActivity.this, "" + responce.getMessage(), 2);
                            // Reads the selected society before clearPreferences below wipes it,
                            // so these steps must stay in this order.
                            societyArrayList.add(preferenceManager.getObject(VariableBag.SELECTED_SOCIETY, SocietyResponce.Society.class));

                            oldPreferenceManager.setLocalSociety(VariableBag.SELECTED_SOCIETY_LIST, societyArrayList);
                            // The login response is stored under the society ID the server
                            // returns, one entry per society.
                            oldPreferenceManager.setObject(responce.getSocietyId(), responce);
                            preferenceManager.clearPreferences();
                            Intent intent = new Intent(AddMoreLoginAdminActivity.this, MyLoggedInSocietyActivity.class);
                            // These flags clear the existing task, so Back from the society list
                            // cannot return to this login screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            Tools.toast(AddMoreLoginAdminActivity.this, "" + responce.getMessage(), 1);
                        }
                    }
                });
    }

    @OnClick(R.id.tvForgotPasswod)
    void tvForgotPasswod() {

    }
}
