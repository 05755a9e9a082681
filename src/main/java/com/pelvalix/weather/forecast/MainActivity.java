package com.pelvalix.weather.forecast;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.utility.UtilsLib;
import com.pelvalix.weather.forecast.activities.SettingActivity;
import com.pelvalix.weather.forecast.adapter.DailyChartAdapter;
import com.pelvalix.weather.forecast.consent.ElnezoConsent;
import com.pelvalix.weather.forecast.custom.DailyForecast;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.location.AddressCallback;
import com.pelvalix.weather.forecast.location.LocationFetcher;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.weather.DataDay;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.network.AddressRequestType;
import com.pelvalix.weather.forecast.network.WeatherFetcher;
import com.pelvalix.weather.forecast.radar.RadarActivity;
import com.pelvalix.weather.forecast.remoteconfig.RemoteConfigManager;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: the splash with the loading overlay while the device is located, the warning
 * icon that explains why the app must be allowed to auto start, then the home: the first address,
 * its daily chart, the radar and the settings.
 */
public class MainActivity extends AppCompatActivity implements AddressCallback,
    com.pelvalix.weather.forecast.network.AddressCallback {
  @BindView(R.id.progress_loading)
  FrameLayout mProgressLoading;
  @BindView(R.id.iv_dark_background)
  ImageView ivDarkBackground;
  @BindView(R.id.iv_warning_auto_start_manager)
  AppCompatImageView ivWarningAutoStartManager;

  private Address address;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);

    // Once per launch: the remote flags, then the SDK consent that depends on them.
    RemoteConfigManager.getInstance().fetchRemoteConfig(this);
    ElnezoConsent.updateConsent(this);

    findViewById(R.id.btn_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
    mProgressLoading.setVisibility(View.VISIBLE);
    new LocationFetcher(this, this).requestLocation(this);
  }

  @Override
  public void onAddressResolved(Address resolved) {
    showHome();
  }

  @Override
  public void onAddressFailed(String message) {
    showHome();
  }

  /**
   * The splash and overlay go, widgets and data are refreshed, and the first address is shown.
   */
  private void showHome() {
    mProgressLoading.setVisibility(View.GONE);
    findViewById(R.id.rl_splash).setVisibility(View.GONE);
    WidgetUpdater.updateWidgets(this);
    WidgetUpdater.updateWeather(this);

    List<Address> addresses = ApplicationModules.getAddressList(this);
    TextView tvAddressName = findViewById(R.id.tv_address_name);
    if (addresses.isEmpty()) {
      tvAddressName.setText(R.string.txt_no_address_found);
      findViewById(R.id.btn_radar).setVisibility(View.GONE);
      return;
    }
    address = addresses.get(0);
    tvAddressName.setText(address.getFormatted_address());
    findViewById(R.id.btn_radar).setOnClickListener(v -> startActivity(
        new Intent(this, RadarActivity.class).putExtra("ADDRESS_NAME", address.getFormatted_address())));

    // The stored weather shows at once; none, or older than the 30 minutes WidgetService keeps it,
    // is fetched again.
    WeatherEntity weather = showStoredWeather();
    if ((weather == null || System.currentTimeMillis() - weather.getUpdatedTime() >= 1800000L)
        && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
      new WeatherFetcher(this).fetchWeatherByLocation(address.getGeometry().getLocation().getLat(),
          address.getGeometry().getLocation().getLng(), -1L);
    }
  }

  /**
   * Back at the front, the chart is drawn again in the unit now chosen.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (address != null) {
      showStoredWeather();
    }
  }

  private WeatherEntity showStoredWeather() {
    WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
    if (weather != null) {
      showDailyChart(weather);
    }
    return weather;
  }

  @Override
  public void onSuccess(AddressRequestType requestType, String response, String tag) {
    WeatherEntity weather = AppUtils.parseWeather(response);
    if (weather != null) {
      // Stamped and saved as the services do, so widgets and notifications reuse it.
      weather.setUpdatedTime(System.currentTimeMillis());
      weather.setAddressFormatted(address.getFormatted_address());
      ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
      showDailyChart(weather);
      WidgetUpdater.updateWidgets(this);
    }
  }

  @Override
  public void onFailure(AddressRequestType requestType, int errorCode, String message) {
  }

  /**
   * One chart row a day, in whole degrees of the chosen unit, scaled to the week's range.
   */
  private void showDailyChart(WeatherEntity weather) {
    if (weather.getDaily() == null || weather.getDaily().getData() == null) return;
    List<DailyForecast> days = new ArrayList<>();
    int highest = Integer.MIN_VALUE;
    int lowest = Integer.MAX_VALUE;
    for (DataDay data : weather.getDaily().getData()) {
      DailyForecast day = new DailyForecast();
      day.tempMin = toDegrees(data.getTemperatureMin());
      day.tempMax = toDegrees(data.getTemperatureMax());
      day.tempSpan = day.tempMax - day.tempMin;
      day.chartHeight = UtilsLib.convertDPtoPixel(this, 150);
      highest = Math.max(highest, day.tempMax);
      lowest = Math.min(lowest, day.tempMin);
      days.add(day);
    }
    for (DailyForecast day : days) {
      day.highestTemp = highest;
      day.fullSpan = highest - lowest;
    }
    RecyclerView rvDailyChart = findViewById(R.id.rv_daily_chart);
    rvDailyChart.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    rvDailyChart.setAdapter(new DailyChartAdapter(this, days));
  }

  private int toDegrees(double fahrenheit) {
    return (int) Math.round(AppUtils.isFahrenheit(this) ? fahrenheit : AppUtils.toCelsius(fahrenheit));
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
