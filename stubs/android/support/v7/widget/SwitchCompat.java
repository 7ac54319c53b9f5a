// Stand-in for the Android support library's SwitchCompat: the framework's android.widget.Switch,
// with the constructors a layout inflater uses.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchCompat extends Switch {
    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
