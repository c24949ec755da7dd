/*
 * Shows one merchant's dining menu, fetched as JSON through DataService and filtered by day, meal
 * and a complete-or-vegetarian choice. onCreate reads the merchant id and guid from the intent,
 * sets up action-bar section navigation and starts the request. updatePage(String) parses the
 * response into the shared menu field. updatePage() then rebuilds the whole layout from that field
 * and the selection fields. The spinner and radio handlers change a selection field and call
 * updatePage() again. Row taps use availableMenuItems, which is filled in the same order as the
 * visible rows.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Day;
import edu.garvotor.d1ma3.Models._MealCourse;
import edu.garvotor.d1ma3.Models._MealTime;
import edu.garvotor.d1ma3.Models._Menu;
import edu.garvotor.d1ma3.Models._MenuItem;

import java.lang.reflect.Type;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CampusDiningMenu extends D1ChildActivity {

    public static final String CLASSNAME = "Menu";
    public static final String ACTIVITY_NAME = "Campus Dining Menu";
    public static final String REQUEST_TYPE = "GET";

    private static final String FAILOVER_MSG = "Could not load Campus Dining Menu";

    private Context context = this;

    /**
     * An empty selectedDay or selectedMeal means the next render picks a default from the clock;
     * selectedType is compared with the radio button labels.
     */
    private String selectedDay = "";
    private String selectedType = "Complete Menu";
    private String selectedMeal = "";
    private String NO_DATA_MSG ="Could not find Campus Dining Menu items for " + selectedMeal;
    private String venue = "";
    /**
     * The navigation callback ignores its first mNavCount calls; with both counters at 0, every
     * call is handled.
     */
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;
    private int selectedItem;

    private ArrayList<String> availableDates;
    private ArrayList<String> availableMeals;
    /**
     * Parallel to the rows of the menu list: entry n holds the item_key of row n.
     */
    private ArrayList<String> availableMenuItems;

    private _Menu menu;
    private Integer merchantId;
    private String _guid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar opens on section 1, because selecting section 0 leaves for the Merchant
        // screen.
        selectedItem = 1;

        // The extras must exist and hold "menuId" as a decimal integer string, otherwise parsing
        // throws before the screen is built.
        Bundle payload = getIntent().getExtras();
        String menuId = payload.getString("menuId");
        _guid = payload.getString("guid");
        merchantId = Integer.parseInt(menuId);

        ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this, R.array.vendor_detail_sections,
                android.R.layout.simple_spinner_dropdown_item);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {
            public boolean onNavigationItemSelected(int index, long id) {
                if (mNavInitializedCount < mNavCount) {
                    ++mNavInitializedCount;
                } else {
                    selectedItem = index;
                    // Section 0 opens the Merchant screen for the same guid; other sections only
                    // record the index.
                    if (index == 0) {
                        Intent intent = new Intent().setClass(context, Merchant.class);
                        intent.putExtra("guid", _guid);
                        startActivity(intent);
                    }
                }
                return true;
            }
        });
        // Selecting the item runs the callback above once with index 1, so no screen change
        // happens here.
        actionBar.setSelectedNavigationItem(selectedItem);

        makeApiCall();
    }

    @Override
    public void updatePage(String response) {


        setProgressBarIndeterminateVisibility(Boolean.FALSE);
        // Responses shorter than three characters, such as "" or "[]", count as a failed load and
        // no parsing is tried.
        if (response.length() < 3) {
            failover(FAILOVER_MSG);
            return;
        }
        Type objectType = new TypeToken<_Menu>(){}.getType();
        // Replaces the whole menu; later re-renders from the spinners and radios reuse it without
        // another request.
        menu = new Gson().fromJson(response, objectType);

        updatePage();
    }

    public void updatePage() {

        try {
            // Each call inflates a fresh layout, so every view, adapter and listener below is
            // recreated and the day and meal lists start empty.
            setContentView(R.layout.campus_dining_menu);

            // The radio button is checked before its listener is attached further down, so this
            // does not trigger a second render.
            if (selectedType.equals("Complete Menu")) {
                ((RadioButton) findViewById(R.id.radio0)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.radio1)).setChecked(true);
            }
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

            final float scale = getResources().getDisplayMetrics().density;
            // Converts 10 dp to pixels with rounding, e.g. a density of 1.5 gives 15.5, truncated
            // to 15.
            int margin = (int) (10 * scale + 0.5f);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin, 0, 0);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, margin * 2, 0, 0);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params3.setMargins(0, margin, 0, margin);

            final Spinner mealSelect = (Spinner) findViewById(R.id.mealSelect);
            final Spinner daySelect = (Spinner) findViewById(R.id.daySelect);
            final RadioGroup typeRadioGroup = (RadioGroup) findViewById(R.id.typeRadioGroup);


            final ListView _list = (ListView) findViewById(R.id.menu);

            availableDates = new ArrayList<>();
            availableMeals = new ArrayList<>();

            Calendar c = Calendar.getInstance();
            int currentHour = c.get(Calendar.HOUR_OF_DAY);

            for (_Day day : menu.days) {
                // Keeps only the word just before the first comma, e.g. "Monday, rest" becomes
                // "Monday"; text with no comma stays unchanged.
                String date = Utils.formatDate(day.Day).replaceAll("(\\w+),.+", "$1");
                availableDates.add(date);
            }

            if (selectedMeal.length() == 0) {
                // Defaults by hour: 9 gives Breakfast, 11 to 13 give Lunch, and 14 or later give
                // Dinner.
                if (currentHour < 11) {
                    selectedMeal = "Breakfast";
                } else if (currentHour >= 11 && currentHour < 14) {
                    selectedMeal = "Lunch";
                } else {
                    selectedMeal = "Dinner";
                }
            }
            if (selectedDay.length() == 0) {
                String[] days = new DateFormatSymbols().getWeekdays();
                String[] months = new DateFormatSymbols().getMonths();

                // DAY_OF_WEEK runs from 1 to 7, matching the weekday-name indexes from
                // getWeekdays, whose entry 0 is empty.
                selectedDay = days[c.get(Calendar.DAY_OF_WEEK)];
            }

            availableMenuItems = new ArrayList<>();

            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            final SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.row,
                    new String[]{"title", "description"}, new int[]{R.id.title, R.id.description});

            if (menu.days.length > 0) {
                venue = menu.MenuTitle;

                for (_Day day : menu.days) {

                    // A substring match, so the day name only needs to appear somewhere in the
                    // formatted date.
                    if (Utils.formatDate(day.Day).contains(selectedDay)) {

                        for (_MealTime meal : day.mealTimes) {
                            // The meal spinner lists only the meal times of the matched day.
                            availableMeals.add(meal.Name);

                            if (meal.Name.contains(selectedMeal)) {

                                for (_MealCourse course : meal.mealCourses) {
                                    String courseName = course.CourseName;
                                    for (_MenuItem menuItem : course.menuItems) {

                                        // In vegetarian mode, items with an empty veg_type are
                                        // dropped; items named with "Miscellaneous" are always
                                        // dropped.
                                        if (selectedType.contains("Vegetarian") && menuItem.veg_type.length() == 0) {
                                            continue;
                                        }

                                        if (menuItem.item_name.contains("Miscellaneous")) {
                                            continue;
                                        }

                                        // Added only after both skips, so this list stays aligned
                                        // with the adapter rows used by the click handler.
                                        availableMenuItems.add(menuItem.item_key);

                                        HashMap<String, String> menuHash = new HashMap<>();
                                        String name = menuItem.item_name;
                                        // Builds the subtitle, e.g. veg "V", bal "B", course
                                        // "Entrees" gives "V, B Entrees"; with neither type, it is
                                        // just "Entrees".
                                        String desc = menuItem.veg_type + "";
                                        if (menuItem.bal_type.length() > 0) {
                                            desc += ((menuItem.veg_type.length() > 0) ? ", " : "") + menuItem.bal_type;
                                        }
                                        desc += ((desc.length() > 0) ? " " : "") + courseName;
                                        menuHash.put("title", name);
                                        menuHash.put("description", desc);
                                        list.add(menuHash);
                                    }
                                }
                            }
                        }

                    }
                }

                // An empty result shows the failover message naming the venue and meal, while the
                // spinners are still filled below.
                if (adapter.isEmpty()) {
                    failover("Could not find " + venue + " Menu items for " + selectedMeal);
                }
                _list.setAdapter(adapter);
            }

            if (list.size() == 0) {
                failover("Could not find " + venue + " Menu items for " + selectedMeal);
            }

            ArrayAdapter<String> daySpinnerAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, availableDates);

            ArrayAdapter<String> mealSpinnerAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, availableMeals);

            mealSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            daySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            daySelect.setAdapter(daySpinnerAdapter);
            mealSelect.setAdapter(mealSpinnerAdapter);

            // Listeners are attached before setSelection, so the selections can call back; the
            // handlers' substring checks stop a matching value from rendering again.
            mealSelect.setOnItemSelectedListener(mealSelectedHandler);
            daySelect.setOnItemSelectedListener(daySelectedHandler);
            mealSelect.setSelection(mealSpinnerAdapter.getPosition(selectedMeal));
            daySelect.setSelection(daySpinnerAdapter.getPosition(selectedDay));


            typeRadioGroup.setOnCheckedChangeListener(typeCheckedHandler);
            _list.setOnItemClickListener(listClickHandler);

        } catch (Exception ex) {
            Log.e(CLASSNAME + ".updatePage", "ERROR: " + ex.toString());
            failover(FAILOVER_MSG);
        }
    }

    private RadioGroup.OnCheckedChangeListener typeCheckedHandler = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup radio, int selected) {

            RadioButton checked = (RadioButton) findViewById(selected);
            String typeName = checked.getText().toString();

            // Re-renders only when the label does not contain the current type, so checking the
            // same button again does nothing.
            if (!typeName.contains(selectedType)) {
                selectedType = typeName;
                updatePage();
            }
        }
    };

    private AdapterView.OnItemSelectedListener mealSelectedHandler = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView,  int itemPosition, long id) {
            // The position indexes availableMeals, which is the list behind this spinner's
            // adapter.
            String meal = availableMeals.get(itemPosition);

            if (!meal.contains(selectedMeal)) {
                selectedMeal = meal;
                updatePage();
            }
        }

        public void onNothingSelected(AdapterView<?> parentView) {
        }
    };

    private AdapterView.OnItemSelectedListener daySelectedHandler = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView,  int itemPosition, long id) {
            String day = availableDates.get(itemPosition);

            if (!day.contains(selectedDay)) {
                selectedDay = day;
                updatePage();
            }
        }

        public void onNothingSelected(AdapterView<?> parentView) {
        }
    };

    private AdapterView.OnItemClickListener listClickHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Position i is used directly as an index into availableMenuItems, which relies on its
            // alignment with the rows.
            if (availableMenuItems.size() > 0) {
                Intent intent = new Intent().setClass(context, CampusDiningMenuItem.class);
                intent.putExtra("campusDiningItemId", availableMenuItems.get(i));
                intent.putExtra("merchantId", merchantId);
                intent.putExtra("guid", _guid);
                Log.d(CLASSNAME + ".onListItemClick", "item_key: " + availableMenuItems.get(i));
                startActivity(intent);
            }
        }
    };

    protected void makeApiCall() {
      ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
      String apiString = "";

      if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {

        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; {TODAY} becomes month/day without zero
        // padding, e.g. March 5 gives "3/5".
        Integer month = c.get(Calendar.MONTH) + 1;
        Integer day = c.get(Calendar.DAY_OF_MONTH);
        Integer merchantId = this.merchantId;

        apiString = getResources().getString(R.string.API_d1m);
        // Merchant id 16 or 48 picks one of two menu path resources; any other id requests just
        // the base address.
        if (merchantId == 16) {
          apiString += getResources().getString(R.string.API_HandschumacherMenu_URI);
        } else if (merchantId == 48) {
          apiString += getResources().getString(R.string.API_UrbanEateryMenu_URI);
        }

        //replace tokens
        apiString = apiString.replace("{TODAY}", month.toString() + "/" + day.toString());
        Intent cService = new Intent(this, DataService.class);
        cService.putExtra("RequestUri", apiString);
        cService.putExtra("RequestType", REQUEST_TYPE);
        startService(cService);

        // The spinner stays visible until updatePage(String) receives the response and hides it.
        setProgressBarIndeterminateVisibility(Boolean.TRUE);
      } else {
        // Without a connected network, no request is made and the network failover message is
        // shown instead.
        setProgressBarIndeterminateVisibility(Boolean.FALSE);
        failover(getResources().getString(R.string.failover_network));
      }
    }


}
