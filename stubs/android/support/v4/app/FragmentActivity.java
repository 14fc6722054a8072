// Stand-in for the Android support library's FragmentActivity (not served by Maven Central): a plain platform Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * Has no getSupportFragmentManager, unlike the library's FragmentActivity.
 */
public class FragmentActivity extends Activity {
}
