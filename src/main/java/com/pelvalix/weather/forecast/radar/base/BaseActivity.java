/*
 * AppCompatActivity base whose getActivity hands back the activity itself.
 */
package com.pelvalix.weather.forecast.radar.base;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public Activity getActivity() {
        return this;
    }
}
