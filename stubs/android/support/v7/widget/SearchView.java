// Stand-in for the Android support library's SearchView: the framework's android.widget.SearchView,
// with the constructor a menu's actionViewClass uses and the query listener under its ProGuard
// name (SearchView.c, a(String) for a changed query text).
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    /** Told of each change of the query text; returns true when it handled it. */
    public interface c {
        boolean a(String newText);
    }

    public SearchView(Context context) {
        super(context);
    }

    public void setOnQueryTextListener(final c listener) {
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.a(newText);
            }
        });
    }
}
