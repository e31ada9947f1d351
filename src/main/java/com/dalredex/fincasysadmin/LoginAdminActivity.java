/*
 * Runs the admin login screen: a validated mobile-or-email and password are sent with a Firebase
 * messaging token to request an OTP, and the OTP is then verified to open a session. Control runs
 * from the sign-in button through validator.validate() to onValidationSucceeded. That method
 * requires the policy checkbox and a token; when the token is missing, getToken fetches it and
 * re-runs validation. sendOtp shows OTPDialogFragment, arms the SMS Retriever and fires
 * callForEmail once per instance. The SMS receiver is registered in onStart and unregistered in
 * onStop, and forwards codes to the dialog through onOtpReceived. goLogin verifies the OTP passed
 * to it and stores the session.
 */
package com.dalredex.fincasysadmin;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalredex.fincasysadmin.askPermission.AutoStartFragment;
import com.dalredex.fincasysadmin.askPermission.WindowPopUpFragment;
import com.dalredex.fincasysadmin.contryCodePicker.CountryCodePicker;
import com.dalredex.fincasysadmin.network.AdminLoginResponce;
import com.dalredex.fincasysadmin.network.RestCall;
import com.dalredex.fincasysadmin.network.RestClient;
import com.dalredex.fincasysadmin.selectsociety.SocietyResponce;
import com.dalredex.fincasysadmin.service.OtpReceivedInterface;
import com.dalredex.fincasysadmin.service.SmsBroadcastReceiver;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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

/**
 * Serves as both the Saripaar validation listener for the annotated fields and the OTP callback
 * target of SmsBroadcastReceiver.
 */
public class LoginAdminActivity extends AppCompatActivity implements Validator.ValidationListener, OtpReceivedInterface {

    @BindView(R.id.etAdminLoginMobile_Email)
    @NotEmpty
    EditText etAdminLoginMobile_Email;
    @BindView(R.id.etAdminLoginPassword)
    EditText etAdminLoginPassword;
    @BindView(R.id.tv_society_name)
    TextView tv_society_name;
    @BindView(R.id.tv_back)
    TextView tv_back;
    @BindView(R.id.iv_back_img)
    ImageView iv_back_img;
    Validator validator;
    /**
     * Mirrors the checked state of check through the listener set in onCreate, starting as true.
     */
    boolean val=true;
    PreferenceManager preferenceManager;
    ArrayList<SocietyResponce.Society> societyArrayList;

    @BindView(R.id.check)
    AppCompatCheckBox check;
    /**
     * Lets callForEmail run only after the first successful sendOtp of this activity instance;
     * nothing sets it back to true.
     */
    boolean isCallOneTime = true;
    /**
     * Token sent with every OTP request and verification; it stays null until a fetch succeeds,
     * and onValidationSucceeded checks it before sending.
     */
    String tokenStr;
    @BindView(R.id.loginActivityCcp)
    CountryCodePicker loginActivityCcp;
    /**
     * Last OTP delivered by SMS, kept as well as being forwarded to the dialog.
     */
    String otp;
    Tools tools;
    SmsBroadcastReceiver mSmsBroadcastReceiver;
    IntentFilter intentFilter;

    @BindView(R.id.loginActivityLlTermsAndConditions)
    LinearLayout loginActivityLlTermsAndConditions;
    @BindView(R.id.ch_policy)
    CheckBox ch_policy;
    @BindView(R.id.loginActivityByCont)
    TextView loginActivityByCont;
    @BindView(R.id.loginActivityTvTerms1)
    TextView loginActivityTvTerms1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_admin);
        ButterKnife.bind(LoginAdminActivity.this);
        // Validator reads this activity's annotated fields, so it is built after ButterKnife.bind
        // has filled them.
        validator = new Validator(this);
        validator.setValidationListener(this);
        preferenceManager=new PreferenceManager(LoginAdminActivity.this);
        tools = new Tools(LoginAdminActivity.this);
        societyArrayList = new ArrayList<>();
        // Shows the society chosen earlier, read from the static VariableBag.SOCIETY_NAME.
        tv_society_name.setText(VariableBag.SOCIETY_NAME);

        loginActivityLlTermsAndConditions.setVisibility(View.VISIBLE);

        // Prefetches the token at startup so that a later sign-in tap can go straight to sendOtp.
        // The success listener stores only a non-empty token, while the complete listener stores
        // the result of any successful task.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        if (!TextUtils.isEmpty(token)) {
                            tokenStr = token;
                            preferenceManager.setKeyValueString("token",token);
                            Log.d("TAG", "retrieve token successful");
                        } else {
                            Log.w("TAG", "token should not be null...");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                    }
                }).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    tokenStr= task.getResult();

                    preferenceManager.setKeyValueString("token",tokenStr);
                }
            }
        });

        Button admin_sign_in = findViewById(R.id.admin_sign_in);
        admin_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Validation results arrive in onValidationSucceeded or onValidationFailed.
               validator.validate();
            }
        });

        Tools.displayImage(LoginAdminActivity.this,iv_back_img, VariableBag.BACKIMG);

        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                val=isChecked;
            }
        });

        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        // The receiver reports back through this activity's onOtpReceived and onOtpTimeout.
        mSmsBroadcastReceiver.setOnOtpListeners(LoginAdminActivity.this);
        // After the system recreates this screen, the SMS goes to the OTP dialog it restored.
        otpDialogFragment = (OTPDialogFragment) getSupportFragmentManager().findFragmentByTag("OTPDialogFragment");

        // Filter used when registering in onStart; SMS_RETRIEVED_ACTION is the broadcast the SMS
        // Retriever sends once startSMSListener has armed it.
        intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.EXTRA_SMS_MESSAGE);
        intentFilter.addAction(SmsRetriever.EXTRA_STATUS);
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

        loginActivityByCont.setText(getString(R.string.i_agree_to_dalredex));


        loginActivityTvTerms1.setText(getString(R.string.terms_conditions_privacy));
        // Turns the terms text into a tappable link after it has been set.
        termsAndPrivacyPolicyTextView(loginActivityTvTerms1);


    }

    //SHOWING TERMSANDCONDITION
    private void termsAndPrivacyPolicyTextView(TextView textView) {
        // A null view is skipped without any effect.
        if (textView != null) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(getString(R.string.terms_conditions_privacy));

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent =new Intent(LoginAdminActivity.this,TermAndConditions.class);
                    startActivity(intent);
                }


                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Draws the link white, underlined and fake-bold in place of the default link
                    // look.
                    ds.setColor(getResources().getColor(R.color.white));
                    ds.setUnderlineText(true);
                    ds.setFakeBoldText(true);
                }
            };
            // The builder holds only the terms string, so the span covers all of it: for a
            // 30-character string, the start is 30 - 30 = 0 and the end is 30.
            spannableString.setSpan(clickableSpan, spannableString.length() - getString(R.string.terms_conditions_privacy).length(), spannableString.length(), 0);
            // LinkMovementMethod routes touches on the span to its onClick; without it the text
            // would not react.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        }

    }

    @OnClick(R.id.tvForgotPasswod)
    void tvForgotPasswod(){
    }

    @OnClick(R.id.tv_permission)
    void tv_permission(){
        checkDrawOverlayPermission();
    }

    private void checkDrawOverlayPermission() {
        // Settings.canDrawOverlays and the overlay settings screen need API 23, so on older
        // devices the tap does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /** check if we already  have permission to draw over other apps */

            if (Build.BRAND.equalsIgnoreCase("xiaomi") || Build.BRAND.equalsIgnoreCase("Redmi")) {

                // The popup appears only while overlay drawing is not yet allowed; once it is
                // allowed, a tap on these two brands does nothing at all.
                if (!Settings.canDrawOverlays(this)) {
                    WindowPopUpFragment fragment = new WindowPopUpFragment();
                    fragment.show(getSupportFragmentManager(), "windowPopUpFragment");

                    // The answer is handled after show(): true opens the vendor permission editor
                    // for this package, and false falls back to the auto-start dialog.
                    fragment.setUpInterface(b -> {
                        if (b) {
                            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", getPackageName());
                            startActivity(intent);
                        } else {
                            enableAutoStart();
                        }
                    });
                }

            } else if (Build.BRAND.equalsIgnoreCase("oneplus")) {
                // Opens the system overlay settings page for this package without first checking
                // whether the permission is already granted.
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,    Uri.parse("package:" + getPackageName()));
                startActivity(myIntent);
            } else
                enableAutoStart();
        }
    }

    /**
     * Shows AutoStartFragment; brands outside the two checked branches reach it directly.
     */
    public void enableAutoStart() {
        AutoStartFragment updateDialogFragment = new AutoStartFragment();
        updateDialogFragment.show(getSupportFragmentManager(), "autoStartDialog");
    }

    @OnClick(R.id.tv_back)
    public void tv_back(){
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each start, so that it pairs with the unregister in onStop.
        registerReceiver(mSmsBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // the catch absorbs that.
        try {
            if (mSmsBroadcastReceiver != null) {
                unregisterReceiver(mSmsBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Arms the SMS Retriever, which waits for a matching message for a limited time and then
     * broadcasts SMS_RETRIEVED_ACTION to the receiver registered in onStart. It is called only
     * after the server has accepted the OTP request.
     */
    public void startSMSListener() {
        SmsRetrieverClient mClient = SmsRetriever.getClient(this);
        Task<Void> mTask = mClient.startSmsRetriever();
        mTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override

            public void onSuccess(Void aVoid) {
                // API successfully started
            }
        });
        // A start failure only shows a generic toast; the dialog is already open at that point, so
        // the code can still be typed in.
        mTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Fail to start API
                Toast.makeText(LoginAdminActivity.this, "Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        // Consent is checked only after field validation passes; with the policy box unticked,
        // nothing is sent and focus moves to the box.
        if (ch_policy.isChecked()) {
            // A missing token diverts to getToken, whose success listener re-runs validation, so
            // the OTP request is sent only once a token is held.
            if (tokenStr == null || tokenStr.length() <= 0) {
                getToken();

            } else {
                sendOtp(true, "0");

            }

        }else {
            Tools.toast(LoginAdminActivity.this,getString(R.string.please_agree_to_are_user_policy_to_continue),1);
            ch_policy.requestFocus();
        }
    }

    /**
     * Fetches the token on demand; a failure shows its message as a toast and leaves tokenStr
     * unchanged, so the next sign-in tap tries again.
     */
    private void getToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        if (!TextUtils.isEmpty(token)) {
                            tokenStr = token;
                            preferenceManager.setKeyValueString("token",token);
                            // Re-validating restarts the login flow, now with tokenStr set; only
                            // this listener does it, so one fetch requests the OTP once.
                            validator.validate();
                            Log.d("TAG", "retrieve token successful");
                        } else {
                            Log.w("TAG", "token should not be null...");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Appending "" turns a null message into the text "null" instead of
                        // failing.
                        Tools.toast(LoginAdminActivity.this,e.getMessage()+"",Toast.LENGTH_LONG);
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                    }
                }).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // Stores any successful result again, but does not re-run validation.
                if (task.isSuccessful()) {
                    tokenStr = task.getResult();
                    preferenceManager.setKeyValueString("token",tokenStr);
                }
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing field gets its own message: an EditText shows it inline through setError,
        // and any other view shows it as a toast.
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
     * Requests an OTP with the action send_otp_with_mail. The call runs on the io scheduler and
     * reports on the main thread, where both onNext and onError stop the loading overlay started
     * here. showDialog decides whether the dialog and the SMS listener start, and regType is
     * passed to the server unchanged.
     */
    public void sendOtp(boolean showDialog, String regType) {
        tools.showLoading();
        // A new service is built for each call from the stored base URL plus VariableBag.SUB_URL
        // and the stored API key.
        RestCall call = RestClient.createService(RestCall.class,preferenceManager.getBaseUrl()+ VariableBag.SUB_URL,preferenceManager.getApiKey());
        call.getLogin("send_otp_with_mail",loginActivityCcp.getSelectedCountryCodeWithPlus(),etAdminLoginMobile_Email.getText().toString(),regType,etAdminLoginPassword.getText().toString(),tokenStr)
            .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdminLoginResponce>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        tools.stopLoading();
                        Tools.toast(LoginAdminActivity.this,e.getMessage()+"",Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onNext(AdminLoginResponce responce) {
                        tools.stopLoading();
                        // Status is compared as the string "200"; any other value only shows the
                        // server message.
                        if (responce.getStatus().equalsIgnoreCase("200")) {
                            if(showDialog) {
                                // The response's isEmailOtp and isVoiceOtp flags are handed to the
                                // dialog as its mail and voice options.
                                callDialog(responce.isEmailOtp(),responce.isVoiceOtp());
                                startSMSListener();
                            }
                            // After the first accepted request, the same request is sent once more
                            // through callForEmail with regType "2".
                            if(isCallOneTime) {
                                isCallOneTime = false;
                                callForEmail();
                            }
                            Tools.toast(LoginAdminActivity.this,responce.getMessage()+"",2);
                        } else {
                            Tools.toast(LoginAdminActivity.this,responce.getMessage()+"",Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Repeats the OTP request with regType fixed to "2" and no loading overlay. Its result is
     * observed on a new thread and ignored, so it touches no views and reports nothing to the
     * user.
     */
    private void callForEmail() {
        RestCall call = RestClient.createService(RestCall.class,preferenceManager.getBaseUrl()+ VariableBag.SUB_URL,preferenceManager.getApiKey());
        call.getLogin("send_otp_with_mail",loginActivityCcp.getSelectedCountryCodeWithPlus(),etAdminLoginMobile_Email.getText().toString(),"2",etAdminLoginPassword.getText().toString(),tokenStr)
            .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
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

    /**
     * Held so that onOtpReceived can push an SMS code into the dialog; each callDialog replaces
     * it.
     */
    OTPDialogFragment otpDialogFragment;
    private void callDialog(boolean mailOption,boolean voiceOption) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        otpDialogFragment = new OTPDialogFragment(etAdminLoginMobile_Email.getText().toString(),loginActivityCcp.getSelectedCountryCodeWithPlus(),mailOption,voiceOption);
        // Without cancelable, back presses and outside taps cannot close the dialog.
        otpDialogFragment.setCancelable(false);
        // This tag is what onCreate looks up to reattach otpDialogFragment after the screen is
        // recreated.
        otpDialogFragment.show(fragmentTransaction, "OTPDialogFragment");
    }


    @Override
    public void onOtpReceived(String otp) {
        this.otp = otp;
        // Throws NullPointerException if an SMS arrives before any dialog was created, as
        // otpDialogFragment is still null then.
        otpDialogFragment.setOtp(otp);
    }

    @Override
    public void onOtpTimeout() {

    }
    /**
     * Verifies the OTP with the action verify_otp, sending the token, the device id and the
     * platform "android". On status "200" it saves the selected society and the admin's session
     * data, then starts FullscreenActivity in a fresh task.
     */
    public void goLogin(String otp) {
        tools.showLoading();
        RestCall call = RestClient.createService(RestCall.class,preferenceManager.getBaseUrl()+ VariableBag.SUB_URL,preferenceManager.getApiKey());
        call.sendOtp("verify_otp",loginActivityCcp.getSelectedCountryCodeWithPlus(),etAdminLoginMobile_Email.getText().toString(),otp,tokenStr, Tools.getDeviceID(this),"android")
            .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdminLoginResponce>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        tools.stopLoading();
                        Tools.toast(LoginAdminActivity.this,e.getMessage()+"",Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onNext(AdminLoginResponce responce) {
                        tools.stopLoading();
                        if (responce.getStatus().equalsIgnoreCase("200")) {
                            Tools.toast(LoginAdminActivity.this,responce.getMessage()+"",2);
                            // societyArrayList starts empty in onCreate, so the list saved next
                            // normally holds only the society selected earlier.
                            societyArrayList.add((SocietyResponce.Society) preferenceManager.getObject(VariableBag.SELECTED_SOCIETY, SocietyResponce.Society.class));
                            preferenceManager.setLocalSociety(VariableBag.SELECTED_SOCIETY_LIST, societyArrayList);

                            // The whole response object is stored under its society id as the key.
                            preferenceManager.setObject(responce.getSocietyId(),responce);
                            preferenceManager.setRegisteredUserId(responce.getAdminId());
                            preferenceManager.setSocietyId(responce.getSocietyId());
                            preferenceManager.setKeyValueString("base_url",responce.getBase_url());
                            preferenceManager.setKeyValueString("languageId",responce.getLanguageId());
                            preferenceManager.setKeyValueString("society_name",responce.getSociety_name());
                            preferenceManager.setLoginSession();
                            preferenceManager.setKeyValueString("admin_mobile",responce.getAdminMobile());

                            Intent intent=new Intent(LoginAdminActivity.this, FullscreenActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the back stack, and
                            // finish() closes this screen too, so back cannot return to the login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            Tools.toast(LoginAdminActivity.this,responce.getMessage()+"",Toast.LENGTH_LONG);
                        }
                    }
                });
    }
}
