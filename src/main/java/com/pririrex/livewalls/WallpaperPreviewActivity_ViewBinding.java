/*
 * Wires WallpaperPreviewActivity's annotated fields and handlers to views in its layout, and
 * undoes that wiring on unbind. The one-argument constructor searches the window's decor view. The
 * two-argument constructor fills the four view fields, forwards checkbox changes to
 * previewCheckBoxClick and forwards button clicks to goProButtonClick. It keeps the checkbox and
 * button views so that unbind can remove their listeners.
 */
package com.pririrex.livewalls;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

public class WallpaperPreviewActivity_ViewBinding implements Unbinder {
  private WallpaperPreviewActivity target;

  private View previewCheckBoxView;

  private View goProButtonView;

  public WallpaperPreviewActivity_ViewBinding(WallpaperPreviewActivity target) {
    // Searches the decor view, so the activity's content must already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public WallpaperPreviewActivity_ViewBinding(final WallpaperPreviewActivity target, View source) {
    this.target = target;

    View view;
    // The quoted string names the field or method in the error raised when a required view is
    // missing.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.playerView, "field 'mPlayerView'", PlayerView.class);
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mBottomPanel = Utils.findRequiredView(source, R.id.bottomPanel, "field 'mBottomPanel'");
    view = Utils.findRequiredView(source, R.id.previewCheckBox, "method 'previewCheckBoxClick'");
    previewCheckBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.previewCheckBoxClick(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.goProButton, "method 'goProButtonClick'");
    goProButtonView = view;
    // The debouncing listener can drop rapid repeat clicks, so a quick double tap does not start
    // two purchase attempts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goProButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    WallpaperPreviewActivity target = this.target;
    // Unbinding works only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mPlayerView = null;
    target.mProgress = null;
    target.mBottomPanel = null;

    ((CompoundButton) previewCheckBoxView).setOnCheckedChangeListener(null);
    previewCheckBoxView = null;
    goProButtonView.setOnClickListener(null);
    goProButtonView = null;
  }
}
