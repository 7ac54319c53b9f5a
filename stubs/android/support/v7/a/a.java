// Stand-in for the Android support library's ActionBar under its ProGuard name
// (android.support.v7.a.a): a thin wrapper that hands its calls on to the framework's
// android.app.ActionBar of the activity.
package android.support.v7.a;

public class a {
    private final android.app.ActionBar bar;

    public a(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the home/up arrow; a tap on it reaches onOptionsItemSelected with android.R.id.home. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Lets the home button be tapped. */
    public void b(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }
}
