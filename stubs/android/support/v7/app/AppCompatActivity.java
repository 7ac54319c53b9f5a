// Stand-in for the Android support library's AppCompatActivity: a plain framework Activity
// whose support toolbar becomes the window's action bar (Activity.setActionBar).
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar wrapped for the support API, or null when the window has none. */
    public ActionBar getSupportActionBar() {
        // Each call gives a new wrapper, unlike the support library, which keeps one.
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
