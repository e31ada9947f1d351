/*
 * Binds the login screen's views to the fields of AddMoreLoginAdminActivity by resource ID, and
 * routes taps on the back, permission and forgot-password views to its methods. Each required view
 * is found under the source view and assigned to the activity. Each clickable view is also kept in
 * a private field. unbind() nulls the activity's fields, detaches each listener and drops the held
 * views. A second call throws.
 */
package com.dalredex.fincasysadmin.addMoreSociety;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalredex.fincasysadmin.R;
import com.dalredex.fincasysadmin.contryCodePicker.CountryCodePicker;

public class AddMoreLoginAdminActivity_ViewBinding implements Unbinder {
  private AddMoreLoginAdminActivity target;

  private View tvBackView;

  private View tvPermissionView;

  private View tvForgotPasswodView;

  /**
   * Uses the window's decor view as the lookup root, so it must run after setContentView or the
   * required lookups fail.
   */
  public AddMoreLoginAdminActivity_ViewBinding(AddMoreLoginAdminActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddMoreLoginAdminActivity_ViewBinding(final AddMoreLoginAdminActivity target, View source) {
    this.target = target;

    target.etAdminLoginMobile_Email = Utils.findRequiredViewAsType(source, R.id.etAdminLoginMobile_Email, "field 'etAdminLoginMobile_Email'", EditText.class);
    target.etAdminLoginPassword = Utils.findRequiredViewAsType(source, R.id.etAdminLoginPassword, "field 'etAdminLoginPassword'", EditText.class);
    target.tv_society_name = Utils.findRequiredViewAsType(source, R.id.tv_society_name, "field 'tv_society_name'", TextView.class);
    View view;
    // This view is both a field and a click target, so it is found once, cast to TextView for the
    // field, then given the listener.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tv_back' and method 'tv_back'");
    target.tv_back = Utils.castView(view, R.id.tv_back, "field 'tv_back'", TextView.class);
    tvBackView = view;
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
    // The permission and forgot-password views have no field in the activity; they are held here
    // only so unbind() can remove their listeners.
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
    // Debouncing drops a repeat tap that arrives before the previous one has been handled, so each
    // handler runs once per quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvForgotPasswod();
      }
    });
  }

  @Override
  public void unbind() {
    AddMoreLoginAdminActivity target = this.target;
    // target is cleared before the views are released, so a repeated unbind() fails here instead
    // of reaching the null listener fields.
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

    // Removing each listener stops the anonymous classes from keeping a reference to the activity
    // after unbinding.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvPermissionView.setOnClickListener(null);
    tvPermissionView = null;
    tvForgotPasswodView.setOnClickListener(null);
    tvForgotPasswodView = null;
  }
}
