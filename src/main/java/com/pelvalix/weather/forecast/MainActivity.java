package com.pelvalix.weather.forecast;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvalix.weather.forecast.consent.ElnezoConsent;
import com.pelvalix.weather.forecast.remoteconfig.RemoteConfigManager;

/**
 * Launcher screen: the splash with the loading overlay, and the warning icon that explains why
 * the app must be allowed to auto start.
 */
public class MainActivity extends AppCompatActivity {
  @BindView(R.id.progress_loading)
  FrameLayout mProgressLoading;
  @BindView(R.id.iv_dark_background)
  ImageView ivDarkBackground;
  @BindView(R.id.iv_warning_auto_start_manager)
  AppCompatImageView ivWarningAutoStartManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);

    // Once per launch: the remote flags, then the SDK consent that depends on them.
    RemoteConfigManager.getInstance().fetchRemoteConfig(this);
    ElnezoConsent.updateConsent(this);
  }

  /**
   * Taps on the splash and the loading overlay end here so they reach nothing behind them.
   */
  @OnClick({R.id.progress_loading, R.id.rl_splash})
  void fakeClick() {
  }

  @OnClick(R.id.iv_warning_auto_start_manager)
  void showDialogAutoStartManager() {
    new AlertDialog.Builder(this)
        .setTitle(R.string.auto_start_title)
        .setMessage(R.string.auto_start_message)
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }
}
