/*
 * Shows a tappable list of dining venues built from two paired string-array resources, and logs an
 * analytics selection event when the screen is created. Tapping a row maps the venue title to one
 * of two fixed merchant identifiers and opens the Merchant screen with it.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class CampusDining extends D1Activity {
    public static final String ACTIVITY_NAME = "Campus Dining Venues";
    public static final String CLASSNAME = "Dining";
    private Context context = this;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Records a select-content event whose item name comes from a string resource and whose
        // content type is the fixed text "image".
        Bundle selectContentBundle = new Bundle();
        selectContentBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.campus_dining_ecn));
        selectContentBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, selectContentBundle);

        setContentView(R.layout.campus_dining);

        LinearLayout layout = (LinearLayout)findViewById(R.id.locations);
        ListView listview = new ListView(this);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // The adapter reads the same list object that the loop below fills, so rows added before
        // setAdapter show up without a change notification.
        final SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.campus_dining_row,
                new String[]{"title", "description"}, new int[]{ R.id.title, R.id.description});

        String[] diningVenues = getResources().getStringArray(R.array.diningVenues);
        String[] diningVenuesAddy = getResources().getStringArray(R.array.diningVenuesAddy);

        // Pairs the two arrays by index, so the address array needs at least as many entries as
        // the venue array or the lookup throws.
        for (int i = 0, len = diningVenues.length; i < len; ++i) {
            HashMap<String, String> _value = new HashMap<>();
            _value.put("title", diningVenues[i]);
            _value.put("description", diningVenuesAddy[i]);
            list.add(_value);
        }

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(clickHandler);
        layout.addView(listview);

    }

    private ListView.OnItemClickListener clickHandler = new ListView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                @SuppressWarnings("unchecked")
                HashMap<String, String> _venue = (HashMap<String, String>) adapterView.getItemAtPosition(i);
                // Only an exact title match gets the first identifier; every other title gets the
                // second.
                String _guid = _venue.get("title").equals("Handschumacher") ? "47ec840f-cccc-4dab-9b6d-1e56c4ca753c" : "dde0ee53-e6df-4d54-972b-67763bd0e22d";

                Intent intent = new Intent().setClass( context,  Merchant.class);
                intent.putExtra("type", "merchant");
                intent.putExtra("guid", _guid);
                intent.putExtra("ref", "Campus Dining");
                startActivity(intent);
            } catch (Exception ex) {
                // Any failure while handling the tap, such as a row without a title, is only
                // logged.
                Log.e(CLASSNAME + ".onItemClick", "ERROR: " + ex.toString());
            }
        }
    };
}
