/*
 * Shows the departure timetable of one bus route, picked by the "routeShortName" intent extra.
 * onCreate first calls getBusSchedules, which reads the whole schedule list from a Kryo file in
 * the app's files directory. It then builds a table in code: for each route whose short name
 * matches, a header row of stop names and one row per run with a cell for each departure. Past
 * departures are grey and future ones black, and runs that are not wheelchair accessible get an
 * asterisk. Any exception while building replaces the screen with a single error message.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._BusRun;
import edu.garvotor.d1ma3.Models._BusSchedule;
import edu.garvotor.d1ma3.Models._BusSchedules;
import edu.garvotor.d1ma3.Models._BusSchedulesList;
import edu.garvotor.d1ma3.Models._BusStop;

import java.io.FileInputStream;
import java.util.Calendar;

public class TransportationRoute extends Activity {
    // Constants
    public static final String CLASS_NAME = "Bus Route";

    // Members
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any setContentView call, and both the success path and the error
        // path call setContentView later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // One typeface instance is shared by the header cells and the route title.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
        // The value is compared with each route's NameShort using equals, so case and spacing must
        // match exactly.
        String NameShort = getIntent().getExtras().getString("routeShortName");
        // This is null when the file could not be read. sl.Data then throws inside the try below;
        // the error is logged and a message is shown instead.
        _BusSchedulesList sl = getBusSchedules();

        // Table built in code so the custom font can be applied to its content
        ScrollView scroll = new ScrollView(TransportationRoute.this);
        TableLayout tl = new TableLayout(TransportationRoute.this);

        tl.setBackgroundColor(Color.WHITE);
        tl.setStretchAllColumns(true);
        tl.setShrinkAllColumns(true);
        // If no route matches, FullName stays empty and the table has no rows, so a blank title
        // and empty table are shown rather than the error text.
        String FullName = "";

        try {
            // pos counts schedules within each matching route and is reset for every match. Only
            // the first schedule of each match gets departure rows.
            int pos = 0;
            for (_BusSchedules bs : sl.Data) {
                // Only the route with this exact short name matches.
                if (bs.NameShort.equals(NameShort)) {
                    // When several routes share the short name, the last one's full name becomes
                    // the title, and each match adds its own header and rows to the same table.
                    FullName = bs.NameFull;
                    pos = 0;
                    // add the header row of stop names
                    TableRow hdr = new TableRow(TransportationRoute.this);
                    // Table columns are positional, so a departure lands under the stop at the
                    // same index in bs.busStops.
                    for (_BusStop bstop : bs.busStops) {
                        TextView t = new TextView(TransportationRoute.this);
                        String td = bstop.name;
                        int color = Color.BLACK;
                        int gravity = Gravity.CENTER_HORIZONTAL;
                        t.setGravity(gravity);
                        t.setText(td);
                        t.setTextColor(color);
                        t.setTypeface(customFont);
                        t.setTextSize(13);

                        hdr.addView(t);
                    }
                    tl.addView(hdr);
                    for (_BusSchedule bsc : bs.busSchedules) {
                        // Only the first schedule is displayed
                        if (pos == 0) {
                            for (_BusRun busRun : bsc.busRuns) {
                                // now is read once per run, so every cell in a row is compared
                                // against the same instant.
                                Long now = Calendar.getInstance().getTimeInMillis();

                                TableRow tr = new TableRow(TransportationRoute.this);
                                for (String dept : busRun.departures) {
                                    TextView t = new TextView(TransportationRoute.this);
                                    String td = "";
                                    Long txDate;
                                    int gravity = Gravity.CENTER_HORIZONTAL;
                                    t.setGravity(gravity);
                                    // A null entry still gets a grey "--" cell, so later
                                    // departures in the row stay under their own stops.
                                    if (dept != null) {
                                        td = Utils.formatTime(dept);
                                        txDate = Utils.getMillisFromServerTimestamp(dept);
                                        String str = txDate.toString();

                                        // Accessible runs get two spaces in place of the asterisk,
                                        // so their cell text is padded as well.
                                        if (!busRun.wheelchairAccessible) {
                                            td += "*";
                                        } else {
                                            td += "  ";
                                        }

                                        // Both values are in milliseconds; for example, a 08:15
                                        // departure seen at 09:00 has txDate < now and is greyed.
                                        if (txDate < now) {
                                            t.setText(td);
                                            t.setTextColor(Color.GRAY);
                                        } else {
                                            t.setText(td);
                                            t.setTextColor(Color.BLACK);
                                        }
                                    } else {
                                        t.setText("--");
                                        t.setTextColor(Color.GRAY);
                                    }
                                    tr.addView(t);
                                }

                                tl.addView(tr);
                            }
                        }
                        pos++;
                    }
                }
            }

            // Apply padding
            final float scale = getResources().getDisplayMetrics().density;
            // Converts 10dp to pixels with rounding; at density 2.0 this is (int)(20 + 0.5) = 20
            // px, and at density 1.5 it is (int)(15 + 0.5) = 15 px.
            int dpAsPixels = (int) (10 * scale + 0.5f);

            // Render schedule name
            TextView schedName = new TextView(TransportationRoute.this);
            schedName.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
            schedName.setText(FullName.toUpperCase());
            schedName.setTextColor(Color.GRAY);
            schedName.setTypeface(customFont);
            schedName.setTextSize(18);

            // Add all views
            LinearLayout layout = new LinearLayout(TransportationRoute.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            // The title is added before the table, so it sits above it in the vertical layout.
            layout.addView(schedName);
            layout.addView(tl);

            // The ScrollView wraps the whole layout, so a long timetable scrolls vertically
            // together with its title.
            scroll.addView(layout);
            setContentView(scroll);
        } catch (Exception ex) {
            Log.e(CLASS_NAME + ".onCreate", "ERROR: " + ex.getMessage());
            TextView error = new TextView(TransportationRoute.this);
            error.setText("Unable to load the route schedule.");
            error.setTextColor(Color.GRAY);
            error.setBackgroundColor(Color.WHITE);
            setContentView(error);
        }
    }

    /**
     * Returns the deserialized list, or null if opening or reading the file throws; the error is
     * logged and is not rethrown.
     */
    public _BusSchedulesList getBusSchedules() {
        Kryo kryo = new Kryo();
        // The files directory and the resource string are concatenated directly with no separator
        // added, so the resource value must begin with its own path separator.
        String path = getFilesDir() + getResources().getString(R.string.busSchedules);
        _BusSchedulesList b = null;

        Input input = null;
        try {
            input = new Input(new FileInputStream(path));
            b = kryo.readObject(input, _BusSchedulesList.class);
        } catch (Exception ex) {
            Log.e(CLASS_NAME + ".getSchedule", "ERROR: " + ex.getMessage());
        } finally {
            // Input is null only when the FileInputStream could not be opened; closing the Input
            // here also releases the file stream it wraps.
            if (input != null) {
                input.close();
            }
        }

        return b;
    }

}
