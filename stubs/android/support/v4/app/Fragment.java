// Stand-in for the Android support library's Fragment: only the type, which Glide's with(...)
// overloads name; nothing here passes one.
package android.support.v4.app;

public class Fragment {
}
