/*
 * Boots MainActivity under Robolectric with the services' address pointed at a StubServer, then
 * waits until the daily chart list has at least one row. It then prints the application class, the
 * activity class and the visible view tree. The server is stopped in the finally block, so a
 * failed wait or print does not leave it running.
 */
package com.pelvalix.weather.forecast;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start, not a test: runs the app under Robolectric against the stand-in server and prints the
 * main screen. Left out of the test run; `mvn -q test -Dtest=StartApp` starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = TestSupport.startServer(app);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Chart rows appear only after the stubbed forecast has been delivered on the main
            // looper. The result of idleUntil is not checked, so printing goes ahead once its time
            // limit passes either way.
            TestSupport.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.rv_daily_chart)).getChildCount() > 0);
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // A view without an id prints no id part; any other id is resolved to its resource entry
        // name, for example " #rv_daily_chart".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        // A group that is not visible is skipped together with its whole subtree, and each level
        // down adds two spaces of indent.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
