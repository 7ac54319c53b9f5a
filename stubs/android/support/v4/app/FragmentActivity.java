// Stand-in for the Android support library's FragmentActivity: only the type, which Glide's
// with(...) overloads name and test for; the screens here extend AppCompatActivity, which hands on
// to the framework Activity, so Glide takes their framework fragment manager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
