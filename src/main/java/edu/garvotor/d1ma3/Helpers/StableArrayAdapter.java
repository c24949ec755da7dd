/*
 * Maps each string to the index it had at construction and reports that index as a stable id. With
 * duplicate strings, the last index wins, so equal items share one id.
 */
package edu.garvotor.d1ma3.Helpers;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public class StableArrayAdapter extends ArrayAdapter<String> {
    HashMap<String, Integer> mIdMap = new HashMap<>();
    final int INVALID_ID = -1;

    public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions outside 0 to getCount() - 1 return INVALID_ID (-1).
        if (position < 0 || position >= getCount()) {
            return INVALID_ID;
        }
        String item = getItem(position);
        // Ids come from the construction-time map, not from the current position, so reordering
        // keeps each string's id.
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
