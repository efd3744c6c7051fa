/*
 * Array adapter of strings built from a layout resource only, so it starts empty.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class GenderSpinnerAdapter extends ArrayAdapter<String> {

    public GenderSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }
}
