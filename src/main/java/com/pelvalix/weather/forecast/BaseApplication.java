/*
 * Wires up app-wide services when the process starts: the job manager, news fetching, widget
 * refresh and scheduling, the optional ongoing notification, lock-screen monitoring and a
 * clock-tick receiver. It also exposes a lazily created Volley request queue and a static enabled
 * flag with enable and disable switches. onCreate first records itself as the shared instance. It
 * stops early when resources are unavailable, because the process is then being killed.
 */
package com.pelvalix.weather.forecast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evernote.android.job.JobManager;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.jobs.AppJobCreator;
import com.pelvalix.weather.forecast.jobs.FrequencyUpdateJob;
import com.pelvalix.weather.forecast.jobs.OngoingNotificationJob;
import com.pelvalix.weather.forecast.news.NewsHelper;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.LocaleWrapper;
import com.pelvalix.weather.forecast.util.NotificationHelper;
import com.pelvalix.weather.forecast.receiver.ClockReceiver;
import com.pelvalix.weather.forecast.receiver.LockScreenReceiver;
import com.pelvalix.weather.forecast.service.CheckScreenStateService;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

public class BaseApplication extends android.support.multidex.MultiDexApplication {

  public static final String TAG = "BaseApplication";
  public static boolean sDebugMode;

  private static BaseApplication instance;
  private RequestQueue requestQueue;
  /**
   * Starts false and is changed only through enable and disable.
   */
  private static boolean sEnabled = false;

  public static boolean isEnabled() {
    return sEnabled;
  }

  public static void enable() {
    sEnabled = true;
  }

  public static void disable() {
    sEnabled = false;
  }

  public static synchronized BaseApplication getInstance() {
    if (instance == null) {
      instance = new BaseApplication();
    }
    return instance;
  }

  /**
   * Built on first use from the application context, so the queue outlives any activity; later
   * calls reuse the same queue.
   */
  public RequestQueue getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    return requestQueue;
  }

  public <T> void addToRequestQueue(Request<T> req, String tag) {
    // set the default tag if tag is empty
    req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

    getRequestQueue().add(req);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // Debug logging is turned off unconditionally at startup.
    DebugLog.DEBUG = false;

    // When resources are missing the process has already been told to die, so none of the setup
    // below runs.
    if (isReplacing()) {
      return;
    }

    // The job creator is registered before any job is scheduled. A failure in either step is
    // logged and startup continues.
    try {
      JobManager.create(this).addJobCreator(new AppJobCreator());
      FrequencyUpdateJob.scheduleFrequencyUpdate();
    } catch (Exception e) {
      DebugLog.loge(e);
    }

    SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_DEFAULT);
    NewsHelper.init(this);
    NewsHelper.start(this);
    WidgetUpdater.updateWidgets(this);
    WidgetUpdater.updateWeather(this);

    // Widget job scheduling needs API 21 or later; older devices rely on updateWeather alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      WidgetUpdater.scheduleWidgetJob(this);
      WidgetUpdater.startWidgetJob(this);
    }

    if (AppUtils.isOngoingNotificationEnabled(this)) {
      //start ongoing notification
      NotificationHelper.showOngoingNotification(this);
      // The notification and its periodic refresh job both start only when the user setting allows
      // it.
      OngoingNotificationJob.scheduleOngoingNotification();
    }


    if (AppUtils.isLockScreenEnabled(this)) {
      startScreenStateMonitoring(this);
    }

    // ACTION_TIME_TICK reaches only a receiver registered at run time.
    registerReceiver(new ClockReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));

  }

  /**
   * Below Android O, screen state is watched by starting CheckScreenStateService. From O on, a
   * LockScreenReceiver for screen on, screen off and user present is registered on the application
   * context instead. Errors are logged, not rethrown.
   */
  public static void startScreenStateMonitoring(Context context) {
    try {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        context.startService(new Intent(context, CheckScreenStateService.class));
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
          // On Android O and later the screen receiver is registered at runtime instead of starting the service
          IntentFilter filter = new IntentFilter();
          filter.addAction(Intent.ACTION_SCREEN_ON);
          filter.addAction(Intent.ACTION_SCREEN_OFF);
          filter.addAction(Intent.ACTION_USER_PRESENT);
          LockScreenReceiver lockScreenReceiver = new LockScreenReceiver();
          context.getApplicationContext().registerReceiver(lockScreenReceiver, filter);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception ex) {
      DebugLog.loge(ex);
    }
  }

  /**
   * Treats null resources as a sign that the app is being replaced, kills its own process and
   * returns true.
   */
  private boolean isReplacing() {
    Resources resources = getResources();
    if (resources == null) {
      DebugLog.loge("app is replacing...kill");
      android.os.Process.killProcess(android.os.Process.myPid());
      return true;
    }

    return false;
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplies the app's chosen locale after every configuration change.
    LocaleWrapper.applyLocale(this);
  }
}
