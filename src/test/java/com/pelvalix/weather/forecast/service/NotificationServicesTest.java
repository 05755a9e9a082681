/*
 * Tests the ongoing notification and the daily notification services against a stub weather server
 * and Robolectric's shadow notification manager and job scheduler. The public static helpers set
 * up state for them: a New York address in preferences, weather JSON stored with a chosen age, and
 * main-looper idling while service work runs on a separate thread. A stored reading one minute old
 * is used as it is, and one an hour old is fetched again. Temperatures are stored in °F and shown
 * in °C unless KEY_TEMPERATURE_FAHRENHEIT is set.
 */
package com.pelvalix.weather.forecast.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.TestSupport;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.Location.Geometry;
import com.pelvalix.weather.forecast.models.Location.Location;
import com.pelvalix.weather.forecast.news.NewsHelper;
import com.pelvalix.weather.forecast.receiver.ClockReceiver;
import com.pelvalix.weather.forecast.util.NotificationHelper;
import com.utility.SharedPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {

    /**
     * Each test gets a new Robolectric application, so preferences and posted notifications start
     * empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void stopServer() {
        // Tests that never start a stub server leave this null.
        if (server != null) server.stop();
    }

    /** Ends start-up work; this run's JobScheduler (JobIntentService keeps the first run's one). */
    public static JobScheduler jobs(Context c) throws Exception {
        shadowOf(getMainLooper()).idle();
        ((Map<?, ?>) field(JobIntentService.class, "sClassWorkEnqueuer").get(null)).clear();
        // Resets this static field so this run starts with it unset.
        field(NewsHelper.class, "screenStateReceiver").set(null, null);
        return (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static void newYork(Context c) {
        Address a = new Address();
        a.setFormatted_address("New York");
        a.setGeometry(new Geometry(new Location(40.7128, -74.006)));
        PreferenceHelper.saveObjectSPR(a, "KEY_OBJECT_ADDRESS", c);
        on(c, "KEY_CURRENT_LOCATION", true);
    }

    public static void on(Context c, String key, boolean value) {
        PreferenceHelper.saveBooleanSPR(key, value, c);
    }

    /**
     * Stores one current reading under CURRENT_ADDRESS, with updatedTime set ageMs before now. The
     * tests use 60000 (one minute) for data the services reuse and 3600000 (one hour) for data
     * they fetch again.
     */
    public static void weather(Context c, double tempF, long ageMs) throws Exception {
        String w = "{\"currently\":{\"temperature\":" + tempF + ",\"summary\":\"Clear\",\"icon\":\"clear-day\"},"
                + "\"timezone\":\"America/New_York\",\"updatedTime\":" + (System.currentTimeMillis() - ageMs) + "}";
        // The stored value is a JSON object that maps each address id to its weather JSON as text.
        SharedPreference.setString(c, "com.pelvalix.weather.forecastWEATHER_DATA", new JSONObject().put("CURRENT_ADDRESS", w).toString());
    }

    /** Runs work that waits for answers on the main looper. */
    public static void work(Runnable r) throws Exception {
        Thread t = new Thread(r);
        t.start();
        // The condition is polled and moves the main looper on 100 ms at a time, so callbacks the
        // worker posts there can run; it reports done once the thread has ended.
        assertTrue(TestSupport.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return !t.isAlive();
        }));
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private View ongoing() {
        return posted(1122).contentView.apply(app, null);
    }

    @Test
    public void refreshTapPostsFetchedWeatherAsOngoingNotification() throws Exception {
        server = TestSupport.startServer(app);
        newYork(app);
        JobScheduler js = jobs(app);
        app.sendBroadcast(new Intent(app, ClockReceiver.class).setAction("REFRESH_ONGOING_NOTIFICATION"));
        shadowOf(getMainLooper()).idle();
        // The broadcast only schedules the job: pending job 121 targets
        // OngoingNotificationService, and the service is then run by hand.
        assertEquals(OngoingNotificationService.class.getName(), js.getPendingJob(121).getService().getClassName());

        OngoingNotificationService s = Robolectric.buildService(OngoingNotificationService.class).create().get();
        work(() -> s.onHandleWork(new Intent()));
        double f = ApplicationModules.getInstance().getWeatherData(app, "CURRENT_ADDRESS").getCurrently().getTemperature();
        View v = ongoing();
        assertEquals("New York", text(v, R.id.tv_address_name));
        // The text starts with the fetched °F value in °C, rounded, followed by " (" and the
        // summary.
        assertTrue(text(v, R.id.tv_temperature).startsWith(Math.round((f - 32) * 5 / 9) + "°C ("));
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_refresh_notification).getVisibility());
        // FLAG_NO_CLEAR keeps the ongoing notification from being dismissed with the others.
        assertTrue((posted(1122).flags & Notification.FLAG_NO_CLEAR) != 0);
    }

    @Test
    public void ongoingReusesFreshDataFetchesOldAndCancelsWithoutAddress() throws Exception {
        server = TestSupport.startServer(app);
        newYork(app);
        weather(app, -58, 60000);
        OngoingNotificationService s = Robolectric.buildService(OngoingNotificationService.class).create().get();
        work(() -> s.onHandleWork(new Intent()));
        // The reading is one minute old, so it is shown without a fetch: (−58 − 32) × 5 / 9 = −50.
        assertEquals("-50°C (Clear)", text(ongoing(), R.id.tv_temperature));
        assertEquals(icon("ft50"), posted(1122).getSmallIcon().getResId());
        on(app, "KEY_TEMPERATURE_FAHRENHEIT", true);
        work(() -> s.onHandleWork(new Intent()));
        assertEquals("-58°F (Clear)", text(ongoing(), R.id.tv_temperature));
        assertEquals(icon("ft58"), posted(1122).getSmallIcon().getResId());

        // An hour-old reading is fetched again, so the text changes and the stored updatedTime
        // becomes recent.
        weather(app, -58, 3600000);
        work(() -> s.onHandleWork(new Intent()));
        assertNotEquals("-58°F (Clear)", text(ongoing(), R.id.tv_temperature));
        long age = System.currentTimeMillis() - ApplicationModules.getInstance().getWeatherData(app, "CURRENT_ADDRESS").getUpdatedTime();
        assertTrue(age < 60000);

        // Without a current location there is no address, and notification 1122 is cancelled.
        on(app, "KEY_CURRENT_LOCATION", false);
        work(() -> s.onHandleWork(new Intent()));
        assertNull(posted(1122));
    }

    private int icon(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    @Test
    public void dailyJobByTagStartsServiceThatPostsFirstAddressWeather() throws Exception {
        server = TestSupport.startServer(app);
        newYork(app);
        on(app, "KEY_DAILY_NOTIFICATION", true);
        JobScheduler js = jobs(app);
        NotificationHelper.scheduleDailyNotification(app);
        // The third daily job is used, and it is run through JobProxy.Common directly instead of
        // waiting for the scheduler; on success it enqueues service work as pending job 116.
        JobRequest r = JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_3").iterator().next();
        DailyNotificationService s = Robolectric.buildService(DailyNotificationService.class).create().get();
        assertEquals(Job.Result.SUCCESS, new JobProxy.Common(s, new JobCat("t"), r.getJobId()).executeJobRequest(r, null));
        assertEquals(DailyNotificationService.class.getName(), js.getPendingJob(116).getService().getClassName());

        // An hour of 18 gives the evening greeting, and the text is the first address with its °C
        // reading and summary.
        work(() -> s.onHandleWork(new Intent().putExtra("HOUR_OF_DAY", 18)));
        Notification n = posted(1133);
        assertEquals("Good evening", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).matches("New York: -?\\d+°C \\(.+\\)"));
    }

    @Test
    public void dailyJobsAtSixNoonSixAndTheirRules() throws Exception {
        // Scheduling twice must still leave exactly one request per tag.
        NotificationHelper.scheduleDailyNotification(app);
        NotificationHelper.scheduleDailyNotification(app);
        for (int i = 1; i <= 3; i++) {
            JobRequest r = JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_" + i).iterator().next();
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_" + i).size());
            // Jobs 1 to 3 start at 6 × i hours: 21600000, 43200000 and 64800000 ms.
            assertEquals(TimeUnit.HOURS.toMillis(6 * i), r.getExtras().getLong("EXTRA_START_MS", -1));
        }

        server = TestSupport.startServer(app);
        newYork(app);
        weather(app, -58, 60000);
        DailyNotificationService s = Robolectric.buildService(DailyNotificationService.class).create().get();
        // KEY_DAILY_NOTIFICATION is not set yet, so nothing is posted.
        s.onHandleWork(new Intent());
        assertNull(posted(1133));

        on(app, "KEY_DAILY_NOTIFICATION", true);
        work(() -> s.onHandleWork(new Intent().putExtra("HOUR_OF_DAY", 6)));
        assertEquals("Good morning", posted(1133).extras.getString(Notification.EXTRA_TITLE));
        // The stored −58°F reading is fresh: (−58 − 32) × 5 / 9 = −50.
        assertEquals("New York: -50°C (Clear)", posted(1133).extras.getString(Notification.EXTRA_TEXT));
        work(() -> s.onHandleWork(new Intent().putExtra("HOUR_OF_DAY", 12)));
        assertEquals("Good afternoon", posted(1133).extras.getString(Notification.EXTRA_TITLE));

        // The server is stopped at once, so the refetch of the hour-old reading fails and the
        // stored value is shown: (200 − 32) × 5 / 9 = 93.3, which rounds to 93.
        TestSupport.startServer(app).stop();
        weather(app, 200, 3600000);
        work(() -> s.onHandleWork(new Intent()));
        assertEquals("New York: 93°C (Clear)", posted(1133).extras.getString(Notification.EXTRA_TEXT));
    }
}
