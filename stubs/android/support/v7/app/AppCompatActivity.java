// Stand-in for the Android support library's AppCompatActivity (not served by Maven Central): a FragmentActivity, as in the library.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Needs no Theme.AppCompat theme; the library's AppCompatActivity throws without one.
 */
public class AppCompatActivity extends FragmentActivity {
}
