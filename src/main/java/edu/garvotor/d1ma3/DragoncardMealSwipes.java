/*
 * getSwipes drives the screen. It deserializes the stored swipes, renders them at once through
 * updatePage, and may start an AuthGetRequest. The String overload of updatePage converts JSON
 * through ObjectCache for the same user and hands the model to the rendering overload, so cached
 * and fresh data share one rendering path. Rendering replaces the whole content view each time,
 * and it sends empty or failing data to failover.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._DragonCardMealSwipes;
import edu.garvotor.d1ma3.Models._MealSwipe;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Shows the current user's meal swipes, newest first, with one date header per day. The data is
 * read from a per-user Kryo file, which the meal-swipes request refreshes when it is missing or
 * expired.
 */
public class DragoncardMealSwipes extends D1Activity {

    public static final String REQUEST_TYPE = "AUTH_GET";
    private static final String CLASS_NAME = "Swipes";
    private static final String ACTIVITY_NAME = "Meal Swipes";
    /**
     * FAILOVER_MSG is shown for exceptions while rendering, and NO_DATA_MSG for a model with zero
     * swipes.
     */
    private final String FAILOVER_MSG = "Could not load Meal Swipes";
    private final String NO_DATA_MSG = "Could not find Meal Swipes data";
    private Context activityContext = this;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Logs a select-content analytics event naming this screen before any data is loaded.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.dragoncard_meal_swipes_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        getSwipes();
    }

    @Override
    public void updatePage(String json) {
        // Deserializes with an ObjectCache for the current user, then renders through the model
        // overload below.
        updatePage(new ObjectCache(activityContext, user).deserializeMealSwipes(json));
    }

    public void getSwipes() {
        Kryo kryo = new Kryo();
        Input input = null;
        _DragonCardMealSwipes swipes = null;
        // The path is the app files directory, then user, an underscore and the meal_swipes
        // resource string, so each user has a separate cache file.
        String path = getFilesDir() + "/" + user + "_" + getResources().getString(R.string.meal_swipes);
        // A missing or unreadable file leaves swipes null.
        try {
            input = new Input(new FileInputStream(path));
            swipes = kryo.readObject(input, _DragonCardMealSwipes.class);
        } catch (Exception e) {
            Log.e("Swipes.getSwipes()", e.getMessage());
        } finally {
            // Closing in finally releases the file stream whether or not reading succeeded.
            if (input != null)
                input.close();
        }
        if (swipes != null)
            updatePage(swipes);
        // As in Coop: only a missing cache, or one older than the card transactions' cache policy,
        // is asked of the API, when connected; cached swipes show meanwhile.
        if (swipes == null || Utils.isCacheExpired(swipes.LastRefreshed, Integer.parseInt(getString(R.string.transactions_cache_policy)))) {
            NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                new AuthGetRequest().execute(getString(R.string.API_d1m) + getString(R.string.API_DragonCardMealSwipes_URI));
                // Turns on the title-bar spinner, which the rendering overload of updatePage turns
                // off.
                setProgressBarIndeterminateVisibility(Boolean.TRUE);
            } else if (swipes == null) {
                // Offline with no cache shows the network failover message. Offline with a stale
                // cache keeps showing the stale swipes.
                failover(getString(R.string.failover_network));
            }
        }
    }

    public void updatePage(_DragonCardMealSwipes swipes) {

        // The spinner is hidden first, so it also stops when rendering fails.
        setProgressBarIndeterminateVisibility(Boolean.FALSE);

        String currMealSwipeDate = "";
        try {

            // A null Data array throws here, and the catch reports it with FAILOVER_MSG.
            if (swipes.Data.length > 0) {

                final float scale = getResources().getDisplayMetrics().density;

                // Converts 10dp to pixels with rounding: at density 1.5 this gives 15.5, which the
                // cast makes 15 px.
                int margin_10dp = (int) (10 * scale + 0.5f);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(margin_10dp, 0, margin_10dp, 0);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // params1 indents rows on both sides; params2 also adds top spacing above each
                // date header.
                params2.setMargins(margin_10dp, margin_10dp, margin_10dp, 0);

                ArrayList<_MealSwipe> mealSwipes = new ArrayList<>();
                ScrollView sv = new ScrollView(this);
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.VERTICAL);
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

                for (_MealSwipe ms : swipes.Data) {
                    mealSwipes.add(ms);
                }

                // Sorting newest first places all swipes of one day next to each other, which the
                // header check below relies on.
                Collections.sort(mealSwipes, new MealSwipesComparator());

                for (_MealSwipe m : mealSwipes) {
                    TextView date = new TextView(this);

                    // Create and style date bar
                    String dateHeader = Utils.formatDate(m.TransactionDate);
                    // A header is added for the first swipe and whenever the formatted date stops
                    // matching the previous swipe's date, so each day gets one header.
                    if (!dateHeader.contains(currMealSwipeDate) || currMealSwipeDate.length() == 0) {
                        date.setTypeface(tf);
                        if (Utils.isToday(m.TransactionDate)) {
                            date.setText("TODAY".toUpperCase());
                        } else {
                            // Headers for days other than today drop the last six characters of
                            // the formatted date.
                            date.setText(dateHeader.substring(0, dateHeader.length() - 6).toUpperCase());
                        }
                        date.setTextColor(Color.parseColor("#686868"));
                        date.setTextSize(14);
                        date.setLayoutParams(params2);
                        ll.addView(date);

                    }

                    // Each swipe gets its own ListView backed by a one-item list. The item is
                    // added after the adapter is built, which works because SimpleAdapter reads
                    // that same list object.
                    ListView list = new ListView(this);
                    list.setLayoutParams(params1);

                    HashMap<String, String> item = new HashMap<>();
                    ArrayList<HashMap<String, String>> list_data = new ArrayList<>();

                    // Keys map to views by position: location goes to balanceType, period
                    // description to balanceAmt, and formatted time to balanceDesc.
                    String[] from = new String[]{"LocationDescription", "PlanDescription", "TransactionDate"};
                    int[] views = new int[]{R.id.balanceType, R.id.balanceAmt, R.id.balanceDesc};
                    SimpleAdapter adapter = new SimpleAdapter(this, list_data, R.layout.dragoncard_row, from, views);
                    item.put("LocationDescription", m.LocationDescription);
                    item.put("PlanDescription", m.PeriodDescription);
                    item.put("TransactionDate", Utils.formatTime(m.TransactionDate));

                    list_data.add(item);

                    list.setAdapter(adapter);
                    ll.addView(list);

                    currMealSwipeDate = Utils.formatDate(m.TransactionDate);
                }

                sv.addView(ll);
                // Replaces any earlier content, so a second render overwrites the first.
                setContentView(sv);

            } else {
                failover(NO_DATA_MSG);
            }
        } catch (Exception e) {
            failover(FAILOVER_MSG);
            Log.e("Swipes.updatePage", "ERROR: " + e.toString());
        }
    }

    /**
     * Orders swipes by server timestamp in descending order: t2.compareTo(t1) puts the later time
     * first.
     */
    public class MealSwipesComparator implements Comparator<_MealSwipe> {
        @Override
        public int compare(_MealSwipe s1, _MealSwipe s2) {
            Long t1, t2;
            t1 = Utils.getMillisFromServerTimestamp(s1.TransactionDate);
            t2 = Utils.getMillisFromServerTimestamp(s2.TransactionDate);

            return t2.compareTo(t1);
        }

    }

}
