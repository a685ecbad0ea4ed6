/*
 * Fills HomeBannersFragment's two view fields from an inflated view and sets them to null again on
 * unbind.
 */
package com.pririrex.livewalls.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pririrex.livewalls.R;

public class HomeBannersFragment_ViewBinding implements Unbinder {
  private HomeBannersFragment target;

  public HomeBannersFragment_ViewBinding(HomeBannersFragment target, View source) {
    this.target = target;

    // Required lookups throw if source has no view with that id, so a layout missing list or
    // moreApps fails here.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mMoreApps = Utils.findRequiredView(source, R.id.moreApps, "field 'mMoreApps'");
  }

  @Override
  public void unbind() {
    HomeBannersFragment target = this.target;
    // A second unbind throws instead of doing nothing, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mMoreApps = null;
  }
}
