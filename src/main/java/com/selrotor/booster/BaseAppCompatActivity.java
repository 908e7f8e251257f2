package com.selrotor.booster;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the app's activities: the AppCompat activity the app's base screens extend.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
