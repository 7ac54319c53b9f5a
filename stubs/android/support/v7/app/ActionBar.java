// Stand-in for the Android support library's ActionBar: the same wrapper as
// android.support.v7.a.a (which holds the code), under the readable name that
// AppCompatActivity.getSupportActionBar() returns.
package android.support.v7.app;

public class ActionBar extends android.support.v7.a.a {
    public ActionBar(android.app.ActionBar bar) {
        super(bar);
    }
}
