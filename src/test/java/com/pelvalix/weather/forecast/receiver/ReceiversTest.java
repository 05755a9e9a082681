/*
 * Sends system broadcasts to the app and checks which jobs, receivers, services and overlay
 * windows result. Each test sets preferences through the on helper, grants or denies overlays,
 * sends an action and idles the main looper. Results are read from the platform JobScheduler, the
 * JobManager tag index, the registered receiver list and the window manager shadow. registered and
 * windows are public static so that other test classes can reuse them.
 */
package com.pelvalix.weather.forecast.receiver;

import static android.os.Looper.getMainLooper;
import static com.pelvalix.weather.forecast.TestSupport.idleUntil;
import static com.pelvalix.weather.forecast.service.NotificationServicesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;

import com.evernote.android.job.JobManager;
import com.pelvalix.weather.forecast.BaseApplication;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.news.NewsHelper;
import com.pelvalix.weather.forecast.service.LockScreenService;
import com.pelvalix.weather.forecast.widgets.WidgetProvider_4x1;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the dynamically registered receivers of the given class, so a result of 2 would mean
     * a duplicate registration.
     */
    public static long registered(Context c, Class<?> receiver) {
        return shadowOf((Application) c.getApplicationContext()).getRegisteredReceivers().stream()
                .filter(w -> receiver.isInstance(w.getBroadcastReceiver())).count();
    }

    public static List<View> windows(Context c) {
        // Returns the views the window manager shadow currently holds, so overlays added and
        // removed through that manager show up here.
        return ((ShadowWindowManagerImpl) Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling lets the receivers, and anything they post, run before the caller checks.
        shadowOf(getMainLooper()).idle();
    }

    private static boolean scheduled(String tag) {
        // Looks up jobs scheduled through JobManager by tag rather than by platform job id.
        return !JobManager.instance().getAllJobRequestsForTag(tag).isEmpty();
    }

    private void settings(boolean value) {
        for (String k : new String[]{"KEY_ONGOING_NOTIFICATION", "KEY_DAILY_NOTIFICATION", "KEY_LOCK_SCREEN", "KEY_WEATHER_NEWS"}) {
            on(app, k, value);
        }
    }

    @Test
    public void bootReschedulesWhatEachSettingHasOn() throws Exception {
        settings(true);
        ShadowSettings.setCanDrawOverlays(true);
        // Clearing JobManager first means that its tags can only come from this boot broadcast.
        JobManager.instance().cancelAll();
        JobScheduler js = jobs(app);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(scheduled("job_ongoing_notification_tag"));
        assertTrue(scheduled("DailyNotificationJob_1") && scheduled("DailyNotificationJob_2") && scheduled("DailyNotificationJob_3"));
        // Boot with every setting on yields the ongoing tag, three daily jobs, platform job 121
        // and one registration each of the two receivers.
        assertNotNull(js.getPendingJob(121));
        assertEquals(1, registered(app, LockScreenReceiver.class));
        assertEquals(1, registered(app, ScreenStateReceiver.class));
    }

    @Test
    public void bootWithSettingsOffOrNoOverlaySetsUpNothing() throws Exception {
        settings(false);
        ShadowSettings.setCanDrawOverlays(false);
        // News stays on but overlays are denied, so news also sets up nothing.
        on(app, "KEY_WEATHER_NEWS", true);
        JobManager.instance().cancelAll();
        JobScheduler js = jobs(app);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertFalse(scheduled("job_ongoing_notification_tag") || scheduled("DailyNotificationJob_1"));
        assertNull(js.getPendingJob(121));
        assertEquals(0, registered(app, LockScreenReceiver.class) + registered(app, ScreenStateReceiver.class));
    }

    @Test
    public void screenOnShowsNewsAndRefreshesAtMostOncePerMinute() throws Exception {
        JobScheduler js = jobs(app);
        on(app, "KEY_WEATHER_NEWS", true);
        on(app, "KEY_ONGOING_NOTIFICATION", true);
        // Writing the wtnews_5h9h preference directly enables news without a config fetch.
        SharedPreference.setLong(app, "wtnews_5h9h", 1L);
        ShadowSettings.setCanDrawOverlays(true);
        NewsHelper.start(app);
        send(Intent.ACTION_SCREEN_ON);
        assertNotNull(js.getPendingJob(117));
        assertNotNull(js.getPendingJob(121));

        // Clearing the jobs isolates the throttling check: a USER_PRESENT within a minute of the
        // screen-on must not queue job 121 again.
        js.cancelAll();
        send(Intent.ACTION_USER_PRESENT);
        assertNull(js.getPendingJob(121));
        // Backdating the last screen-on by 61 s, just past a minute, lets the next USER_PRESENT
        // queue job 121, but it does not queue news job 117.
        SharedPreference.setLong(app, "last_time_screen_on", System.currentTimeMillis() - 61000);
        send(Intent.ACTION_USER_PRESENT);
        assertNotNull(js.getPendingJob(121));
        assertNull(js.getPendingJob(117));
    }

    @Test
    public void lockScreenStartsOnAudioFocusAndShowsFirstAddress() throws Exception {
        on(app, "KEY_LOCK_SCREEN", true);
        newYork(app);
        weather(app, 14, 0);
        ShadowSettings.setCanDrawOverlays(true);
        // Once monitoring starts, screen off leads to an audio focus request, and the test calls
        // that request's listener directly.
        BaseApplication.startScreenStateMonitoring(app);
        send(Intent.ACTION_SCREEN_OFF);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Gaining focus after screen off starts LockScreenService, and the test then builds that
        // service from the started intent.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
        View v = windows(app).get(0);
        assertEquals("New York", text(v, R.id.tv_lock_address));
        assertEquals("-10°C", text(v, R.id.tv_lock_temperature));
        assertEquals("Clear", text(v, R.id.tv_lock_summary));
    }

    @Test
    public void lockScreenStopsWhenOffAndNeedsAddressAndOverlay() throws Exception {
        on(app, "KEY_LOCK_SCREEN", true);
        BaseApplication.startScreenStateMonitoring(app);
        send(Intent.ACTION_SCREEN_ON);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Gaining focus while the screen is on starts nothing.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(shadowOf(app).getNextStartedService());
        // Threads alive now are recorded so that a pool thread started by the focus loss can be
        // told apart from older ones.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        am.setMode(AudioManager.MODE_IN_CALL);
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(idleUntil(() -> shadowOf(app).getNextStoppedService() != null));
        // The thread that checked the audio mode ends.
        assertTrue(idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-"))));

        newYork(app);
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays denied, the service starts with an address set but adds no window.
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        assertTrue(windows(app).isEmpty());

        on(app, "KEY_LOCK_SCREEN", false);
        // With the lock screen setting off, USER_PRESENT stops the service.
        send(Intent.ACTION_USER_PRESENT);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void clockTickQueuesWidgetRefreshOnlyWithAutoRefresh() throws Exception {
        newYork(app);
        weather(app, 14, 0);
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        WidgetUpdater.notifyFinished("CURRENT_ADDRESS");
        JobScheduler js = jobs(app);
        js.cancelAll();
        send(Intent.ACTION_TIME_TICK);
        // The 300 ms wait gives any asynchronous refresh a chance to queue job 114 before the test
        // asserts that none was queued.
        Thread.sleep(300);
        assertNull(js.getPendingJob(114));

        on(app, "KEY_AUTO_REFRESH", true);
        send(Intent.ACTION_TIME_TICK);
        // With KEY_AUTO_REFRESH on, a tick queues job 114 for the 4x1 widget created above.
        assertTrue(idleUntil(() -> js.getPendingJob(114) != null));
    }
}
