/*
 * Shows events in a grid from four parallel arrays indexed by position: image URIs in data, then
 * headlines, dates and times. getCount uses the length of data, so the other arrays must be at
 * least that long. Rows are inflated from event_grid_row2 only when no recycled view is passed.
 * Every field is rewritten on each call, so a reused row holds only the current event.
 */
package edu.garvotor.d1ma3.Helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import edu.garvotor.d1ma3.R;

public class EventGridAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;
    private final Context context;
    private String[] data;
    private String[] headlines;
    private String[] dates;
    private String[] times;

    public EventGridAdapter(Activity a, String[] data, String[] headlines, String[] dates,
                            String[] times) {
        this.context = a;
        this.data = data;
        this.headlines = headlines;
        this.dates = dates;
        this.times = times;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.event_grid_row2, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) rowView.findViewById(R.id.image);
            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.date = (TextView) rowView.findViewById(R.id.date);
            holder.time = (TextView) rowView.findViewById(R.id.time);
            rowView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Any exception while starting the image load, including one from a null URI entry, is
        // logged, and the row still gets its text.
        try {
            // An empty URI shows the app_image drawable; a failed load of a non-empty one falls
            // back to the same drawable.
            if (data[position].length() > 0) {
                Glide.with(context).load(data[position]).error(R.drawable.app_image).into(holder.image);
            } else {
                Glide.with(context).load(R.drawable.app_image).into(holder.image);
            }
        } catch (Exception ex) {
            // The headline identifies the failing row in the log.
            Log.e("EventGridAdapter", "Couldn't load " + headlines[position] + ": " + ex.getMessage());
        }

        // Empty strings clear the view's current text.
        if (headlines[position].length() > 0) {
            holder.title.setText(headlines[position]);
        } else {
            holder.title.setText("");
        }

        if (dates[position].length() > 0) {
            holder.date.setText(dates[position]);
        } else {
            holder.date.setText("");
        }

        if (times[position].length() > 0) {
            holder.time.setText(times[position]);
        } else {
            holder.time.setText("");
        }
        return rowView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView date;
        TextView time;
    }
}
