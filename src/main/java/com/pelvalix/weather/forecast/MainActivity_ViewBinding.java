/*
 * Connects MainActivity's views and click handlers to a given view tree, and later undoes it. The
 * constructor looks up each required view by id, casts it into the activity's fields and attaches
 * debounced click listeners. The progress overlay and the splash container both call fakeClick,
 * and the auto-start warning icon opens its dialog. unbind clears the activity's fields and
 * detaches all three listeners, and it may be called only once.
 */
package com.pelvalix.weather.forecast;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;
  private View progressLoadingView;
  private View autoStartWarningView;
  private View splashView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and the method in that error.
    view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
    target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    // The view is kept so that unbind can remove its listener later.
    progressLoadingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
    target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
    autoStartWarningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDialogAutoStartManager();
      }
    });
    // The splash view is only made clickable; it is never stored in a field on the activity.
    view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
    splashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call fails here instead of touching references that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLoading = null;
    target.ivDarkBackground = null;
    target.ivWarningAutoStartManager = null;

    progressLoadingView.setOnClickListener(null);
    progressLoadingView = null;
    autoStartWarningView.setOnClickListener(null);
    autoStartWarningView = null;
    splashView.setOnClickListener(null);
    splashView = null;
  }
}
