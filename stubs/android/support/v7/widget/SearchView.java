// Stand-in for the Android support library's SearchView: the framework's android.widget.SearchView
// (and its OnQueryTextListener), with the constructor a menu's actionViewClass uses.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }
}
