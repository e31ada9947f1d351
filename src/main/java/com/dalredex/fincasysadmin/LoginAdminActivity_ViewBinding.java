/*
 * Fills LoginAdminActivity's bound fields and click handlers from views found by id, and clears
 * them again on unbind. The constructor sets each field through Utils.findRequiredViewAsType,
 * which throws when a view is absent or of the wrong type. It wraps the tv_back, tv_permission and
 * tvForgotPasswod handlers in DebouncingOnClickListener. Those three views are kept in private
 * fields only so that unbind can detach their listeners.
 */
package com.dalredex.fincasysadmin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalredex.fincasysadmin.contryCodePicker.CountryCodePicker;

public class LoginAdminActivity_ViewBinding implements Unbinder {
  private LoginAdminActivity target;

  private View tvBackView;

  private View tvPermissionView;

  private View tvForgotPasswodView;

  @UiThread
  public LoginAdminActivity_ViewBinding(LoginAdminActivity target) {
    // Searches from the window's decor view, so it needs setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginAdminActivity_ViewBinding(final LoginAdminActivity target, View source) {
    this.target = target;

    View view;
    target.etAdminLoginMobile_Email = Utils.findRequiredViewAsType(source, R.id.etAdminLoginMobile_Email, "field 'etAdminLoginMobile_Email'", EditText.class);
    target.etAdminLoginPassword = Utils.findRequiredViewAsType(source, R.id.etAdminLoginPassword, "field 'etAdminLoginPassword'", EditText.class);
    target.tv_society_name = Utils.findRequiredViewAsType(source, R.id.tv_society_name, "field 'tv_society_name'", TextView.class);
    // tv_back is both a field and a click target, so the view is found once and then cast into the
    // field.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tv_back' and method 'tv_back'");
    target.tv_back = Utils.castView(view, R.id.tv_back, "field 'tv_back'", TextView.class);
    tvBackView = view;
    // The debouncing wrapper suppresses rapid repeated clicks, so a double tap calls tv_back only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tv_back();
      }
    });
    target.iv_back_img = Utils.findRequiredViewAsType(source, R.id.iv_back_img, "field 'iv_back_img'", ImageView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", AppCompatCheckBox.class);
    target.loginActivityCcp = Utils.findRequiredViewAsType(source, R.id.loginActivityCcp, "field 'loginActivityCcp'", CountryCodePicker.class);
    target.loginActivityLlTermsAndConditions = Utils.findRequiredViewAsType(source, R.id.loginActivityLlTermsAndConditions, "field 'loginActivityLlTermsAndConditions'", LinearLayout.class);
    target.ch_policy = Utils.findRequiredViewAsType(source, R.id.ch_policy, "field 'ch_policy'", CheckBox.class);
    target.loginActivityByCont = Utils.findRequiredViewAsType(source, R.id.loginActivityByCont, "field 'loginActivityByCont'", TextView.class);
    target.loginActivityTvTerms1 = Utils.findRequiredViewAsType(source, R.id.loginActivityTvTerms1, "field 'loginActivityTvTerms1'", TextView.class);
    // tv_permission and tvForgotPasswod bind only methods, so their views are held just in these
    // private members.
    view = Utils.findRequiredView(source, R.id.tv_permission, "method 'tv_permission'");
    tvPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tv_permission();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvForgotPasswod, "method 'tvForgotPasswod'");
    tvForgotPasswodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvForgotPasswod();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginAdminActivity target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAdminLoginMobile_Email = null;
    target.etAdminLoginPassword = null;
    target.tv_society_name = null;
    target.tv_back = null;
    target.iv_back_img = null;
    target.check = null;
    target.loginActivityCcp = null;
    target.loginActivityLlTermsAndConditions = null;
    target.ch_policy = null;
    target.loginActivityByCont = null;
    target.loginActivityTvTerms1 = null;

    // Removing the listeners keeps these views from calling back into the released activity.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvPermissionView.setOnClickListener(null);
    tvPermissionView = null;
    tvForgotPasswodView.setOnClickListener(null);
    tvForgotPasswodView = null;
  }
}
