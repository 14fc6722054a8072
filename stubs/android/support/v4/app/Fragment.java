// Stand-in for the Android support library's Fragment (not served by Maven Central): hands on to the platform Fragment.
package android.support.v4.app;

/**
 * Unlike the support library's Fragment, this one extends the platform Fragment.
 */
public class Fragment extends android.app.Fragment {
}
