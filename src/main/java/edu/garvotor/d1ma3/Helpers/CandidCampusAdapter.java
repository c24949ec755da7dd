/*
 * Turns a list of _CandidCampus records into list rows built from the candidcampus_row layout.
 * getView inflates a row only when no recycled view is passed, caching its child views in a
 * ViewHolder stored as the row's tag. It then refills every child on each call, so a reused row
 * never keeps the previous record's content. Each row gets the record's qualifying captions, a
 * date shown as TODAY or as a shortened formatted date, the title, a photo credit line and a photo
 * loaded through Glide.
 */
package edu.garvotor.d1ma3.Helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import edu.garvotor.d1ma3.Models._CandidCampus;
import edu.garvotor.d1ma3.Models._Caption;
import edu.garvotor.d1ma3.R;

import java.util.List;

public class CandidCampusAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * getCount and getView read this directly, so it must be non-null. The constructor keeps the
     * caller's list reference, so callers holding this public field see the records the adapter
     * draws.
     */
    public List<_CandidCampus> candidCampus = null;
    private Context context;

    public CandidCampusAdapter(Activity a, List<_CandidCampus> candidCampus) {
        context = a;
        this.candidCampus = candidCampus;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return candidCampus.size();
    }

    /**
     * Returns the position itself, not the record; callers that need the record read candidCampus
     * at that index.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.candidcampus_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) rowView.findViewById(R.id.image);
            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.date = (TextView) rowView.findViewById(R.id.date);
            holder.tcLabel = (TextView) rowView.findViewById(R.id.topcaptionsLabel);
            holder.photocredit = (TextView) rowView.findViewById(R.id.photocredit);
            holder.topcaptions = (LinearLayout) rowView.findViewById(R.id.topcaptions);
            rowView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/futura_dem.otf");
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/futura_bold.otf");
        boolean haveTopCaptions = false;

        // Clears captions added for the record this recycled row showed before; otherwise they
        // would pile up.
        holder.topcaptions.removeAllViews();
        if (candidCampus.get(position).Captions != null) {
            for (_Caption c : candidCampus.get(position).Captions) {
                Integer mojoRating = c.MojoRating;
                // Only captions with a positive MojoRating and an ObsceneLevel below 1 are shown.
                if (mojoRating > 0 && c.ObsceneLevel < 1) {
                    // If this is a "top" caption, show it
                    String caption;
                    caption = "   " + c.CaptionText + " (" + c.Author + ")";

                    // Ratings below 10 get two extra spaces: rating 5 with text Hi by Al gives "+5
                    // Hi (Al)", while rating 12 gives "+12   Hi (Al)".
                    if (mojoRating < 10) {
                        caption = "  " + caption;
                    }
                    caption = "+" + mojoRating.toString() + caption;

                    if (caption.length() > 2) {
                        TextView textView = new TextView(context);
                        textView.setText(caption);
                        holder.topcaptions.addView(textView);
                        haveTopCaptions = true;
                    }
                }
            }
        }
        // Both branches set visibility because a recycled row may carry the opposite state from
        // its previous record.
        if (haveTopCaptions) {
            holder.tcLabel.setVisibility(View.VISIBLE);
            holder.topcaptions.setVisibility(View.VISIBLE);
            holder.tcLabel.setTypeface(custom_font);
        } else {
            holder.tcLabel.setVisibility(View.GONE);
            holder.topcaptions.setVisibility(View.GONE);
        }

        String dateString;
        dateString = Utils.formatDate(candidCampus.get(position).Published);

        String newText = dateString;
        // Check if the post is from Today
        if (Utils.isToday(candidCampus.get(position).Published)) {
            newText = "TODAY";
        } else {
            // Drops the last six characters of the formatted date, so the formatted string must be
            // at least six characters long.
            newText = dateString.substring(0, dateString.length() - 6);
        }

        holder.date.setText(newText.toUpperCase());
        holder.date.setTypeface(custom_font);
        holder.title.setText(candidCampus.get(position).PhotoCaption);
        holder.photocredit.setText("Photo by " + candidCampus.get(position).PhotoCredit);

        // PhotoUri must be non-null. An empty one loads the app_image drawable directly, and a
        // failed load of a non-empty one falls back to the same drawable through error().
        if (candidCampus.get(position).PhotoUri.length() > 0) {
            Glide.with(context).load(candidCampus.get(position).PhotoUri).error(R.drawable.app_image).into(holder.image);
        } else {
            Glide.with(context).load(R.drawable.app_image).into(holder.image);
        }

        return rowView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated and then reached through
     * the row's tag.
     */
    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView date;
        TextView tcLabel;
        TextView photocredit;
        LinearLayout topcaptions;
    }
}
