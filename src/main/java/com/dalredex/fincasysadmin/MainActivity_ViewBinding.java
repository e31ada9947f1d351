/*
 * Connects MainActivity's two annotated fields to views in its layout and clears them again. The
 * one-argument constructor searches the window's decor view; the second does the lookups, where
 * findRequiredViewAsType throws if an id is missing or has the wrong type.
 */
package com.dalredex.fincasysadmin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.tvTagV = Utils.findRequiredViewAsType(source, R.id.tvTagV, "field 'tvTagV'", TextView.class);
    target.iv_gif = Utils.findRequiredViewAsType(source, R.id.iv_gif, "field 'iv_gif'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTagV = null;
    target.iv_gif = null;
  }
}
