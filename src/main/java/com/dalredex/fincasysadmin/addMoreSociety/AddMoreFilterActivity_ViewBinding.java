/*
 * Binds the views of the filter screen to the fields of AddMoreFilterActivity by resource ID, and
 * routes taps on the next button to its click() method. The constructor looks up every required
 * view under the source view and assigns it to the activity. unbind() nulls those fields and
 * detaches the click listener. It may run only once per binding, because a second call throws.
 */
package com.dalredex.fincasysadmin.addMoreSociety;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalredex.fincasysadmin.R;

public class AddMoreFilterActivity_ViewBinding implements Unbinder {
  private AddMoreFilterActivity target;

  private View viewBtnNext;

  /**
   * Uses the window's decor view as the lookup root, so it must run after setContentView or the
   * required lookups fail.
   */
  public AddMoreFilterActivity_ViewBinding(AddMoreFilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddMoreFilterActivity_ViewBinding(final AddMoreFilterActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent from the layout or the view is not of the
    // given class; the quoted text names the field in that error.
    target.tv_country = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'tv_country'", TextView.class);
    target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tv_state'", TextView.class);
    target.tv_city = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tv_city'", TextView.class);
    target.ps_bar = Utils.findRequiredViewAsType(source, R.id.ps_bar, "field 'ps_bar'", ProgressBar.class);
    target.card_location = Utils.findRequiredViewAsType(source, R.id.card_location, "field 'card_location'", LinearLayout.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.cir_imag_logo = Utils.findRequiredViewAsType(source, R.id.cir_imag_logo, "field 'cir_imag_logo'", ImageView.class);
    target.lin_country = Utils.findRequiredViewAsType(source, R.id.lin_country, "field 'lin_country'", LinearLayout.class);
    target.lin_state = Utils.findRequiredViewAsType(source, R.id.lin_state, "field 'lin_state'", LinearLayout.class);
    target.lin_city = Utils.findRequiredViewAsType(source, R.id.lin_city, "field 'lin_city'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'click'");
    // Kept only so unbind() can remove the listener it sets next.
    viewBtnNext = view;
    // The debouncing listener drops a repeat tap that arrives before the previous one has been
    // handled, so click() does not fire twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click();
      }
    });
  }

  @Override
  public void unbind() {
    AddMoreFilterActivity target = this.target;
    // target doubles as the "still bound" flag: it is cleared first, so any later unbind() fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_country = null;
    target.tv_state = null;
    target.tv_city = null;
    target.ps_bar = null;
    target.card_location = null;
    target.iv_back = null;
    target.cir_imag_logo = null;
    target.lin_country = null;
    target.lin_state = null;
    target.lin_city = null;

    // Removing the listener stops the anonymous class from keeping a reference to the activity
    // after unbinding.
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
  }
}
