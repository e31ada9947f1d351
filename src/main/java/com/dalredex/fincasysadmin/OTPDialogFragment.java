/*
 * Dialog for entering an OTP during admin login. The number and code come from the arguments, are
 * restored in onCreate and shown read-only, and a 60 second countdown starts once the view exists.
 * When it ends, resend options appear; each one asks the host for a new OTP and restarts the
 * countdown. Pressing the action button or filling the OTP view runs field validation, and success
 * with a long enough OTP hands it to the host. The host must be LoginAdminActivity, because both
 * requests cast the activity to it.
 */
package com.dalredex.fincasysadmin;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mukesh.OtpView;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class OTPDialogFragment extends DialogFragment implements Validator.ValidationListener {

    /**
     * Validated on each validate() call; since the field is filled from the arguments and
     * disabled, the rule checks the number that was passed in, 8 to 10 characters.
     */
    @BindView(R.id.et_mobile_register)
    @Length(max = 10, min = 8, message = "Enter valid mobile number")
    TextInputEditText mobile;
    @BindView(R.id.ib_truemobile_register)
    ImageButton truebtn;
    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.btn_action_register)
    AppCompatButton actionbtn;
    @BindView(R.id.otp_view)
    OtpView otp_view;
    @BindView(R.id.tiEt_code)
    TextInputEditText tiEt_code;
    @BindView(R.id.lin_call_otp)
    LinearLayout lin_call_otp;
    @BindView(R.id.lin_email_otp)
    LinearLayout lin_email_otp;
    @BindView(R.id.tv_coundown_otp)
    public TextView tv_coundown;
    /**
     * Both values are set from the arguments in onCreate, before onViewCreated copies them into
     * the fields.
     */
    private String mobileStr;
    private String code;
    @BindView(R.id.OTPDialogFragLlResend)
    LinearLayout OTPDialogFragLlResend;

    private Validator validator;
    /**
     * Holds the running countdown so onDestroyView can cancel it.
     */
    private CountDownTimer timer;


    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set in onStart because the window is attached by then; it gives the dialog full
            // width and lets the layout's own background show.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar must be removed before any content is added, which this hook allows.
        dialog.getWindow().requestFeature(STYLE_NO_TITLE);
        return dialog;
    }

    /**
     * The two flags decide which extra resend channels onFinish reveals.
     */
    boolean isEmail;
    boolean isCall;

    /**
     * For the fragment manager, which recreates the dialog with this constructor; onCreate then
     * restores the fields from the arguments.
     */
    public OTPDialogFragment() {
        super();
    }

    /**
     * Arguments are held in a Bundle, so they are restored if the system recreates the fragment.
     */
    public OTPDialogFragment(String mobileStr, String code, boolean isEmail, boolean isCall) {
        super();
        Bundle arguments = new Bundle();
        arguments.putString("mobileStr", mobileStr);
        arguments.putString("code", code);
        arguments.putBoolean("isEmail", isEmail);
        arguments.putBoolean("isCall", isCall);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without arguments.
        Bundle arguments = requireArguments();
        this.mobileStr = arguments.getString("mobileStr");
        this.code = arguments.getString("code");
        this.isEmail = arguments.getBoolean("isEmail");
        this.isCall = arguments.getBoolean("isCall");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.otp_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mobile.setText(mobileStr);
        tiEt_code.setText(code);
        mobile.setEnabled(false);
        mobile.setFocusable(false);
        validator = new Validator(this);
        validator.setValidationListener(this);
        // Both triggers only start validation; the result arrives in onValidationSucceeded or
        // onValidationFailed.
        actionbtn.setOnClickListener(view1 -> {
            validator.validate();
        });

        actionbtn.setText("Verify");
        countDownTimer();


        otp_view.setOtpCompletionListener(otp -> {
            validator.validate();
        });

    }

    private void countDownTimer() {

        // Counts 60 seconds in 1 second ticks; a resend, offered only once it has finished,
        // starts the next one.
        timer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {

                // Example: 45000 ms left gives 0 minutes and 45 seconds, shown as "00:45"; the
                // full 60000 ms gives "01:00".
                String hms = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                tv_coundown.setText(hms);
            }

            public void onFinish() {
                // The resend row stays hidden until the countdown ends, so a new OTP can be
                // requested at most once a minute.
                OTPDialogFragLlResend.setVisibility(View.VISIBLE);
                tv_coundown.setText("00:00");
                if (isEmail) {
                    lin_email_otp.setVisibility(View.VISIBLE);
                } else {
                    lin_email_otp.setVisibility(View.GONE);
                }
                if (isCall) {
                    lin_call_otp.setVisibility(View.VISIBLE);
                } else {
                    lin_call_otp.setVisibility(View.GONE);
                }
            }
        }.start();

    }

    @Override
    public void onDestroyView() {
        // The countdown holds the views; it ends with them.
        timer.cancel();
        super.onDestroyView();
    }

    @OnClick(R.id.OTPDialogFragBtn_resend_register)
    void OTPDialogFragBtn_resend_register() {
        // Hiding the row first means the options stay hidden while the new countdown runs.
        OTPDialogFragLlResend.setVisibility(View.GONE);
        // The code passed to sendOtp tells the host which option was chosen: "0" here, "1" for the
        // call option, "2" for email.
        sendOtp("0");
        countDownTimer();
    }

    @OnClick(R.id.OTPDialogFragTvBtn_call_otp)
    void OTPDialogFragTvBtn_call_otp() {
        OTPDialogFragLlResend.setVisibility(View.GONE);
        sendOtp("1");
        countDownTimer();
    }

    @OnClick(R.id.OTPDialogFragTvBtn_email_otp)
    void OTPDialogFragTvBtn_email_otp() {
        OTPDialogFragLlResend.setVisibility(View.GONE);
        sendOtp("2");
        countDownTimer();
    }

    @Override
    public void onValidationSucceeded() {

        String otp = Objects.requireNonNull(otp_view.getText()).toString();
        // At least four characters after trimming are required; "123" shows a toast and sends
        // nothing.
        if (otp.trim().length() > 3) {
            goLogin(otp);
        } else {
            Tools.toast(getActivity(), "Enter valid OTP", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Text inputs show the message inline; any other view gets a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages
            if (view instanceof TextInputEditText) {
                ((TextInputEditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills the OTP programmatically; the view's completion listener then validates it and logs in.
     */
    public void setOtp(String otp) {
        // otp_view is still null before the view has been created; the catch keeps a call at that
        // point from crashing.
        try {
            otp_view.setText(otp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the login screen that opened the dialog for another OTP.
     */
    protected void sendOtp(String regType) {
        ((LoginAdminActivity) requireActivity()).sendOtp(false, regType);
    }

    /**
     * Hands the entered OTP to the host activity, which carries out the login.
     */
    protected void goLogin(String otp) {
        ((LoginAdminActivity) requireActivity()).goLogin(otp);
    }

    @OnClick(R.id.iv_close)
    public void iv_close() {
        dismiss();
    }
}
