// Stand-in for the Android support library's ContextCompat under its ProGuard name
// (android.support.v4.b.a_2): a(Context, String) is checkSelfPermission.
package android.support.v4.b;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class a_2 {

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
