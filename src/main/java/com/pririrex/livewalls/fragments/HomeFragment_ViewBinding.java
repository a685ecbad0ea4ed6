/*
 * Connects the fab view's clicks to HomeFragment.onTapReview through a debouncing listener and
 * removes that listener on unbind.
 */
package com.pririrex.livewalls.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pririrex.livewalls.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept so that unbind can remove the click listener later.
   */
  private View fabView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fab, "method 'onTapReview'");
    fabView = view;
    // The debouncing listener ignores rapid repeated taps, so a quick double tap does not call
    // onTapReview twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTapReview();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener drops the anonymous class's reference to target, so the view no longer
    // keeps the fragment alive.
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
