/*
 * Stand-in for the support library's AppCompatActivity, which no registry here serves: a plain
 * android.app.Activity, so that Word runs on the platform's own activity.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike AppCompatActivity.
 */
public class AppCompatActivity extends Activity {
}
