/*
 * Builds score rows for games from eight parallel arrays indexed by position, counted by the
 * length of dates. Every call inflates a fresh row, ignoring convertView, and picks the home or
 * away layout by whether the home team name contains the checked name. Scores are left-padded with
 * spaces according to their size. The checked team's slot shows the sport, and the other slot may
 * show ranking text instead of the opponent.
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

public class ScoresGridAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Activity activity;
    private String[] awayTeam;
    private String[] awayScore;
    private String[] homeTeam;
    private String[] homeScore;
    private String[] dates;
    private String[] sport;
    private String[] rankScore;
    private String[] time;

    public ScoresGridAdapter(Activity a, String[] t1, String[] s1, String[] t2, String[] s2,
                             String[] dates, String[] sport, String[] rankScore, String[] time) {
        activity = a;
        awayTeam = t1;
        awayScore = s1;
        homeTeam = t2;
        homeScore = s2;
        this.dates = dates;
        this.sport = sport;
        this.rankScore = rankScore;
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
        String s1;
        String s2;
        String time;

        // Only the date goes through Utils.formatShortDate; team and score values are taken as
        // stored.
        date = Utils.formatShortDate(dates[position]);
        t1 = awayTeam[position];
        t2 = homeTeam[position];
        s1 = awayScore[position];
        s2 = homeScore[position];
        time = this.time[position];

        // A non-empty score must parse as a number. Scores below 10 get four leading spaces and
        // scores below 100 get two: 7 becomes "    7", 42 becomes "  42", and 105 or an empty
        // score stay as they are.
        if (s1.length() > 0 && Double.parseDouble(s1) < 10) {
            s1 = "    " + s1;
        } else if (s1.length() > 0 && Double.parseDouble(s1) < 100) {
            s1 = "  " + s1;
        }

        if (s2.length() > 0 && Double.parseDouble(s2) < 10) {
            s2 = "    " + s2;
        } else if (s2.length() > 0 && Double.parseDouble(s2) < 100) {
            s2 = "  " + s2;
        }

        // The Drexel side shows the sport, the opponent side shows the ranking when there is one
        if (t2.contains("Drexel")) {
            rowView = inflater.inflate(R.layout.athletic_score_row_home_dashboard, null);
            t2 = this.sport[position];
            if (rankScore[position].length() > 0) {
                t1 = rankScore[position];
            }
        } else {
            rowView = inflater.inflate(R.layout.athletic_score_row_away_dashboard, null);
            t1 = this.sport[position];
            if (rankScore[position].length() > 0) {
                t2 = rankScore[position];
            }
        }

        TextView dateView = (TextView) rowView.findViewById(R.id.date);
        TextView team1View = (TextView) rowView.findViewById(R.id.team1);
        TextView team2View = (TextView) rowView.findViewById(R.id.team2);
        TextView team1ScoreView = (TextView) rowView.findViewById(R.id.team1Score);
        TextView team2ScoreView = (TextView) rowView.findViewById(R.id.team2Score);

        dateView.setText(date);
        team1View.setText(t1);
        team2View.setText(t2);
        team1ScoreView.setText(s1);
        team2ScoreView.setText(s2);

        return rowView;
    }
}
