/*
 * Connects OTPDialogFragment's annotated fields and click handlers to the inflated layout and
 * clears them again. Each field lookup goes through findRequiredViewAsType, which throws if the id
 * is missing or the view has another type, with the quoted name in the message. The close view is
 * both a field and a click target, so it is looked up once and then cast. The resend, call and
 * email views only forward clicks, so no field is set for them. Every clicked view is kept in its
 * own field so that unbind can remove its listener.
 */
package com.dalredex.fincasysadmin;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.mukesh.OtpView;

public class OTPDialogFragment_ViewBinding implements Unbinder {
  private OTPDialogFragment target;

  /**
   * Kept only so unbind can detach its click listener; the next three fields do the same.
   */
  private View ivCloseView;

  private View resendView;

  private View callOtpView;

  private View emailOtpView;

  public OTPDialogFragment_ViewBinding(final OTPDialogFragment target, View source) {
    this.target = target;

    View view;
    target.lin_email_otp = Utils.findRequiredViewAsType(source, R.id.lin_email_otp, "field 'lin_email_otp'", LinearLayout.class);
    target.lin_call_otp = Utils.findRequiredViewAsType(source, R.id.lin_call_otp, "field 'lin_call_otp'", LinearLayout.class);
    target.OTPDialogFragLlResend = Utils.findRequiredViewAsType(source, R.id.OTPDialogFragLlResend, "field 'OTPDialogFragLlResend'", LinearLayout.class);
    target.tv_coundown = Utils.findRequiredViewAsType(source, R.id.tv_coundown_otp, "field 'tv_coundown'", TextView.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.et_mobile_register, "field 'mobile'", TextInputEditText.class);
    target.truebtn = Utils.findRequiredViewAsType(source, R.id.ib_truemobile_register, "field 'truebtn'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'iv_close'");
    target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
    ivCloseView = view;
    // DebouncingOnClickListener drops any click that comes before its posted re-enable has run, so
    // a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.iv_close();
      }
    });
    target.actionbtn = Utils.findRequiredViewAsType(source, R.id.btn_action_register, "field 'actionbtn'", AppCompatButton.class);
    target.otp_view = Utils.findRequiredViewAsType(source, R.id.otp_view, "field 'otp_view'", OtpView.class);
    target.tiEt_code = Utils.findRequiredViewAsType(source, R.id.tiEt_code, "field 'tiEt_code'", TextInputEditText.class);
    // No field is bound for this view; the lookup exists only to attach the resend handler.
    view = Utils.findRequiredView(source, R.id.OTPDialogFragBtn_resend_register, "method 'OTPDialogFragBtn_resend_register'");
    resendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OTPDialogFragBtn_resend_register();
      }
    });
    view = Utils.findRequiredView(source, R.id.OTPDialogFragTvBtn_call_otp, "method 'OTPDialogFragTvBtn_call_otp'");
    callOtpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OTPDialogFragTvBtn_call_otp();
      }
    });
    view = Utils.findRequiredView(source, R.id.OTPDialogFragTvBtn_email_otp, "method 'OTPDialogFragTvBtn_email_otp'");
    emailOtpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OTPDialogFragTvBtn_email_otp();
      }
    });
  }

  @Override
  public void unbind() {
    OTPDialogFragment target = this.target;
    // Clearing the target first makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lin_email_otp = null;
    target.lin_call_otp = null;
    target.OTPDialogFragLlResend = null;
    target.tv_coundown = null;
    target.mobile = null;
    target.truebtn = null;
    target.iv_close = null;
    target.actionbtn = null;
    target.otp_view = null;
    target.tiEt_code = null;

    // Removing the listeners stops the views from calling back into the fragment after unbind.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    resendView.setOnClickListener(null);
    resendView = null;
    callOtpView.setOnClickListener(null);
    callOtpView = null;
    emailOtpView.setOnClickListener(null);
    emailOtpView = null;
  }
}
