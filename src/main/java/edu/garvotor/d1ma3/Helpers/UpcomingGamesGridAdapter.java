/*
 * Builds rows for upcoming games from six parallel arrays indexed by position and counted by the
 * length of dates. Each call inflates a fresh home or away row layout, ignoring convertView,
 * chosen by whether the home team name contains the checked name. The checked team's slot shows
 * the sport, and a location line combines time and place.
 */
package edu.garvotor.d1ma3.Helpers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.garvotor.d1ma3.R;

public class UpcomingGamesGridAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Activity activity;
    private String[] awayTeam;
    private String[] homeTeam;
    private String[] dates;
    private String[] location;
    private String[] sport;
    private String[] time;

    public UpcomingGamesGridAdapter(Activity a, String[] t1, String[] t2, String[] dates,
                                    String[] location, String[] sport, String[] time) {
        activity = a;
        awayTeam = t1;
        homeTeam = t2;
        this.dates = dates;
        this.location = location;
        this.sport = sport;
        this.time = time;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dates.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        String date;
        String t1;
        String t2;
        String l;
        String time;

        // The date goes through Utils.formatShortDate; team and location values are shown as
        // stored.
        date = Utils.formatShortDate(dates[position]);
        t1 = awayTeam[position];
        t2 = homeTeam[position];
        l = location[position];
        time = this.time[position];

        // The Drexel side shows the sport instead of the team name
        if (t2.contains("Drexel")) {
            rowView = inflater.inflate(R.layout.athletic_event_row_home_dashboard, null);
            t2 = this.sport[position];
        } else {
            rowView = inflater.inflate(R.layout.athletic_event_row_away_dashboard, null);
            t1 = this.sport[position];
        }

        String loc;
        // Both time and location must be non-empty to form the line: time 7:00 PM and location
        // Main Gym give "7:00 PM @ Main Gym". If either is empty, the fallback message is shown.
        if ((time.length() > 0) && location[position].length() > 0) {
            loc = time + " @ " + l;
        } else {
            loc = "No time or location information available";
        }

        TextView dateView = (TextView) rowView.findViewById(R.id.date);
        TextView team1View = (TextView) rowView.findViewById(R.id.team1);
        TextView team2View = (TextView) rowView.findViewById(R.id.team2);
        TextView team1ScoreView = (TextView) rowView.findViewById(R.id.team1Score);
        TextView team2ScoreView = (TextView) rowView.findViewById(R.id.team2Score);
        TextView locationView = (TextView) rowView.findViewById(R.id.location);

        dateView.setText(date);
        team1View.setText(t1);
        team2View.setText(t2);
        locationView.setText(loc);

        return rowView;
    }
}
