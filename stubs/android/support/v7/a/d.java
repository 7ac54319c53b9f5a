// Stand-in for the Android support library's AppCompatActivity under its ProGuard name
// (android.support.v7.a.d): a(Toolbar) is setSupportActionBar and g() getSupportActionBar.
package android.support.v7.a;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class d extends AppCompatActivity {

    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public a g() {
        return getSupportActionBar();
    }
}
