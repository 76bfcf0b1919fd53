/* Stand-in for HoloEverywhere's ArrayAdapter: the platform's own. */
package org.holoeverywhere;

import android.content.Context;

import java.util.List;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
    public ArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
