/*
 * Fills a grid of news items from two parallel arrays indexed by position: image URIs in data and
 * headlines. getCount uses the length of data, so headlines must be at least as long. Each
 * news_grid_row cell is inflated once and reused through a ViewHolder tag, and its image and
 * headline are rewritten on every call.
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

public class NewsGridAdapter extends BaseAdapter {
    /**
     * Static, so the most recent constructor's inflater is used by all instances.
     */
    private static LayoutInflater inflater = null;
    private final Context context;
    private String[] data;
    private String[] headlines;

    public NewsGridAdapter(Activity a, String[] data, String[] headlines) {
        this.context = a;
        this.data = data;
        this.headlines = headlines;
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
            rowView = inflater.inflate(R.layout.news_grid_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) rowView.findViewById(R.id.imageView1);
            holder.text = (TextView) rowView.findViewById(R.id.textView1);
            rowView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Image and headline share one try, so an exception while starting the image load skips
        // the headline update and is only logged.
        try {
            if (data[position].length() > 0) {
                // A failed load of a non-empty URI falls back to app_image through error().
                Glide.with(context).load(data[position]).error(R.drawable.app_image).into(holder.image);
            } else {
                Glide.with(context).load(R.drawable.app_image).into(holder.image);
            }

            // A null or empty headline clears the text, so a recycled view shows no old headline.
            if (headlines[position] != null && !headlines[position].isEmpty()) {
                holder.text.setText(headlines[position]);
            } else {
                holder.text.setText("");
            }
        } catch (Exception ex) {
            Log.e("NewsGridAdapter", "Couldn't load: " + ex.getMessage());
        }

        return rowView;
    }

    static class ViewHolder {
        ImageView image;
        TextView text;
    }
}
