/*
 * Looks up the content view and background image of a BannersAdapter.MainViewHolder in its item
 * layout on construction, and clears both fields again on unbind.
 */
package com.pririrex.livewalls.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pririrex.livewalls.R;

public class BannersAdapter$MainViewHolder_ViewBinding implements Unbinder {
  private BannersAdapter.MainViewHolder target;

  @UiThread
  public BannersAdapter$MainViewHolder_ViewBinding(BannersAdapter.MainViewHolder target, View source) {
    this.target = target;

    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.image = Utils.findRequiredViewAsType(source, R.id.image__bgr, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannersAdapter.MainViewHolder target = this.target;
    // Unbinding works only once: the target is nulled first, so a second call lands here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.image = null;
  }
}
