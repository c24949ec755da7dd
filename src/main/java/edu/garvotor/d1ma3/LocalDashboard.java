/*
 * Shows campus buildings, places, food merchants or shopping merchants both as a numbered list and
 * as numbered markers on a Google map, with category filters, a name search and sorting by
 * distance or by name. The action-bar dropdown sets selectedItem, and the matching load method
 * reads ObjectCache. It displays cached data at once and fetches from the web API on a background
 * task when the cache is missing or expired. Each display method builds a sorted array of active
 * items, asks loadMap for a redraw and fills the list; loadMap only records mapType and locations,
 * and onMapReady later dispatches on mapType to draw. The shared lat and lng feed every distance
 * figure and distance sort; the device fix, camera moves and list taps all set them.
 * lastViewedGuid and lastViewedCounter track the single marker drawn green.
 */
package edu.garvotor.d1ma3;

import android.Manifest;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.FontIconTypefaceHolder;
import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Bldg;
import edu.garvotor.d1ma3.Models._Bldgs;
import edu.garvotor.d1ma3.Models._LocalFilter;
import edu.garvotor.d1ma3.Models._Merchant;
import edu.garvotor.d1ma3.Models._Merchants;
import edu.garvotor.d1ma3.Models._Place;
import edu.garvotor.d1ma3.Models._PlaceCategories;
import edu.garvotor.d1ma3.Models._Places;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Activity for displaying local map & search feature
 */


public class LocalDashboard extends D1Activity implements LocationListener,
        OnMapReadyCallback {
    private LocationManager locationManager;
    private MapFragment map;
    /**
     * Reference point for every distance and distance sort. getLocation sets it from the last
     * known fix or fixed fallback coordinates, cameraChangeListener replaces it with the map
     * centre after each camera move, and locationClickHandler sets it to the tapped row. Both
     * values stay 0.0 until one of these runs.
     */
    private double lat;
    private double lng;
    /**
     * Messages passed to failover: FAILOVER_MSG when loading throws or the web request returns
     * nothing, NO_DATA_MSG when loadMap finds no array or list for the requested category.
     */
    private final String FAILOVER_MSG = "Could not load Maps";
    private final String NO_DATA_MSG = "Could not find Maps data";
    private Context context = this;
    private static final String CLASS_NAME = "Maps";
    /**
     * Markers drawn by the latest loadMapStr or loadMapLocations pass. The click handlers scan it
     * for the GUID at the front of each snippet to recolour markers, and loadMap swaps in a fresh
     * list before each redraw, so it only ever holds the current pass.
     */
    private ArrayList<Marker> markers;
    /**
     * Active items in display order, one array per kind. Each is built once, on the first display
     * call that finds it null, and is afterwards only re-sorted in place by the display and sort
     * methods.
     */
    private _Bldg[] sortedBldgs;
    private _Place[] sortedPlaces;
    private _Merchant[] sortedMerchants;
    /**
     * GUID and number of the marker currently drawn green. An empty GUID means nothing is
     * highlighted yet, so every click handler skips its restore-to-red step until the first
     * selection.
     */
    private String lastViewedGuid = "";
    private Integer lastViewedCounter = 0;
    /**
     * mNavCount is never assigned in this class and stays 0, so the guard in
     * onNavigationItemSelected never holds back a selection.
     */
    private int mNavCount, mNavInitializedCount = 0;
    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;
    /**
     * Either "distance" or "alpha". Each display method re-sorts by it, and hideSearchResults,
     * resizeMap and compressMap use it to decide which of the two sort buttons to show.
     */
    private String currentSort = "distance";
    /**
     * Index of the dropdown entry: 0 buildings, 1 places, 2 food merchants, 3 shopping merchants.
     * Every switch in this class, the casts applied to locations and the filter key returned by
     * getActiveLocation all depend on it, so it must be set before any load or draw.
     */
    private int selectedItem;
    private ObjectCache cache;
    /**
     * Filled by loadFilters. A null filter means that category is not filtered; otherwise its
     * filters string is a comma-separated list of allowed category names, matched whole and
     * without trimming.
     */
    private _LocalFilter buildingsFilter = null, placesFilter = null, shopFilter = null,
            foodFilter = null;
    /**
     * Chooses the camera centre in loadMapStr; onResume replaces it with a non-empty stored campus
     * preference.
     */
    private String campus = "University City";
    /**
     * Set just before each getMapAsync call and read in onMapReady to decide what the ready map
     * should do. Whatever value was set last before the callback runs is the one acted on.
     */
    private String mapType = "";
    /**
     * Taken from the "DeepLink" intent extra in loadActionBar; an empty value keeps the default
     * dropdown entry.
     */
    private String deeplink = "";
    /**
     * Items for the next marker pass. loadMapStr and loadMapLocations cast each element according
     * to selectedItem, so the array must hold the type matching the current dropdown entry.
     */
    private Object[] locations = null;
    private static final int INITIAL_REQUEST = 1337;
    /**
     * Request code handed to requestPermissions; onRequestPermissionsResult does not look at it.
     */
    private static final int LOCATION_REQUEST = INITIAL_REQUEST + 3;
    private static final String[] LOCATION_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private FirebaseAnalytics mFirebaseAnalytics;


    private boolean canAccessLocation() {
        return(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * ContextCompat returns PERMISSION_GRANTED on older platform versions whenever the manifest
     * grants the permission, so this check works with and without runtime permissions.
     */
    private boolean hasPermission(String perm) {
        return(PackageManager.PERMISSION_GRANTED== ContextCompat.checkSelfPermission(context,perm));
    }

    /**
     * Get GPS Coordinates
     * Success:     Uses GPS Coordinates of device
     * Failure:     Uses hardcoded GPS Coordinates
     */
    private void getLocation() {
        // Get the location manager
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Define the criteria how to select the location provider
        Criteria criteria = new Criteria();
        // An empty Criteria with enabledOnly false lets the best provider be chosen even when it
        // is disabled; its cached last fix can still be read. A null provider or missing fix falls
        // to the fixed coordinates below.
        String provider = locationManager.getBestProvider(criteria, false);
        Location location = null;
        if (provider != null) {
            try {
                // getLastKnownLocation returns a cached fix at once rather than waiting for a new
                // one. A SecurityException is only logged, leaving location null and the fallback
                // in force.
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                Log.e("Maps.loadMap", "ERROR: "+e.toString());
            }
        }

        //  Initialize the location fields
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        } else {
            // Fallback coordinates, the same point loadMapStr uses as its first campus centre.
            lat = 39.956;
            lng = -75.1895;
        }
    }

    private void loadActionBar() {
        // Builds the dropdown navigation and chooses its starting entry. A "DeepLink" extra may
        // preselect an entry and adjust stored filters first; setSelectedNavigationItem at the end
        // then triggers the first load through the navigation listener.
        final ActionBar actionBar = getActionBar();
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.maps_locations, android.R.layout.simple_spinner_dropdown_item);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
            deeplink = extras.getString("DeepLink");

        if(!deeplink.isEmpty()){
            // Splits before every capital letter except the first character: "StudySpaces" becomes
            // ["Study", "Spaces"] and is joined to "Study Spaces", while "Food" stays a single
            // piece and is used as is.
            String[] deeplinkArray = deeplink.split("(?<!^)(?=[A-Z])");

            String join =  (deeplinkArray.length > 1) ? TextUtils.join(" ",deeplinkArray) : deeplinkArray[0];
            // "Study Spaces" opens Places with a stored places filter whose only entry is "Study
            // Spaces". The other recognised links pick their entry and delete that category's
            // stored filter file so everything shows. An unrecognised link leaves selectedItem at
            // 0.
            if(join.equals("Study Spaces")){
                selectedItem = 1;
                SharedPreferences sp = getSharedPreferences("d1ma3", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("localDashboard_updatedFilter", join);
                _LocalFilter filter = new _LocalFilter();
                filter.locationType = "places";
                filter.filters =join;


                // Stored with locationType "places", the same key loadFilters later passes to
                // getFilter, so the next filter load applies it.
                new ObjectCache(context).storeFilter(filter);
            }
            else if(join.equals("Campus Buildings")){
                selectedItem = 0;
                new ObjectCache(context).deleteCommonFile(context.getResources().getString(R.string.filter_buildings));
            }
            else if(join.equals("Other Places")){
                selectedItem = 1;
                new ObjectCache(context).deleteCommonFile(context.getResources().getString(R.string.filter_places));
            }
            else if(join.equals("Food")){
                selectedItem = 2;
                new ObjectCache(context).deleteCommonFile(context.getResources().getString(R.string.filter_food));
            }
            else if(join.equals("Shopping")){
                selectedItem = 3;
                new ObjectCache(context).deleteCommonFile(context.getResources().getString(R.string.filter_shop));

            }




        }

        // Set up the dropdown list navigation in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Specify a SpinnerAdapter to populate the dropdown list.
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {

            @Override
            public boolean onNavigationItemSelected(int position, long id) {

              // Because mNavCount stays 0 this branch is not taken; every selection, including the
              // one made by setSelectedNavigationItem, reaches the load switch below.
              if(mNavInitializedCount < mNavCount){
                  mNavInitializedCount++;
              }
              else {
                  selectedItem = position;
                  // Entries 2 and 3 both call loadMerchants; selectedItem has already been
                  // updated, so displayMerchants reads it to choose food or shop categories.
                  switch (selectedItem) {
                      case 0:
                          loadBuildings();
                          break;

                      case 1:
                          loadPlaces();
                          break;

                      case 2:
                          loadMerchants();
                          break;

                      case 3:
                          loadMerchants();
                          break;
                  }
              }

                return true;
            }
        });
        // Selecting the entry fires onNavigationItemSelected, which starts the first load for that
        // category.
        actionBar.setSelectedNavigationItem(selectedItem);
    }

    /**
     * Runs after the permission prompt whatever the answer or request code. When permission is
     * refused, canAccessLocation stays false, so getLocation is skipped everywhere and distances
     * use whatever lat and lng already hold.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
            loadActionBar();

    }

    /**
     * Called once for each getMapAsync request. The my-location layer is enabled only with
     * permission. mapType is tested with contains, so "locationClickHandler" matches no named
     * branch and falls through to locationClickHandlerMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (canAccessLocation()) {
            try {
                googleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                Log.e("Maps.onMapReady", "ERROR: " + e.toString());
            }
        }


        if(mapType.contains("onCreate")) {
            // initialize map first time you load view
            onCreateMap(googleMap);
        }
        else if(mapType.contains("loadMapStr")){
            loadMapStr(googleMap);
        }
        else if(mapType.contains("loadMapLocations")){
            loadMapLocations(googleMap);
        }
        else{
            locationClickHandlerMap(googleMap);
        }


    }

    /**
     * First map callback after onCreate: hides the built-in zoom and my-location buttons and
     * styles the custom overlay buttons. No markers are drawn here.
     */
    private void onCreateMap(final GoogleMap googleMap){
        final UiSettings settings = googleMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        setMapBtns();
    }

    /**
     * Jumps to lat and lng at zoom 17, then animates the zoom over 1000 ms. locationClickHandler
     * sets lat and lng to the tapped row before requesting this callback, so the camera lands on
     * that item.
     */
    private void locationClickHandlerMap(final GoogleMap googleMap){
        // animate map when click object from location list


        LatLng user = new LatLng(lat, lng);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user, 17));

        googleMap.animateCamera(CameraUpdateFactory.zoomTo(17), 1000, null);
    }

    /**
     * Draws search results: one numbered red marker per drawable entry in locations, in array
     * order. Numbers therefore follow the rows built by displaySearchResults for the results
     * sendTerms produces.
     */
    private void loadMapLocations(final GoogleMap googleMap){
        // initialize map with locations and initialize custom cluster rendering
        googleMap.clear();
        // The listener copies each new camera target into lat and lng, so distances computed after
        // the camera settles are measured from the map centre.
        googleMap.setOnCameraChangeListener(cameraChangeListener);


        Integer location_counter = 1;

        // Converts density-independent sizes to pixels, rounding by adding 0.5 before truncating.
        // At density 2.0: textSize is (int) 28.5 = 28, text_1 is 16, text_2 is 8 and text_x_y is
        // 30.
        float scale = getResources().getDisplayMetrics().density;
        int textSize = (int) (14 * scale + 0.5f);
        int text_1=(int) (8 * scale + 0.5f);
        int text_2=(int) (4 * scale + 0.5f);
        int text_x_y=(int) (15 * scale + 0.5f);
        LatLng user = null;


        for(Object location : locations) {
            Bitmap bMap = Bitmap.createBitmap(55, 40, Bitmap.Config.ARGB_8888);
            Bitmap icn;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;

            // Decoded as mutable because a Canvas can only draw on a mutable bitmap; each marker
            // gets its own decoded copy with its own number painted on it.
            icn = BitmapFactory.decodeResource(getResources(), R.drawable.marker_red,options);


            Canvas canvas = new Canvas(icn);
            Paint color = new Paint();
            color.setTextSize(textSize);
            color.setColor(Color.WHITE);


            // Two-digit numbers start at the smaller x offset so they stay roughly centred on the
            // pin: at density 2.0, 9 is drawn at x 16 and 10 at x 8, both with baseline y 30.
            if(location_counter >= 10){
                canvas.drawText(location_counter.toString(),text_2, text_x_y, color);
            }
            else {
                canvas.drawText(location_counter.toString(), text_1, text_x_y, color);
            }


            String locationType = "";
            String guid = "";
            double locLat = 0.0;
            double locLng = 0.0;

            // Coordinates, GUID and marker title come from whichever item type selectedItem says
            // the array holds; the title later tells the click handler which cache to search.
            switch (selectedItem) {
                case 0: // Buildings
                    _Bldg loc = (_Bldg) location;
                    locLat = loc.Latitude;
                    locLng = loc.Longitude;
                    guid = loc.GUID;
                    locationType = "building";
                    break;

                case 1: // Places
                    _Place place = (_Place) location;
                    locLat = place.Latitude;
                    locLng = place.Longitude;
                    guid = place.GUID;
                    locationType = "place";
                    break;
                case 2: // Food Merchants
                case 3: // Shopping Merchants
                    _Merchant merchant = (_Merchant) location;
                    String categories = "";
                    if(selectedItem==2) {
                        // Food Merchants
                        categories = Arrays.toString(merchant.EatCategories);
                        // Merchants with no food categories get no marker and, through continue,
                        // do not use up a number, matching the rows displaySearchResults skips for
                        // the same reason.
                        if(merchant.EatCategories==null||categories.equals("[]")) continue;
                        locLat = merchant.Latitude;
                        locLng = merchant.Longitude;
                        guid = merchant.GUID;
                        locationType = "merchant";
                    }
                        

                    if(selectedItem==3) {
                        // Shopping Merchants
                        categories = Arrays.toString(merchant.ShopCategories);
                        // Same rule for the shopping list, using ShopCategories instead.
                        if(merchant.ShopCategories==null||categories.equals("[]")) continue;
                        locLat = merchant.Latitude;
                        locLng = merchant.Longitude;
                        guid = merchant.GUID;
                        locationType = "merchant";
                    }

                    break;
            }

            // Keeps the position of the first drawn marker as the camera target for the whole
            // pass.
            if(user == null){
                user = new LatLng(locLat, locLng);

            }

            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(locLat, locLng))
                    .title(locationType)
                    .icon(BitmapDescriptorFactory.fromBitmap(icn))
                    .anchor(0.5f, 1));

            // The snippet packs "guid#number#markerId". The click handlers split on '#' and read
            // parts 0 and 1, so a GUID must not contain '#' for lookups and recolouring to work.
            marker.setSnippet(guid + "#" + location_counter.toString() + "#" + marker.getId());
            markers.add(marker);

            // A GoogleMap keeps one marker click listener, so setting it on each iteration
            // replaces the previous identical one; the last one set serves every marker.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {


                @Override
                public boolean onMarkerClick(final Marker marker) {

                    // The title gives the item type and the snippet gives the GUID and number, so
                    // one handler serves every marker without reading loop variables.
                    String locPlaceType = marker.getTitle();
                    String[] plSnip = marker.getSnippet().split("#");
                    String locGUID = plSnip[0];
                    Integer counter = Integer.parseInt(plSnip[1]);
                    String placeName = "";

                    float scale = getResources().getDisplayMetrics().density;
                    int textSize = (int) (14 * scale + 0.5f);
                    int text_1=(int) (8 * scale + 0.5f);
                    int text_2=(int) (4 * scale + 0.5f);
                    int text_x_y=(int) (15 * scale + 0.5f);

                    if(locPlaceType.equals("building")){
                        _Bldgs allBldgs = cache.getBuildings();
                        for(_Bldg bldg : allBldgs.Data){
                            if(bldg.GUID.equals(locGUID)){
                                placeName = bldg.Name;
                                break;
                            }
                        }
                    }
                    else if(locPlaceType.equals("place")){
                        _Places allPlaces = cache.getPlaces();
                        for(_Place place : allPlaces.Data){
                            if(place.GUID.equals(locGUID)){
                                placeName = place.Name;
                                break;
                            }
                        }
                    }
                    else{
                        _Merchants allMerchants = cache.getMerchants();
                        for(_Merchant merchant : allMerchants.Data){
                            if(merchant.GUID.equals(locGUID)){
                                placeName = merchant.Name;
                                break;
                            }
                        }
                    }
                            

                    // Turns the previously highlighted marker back to red with its own number
                    // before painting the new one green; only the first marker with that GUID is
                    // changed, then the scan stops.
                    if(lastViewedGuid.length()>0) {
                        Iterator iter = markers.iterator();
                        while (iter.hasNext()) {
                            Marker otherMarker = (Marker) iter.next();


                            if (otherMarker.getSnippet().split("#")[0].equals(lastViewedGuid)) {



                                Bitmap origIcn;

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inMutable = true;

                                origIcn = BitmapFactory.decodeResource(getResources(), R.drawable.marker_red,options);
                                Canvas origCanvas = new Canvas(origIcn);
                                Paint origColor = new Paint();
                                origColor.setTextSize(textSize);
                                origColor.setColor(Color.WHITE);

                                if (lastViewedCounter >= 10) {
                                    origCanvas.drawText(lastViewedCounter.toString(), text_2, text_x_y, origColor);
                                } else {
                                    origCanvas.drawText(lastViewedCounter.toString(), text_1, text_x_y, origColor);
                                }

                                otherMarker.setIcon(BitmapDescriptorFactory.fromBitmap(origIcn));

                                break;
                            }
                        }
                    }

                    Bitmap icn;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;

                    // The green icon with black text marks the selection, drawn at the same
                    // offsets as the red icons so the number stays in place.
                    icn = BitmapFactory.decodeResource(getResources(), R.drawable.marker_green, options);
                    Canvas canvas = new Canvas(icn);
                    Paint color = new Paint();
                    color.setTextSize(textSize);
                    color.setColor(Color.BLACK);
                    if(counter >= 10){
                        canvas.drawText(counter.toString(), text_2, text_x_y, color);
                    }
                    else {
                        canvas.drawText(counter.toString(), text_1, text_x_y, color);
                    }


                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(icn));

                    // Recorded so the next selection, on the map or in the list, can restore this
                    // marker to red with the right number.
                    lastViewedGuid = locGUID;
                    lastViewedCounter = counter;

                    Intent intent;

                    // Merchants open the Merchant activity; buildings and places open the location
                    // detail activity. Both receive the item type and GUID as extras.
                    if (locPlaceType.equals("merchant")) {
                        // Text Layout
                        intent = new Intent().setClass(context, Merchant.class);
                    } else {
                        intent = new Intent().setClass(context, DrexelLocation.class);
                    }
                    intent.putExtra("type", locPlaceType);
                    intent.putExtra("guid", locGUID);
                    startActivity(intent);


                    return true;
                }
            });
            // Reached only by drawn markers, since skipped merchants continue before this line.
            location_counter += 1;


        }

        // Centres on the first drawn result at zoom 15, then animates the zoom over 1000 ms.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user, 15));

        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 1000, null);

        }



    /**
     * Draws the whole current category: numbered red markers for every item in locations that has
     * a name and passes the category and filter checks, with the camera placed on the campus
     * centre.
     */
    private void loadMapStr(GoogleMap googleMap){
        // initialize map with given campus & location type and initialize custom cluster rendering
        googleMap.clear();
        googleMap.setOnCameraChangeListener(cameraChangeListener);

        Integer location_counter = 1;


        float scale = getResources().getDisplayMetrics().density;
        int textSize = (int) (14 * scale + 0.5f);
        int text_1=(int) (8 * scale + 0.5f);
        int text_2=(int) (4 * scale + 0.5f);
        int text_x_y=(int) (15 * scale + 0.5f);
        // Zoom used both for the jump and for the animation at the end of the pass.
        float mapZoom = 16;
        LatLng user;

        // Each known campus name has a fixed centre; any other value falls to the last pair of
        // coordinates.
        if(campus.equals("University City")){
            user = new LatLng(39.956, -75.1895);

        }
        else if(campus.equals("Center City")){
            user = new LatLng(39.9570, -75.16371);

        }
        else if(campus.equals("Queen Lane")){
            user = new LatLng(40.019891,-75.181139);

        }
        else {
            user = new LatLng(38.580274, -121.506107);

        }

        for(Object location : locations) {
            Bitmap bMap = Bitmap.createBitmap(55, 40, Bitmap.Config.ARGB_8888);
            Bitmap icn;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;

            icn = BitmapFactory.decodeResource(getResources(), R.drawable.marker_red,options);
            Canvas canvas = new Canvas(icn);
            Paint color = new Paint();
            color.setTextSize(textSize);
            color.setColor(Color.WHITE);


            if(location_counter >= 10){
                canvas.drawText(location_counter.toString(),text_2, text_x_y, color);
            }
            else {
                canvas.drawText(location_counter.toString(), text_1, text_x_y, color);
            }


            String locationType = "";
            String guid = "";
            double locLat = 0.0;
            double locLng = 0.0;
            // Buildings and places are drawn unless a filter rejects them; merchants lacking
            // categories for the chosen list are skipped outright, before any filter.
            boolean add = true;

            switch (selectedItem) {
                case 0: // Buildings
                    _Bldg loc = (_Bldg) location;
                    locLat = loc.Latitude;
                    locLng = loc.Longitude;
                    guid = loc.GUID;
                    locationType = "building";
                    // Nameless items get neither a marker nor a number, matching the display
                    // methods, which also leave them out of the list.
                    if(loc.Name == null) continue;
                    // While a building filter is set, a building with null or empty BuildingType
                    // is hidden, and one matching type is enough to show it.
                    if(buildingsFilter != null){
                        add = false;
                        String bType = Arrays.toString(loc.BuildingType);
                        if(loc.BuildingType == null || bType.equals("[]"))
                            add = false;
                        else{
                            for(String filter : loc.BuildingType) {
                                // filters is the comma-joined list of ticked categories; a
                                // category passes only as a whole entry of it.
                                if (Arrays.asList(buildingsFilter.filters.split(",")).contains(filter)) {
                                    add = true;
                                }

                            }
                        }
                    }
                    break;

                case 1: // Places
                    _Place place = (_Place) location;
                    locLat = place.Latitude;
                    locLng = place.Longitude;
                    guid = place.GUID;
                    locationType = "place";
                    if(place.Name == null) continue;

                    // Example: with filters "Study Spaces,Dining", a place in ["Dining", "Cafe"]
                    // is drawn through "Dining", but one in ["Dining Hall"] is not. Entries are
                    // not trimmed, so a stored " Dining" after a comma and space would not match
                    // "Dining".
                    if(placesFilter != null){
                        add = false;
                        String pType = Arrays.toString(place.Categories);
                        if(place.Categories == null || pType.equals("[]"))
                            add = false;

                        else {
                            for (String filter : place.Categories) {
                                if (Arrays.asList(placesFilter.filters.split(",")).contains(filter)) {
                                    add = true;
                                }
                            }
                        }
                    }
                    break;
                case 2: // Food Merchants
                    _Merchant merchant = (_Merchant) location;
                    guid = merchant.GUID;
                    locLat = merchant.Latitude;
                    locLng = merchant.Longitude;
                    String m_Type = Arrays.toString(merchant.EatCategories);
                    if(merchant.Name == null) continue;
                    locationType = "merchant";

                    // Merchants with no food categories stay off the food map whether or not a
                    // filter is set.
                    if(merchant.EatCategories == null||m_Type.equals("[]"))
                        continue;

                    if(foodFilter != null){
                        add = false;
                        for (String filter : merchant.EatCategories) {
                            if (Arrays.asList(foodFilter.filters.split(",")).contains(filter)) {
                                add = true;
                            }
                        }
                    }

                    break;
                case 3: // Shopping Merchants
                    merchant = (_Merchant) location;
                    guid = merchant.GUID;
                    locLat = merchant.Latitude;
                    locLng = merchant.Longitude;
                    locationType = "merchant";
                    m_Type = Arrays.toString(merchant.ShopCategories);
                    if(merchant.Name == null) continue;
                    if(merchant.ShopCategories==null||m_Type.equals("[]")) continue;

                    // Shopping mirrors food: with no filter every merchant that has shop
                    // categories is drawn, otherwise one matching category is enough.
                    if(shopFilter == null){
                        add = true;
                    }
                    else {
                        add = false;
                        for (String filter : merchant.ShopCategories) {
                            if (Arrays.asList(shopFilter.filters.split(",")).contains(filter)) {
                                add = true;
                            }
                        }
                    }

                    break;
            }

            // Only drawn items take a number. Marker numbers thus follow the same skip and filter
            // rules as the display methods and stay in step with the list's count column.
            if(add) {
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(locLat, locLng))
                        .title(locationType)
                        .icon(BitmapDescriptorFactory.fromBitmap(icn))
                        .anchor(0.5f, 1));

                marker.setSnippet(guid + "#" + location_counter.toString() + "#" + marker.getId());
                markers.add(marker);

                // Same behaviour as the search-result markers: restore the previous green marker
                // to red, paint the tapped one green, record it, and open its detail screen.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {


                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        String locPlaceType = marker.getTitle();
                        String[] plSnip = marker.getSnippet().split("#");
                        String locGUID = plSnip[0];
                        Integer counter = Integer.parseInt(plSnip[1]);


                        float scale = getResources().getDisplayMetrics().density;
                        int textSize = (int) (14 * scale + 0.5f);
                        int text_1 = (int) (8 * scale + 0.5f);
                        int text_2 = (int) (4 * scale + 0.5f);
                        int text_x_y = (int) (15 * scale + 0.5f);

                        String placeName = "";

                        if (locPlaceType.equals("building")) {
                            _Bldgs allBldgs = cache.getBuildings();
                            for (_Bldg bldg : allBldgs.Data) {
                                if (bldg.GUID.equals(locGUID)) {
                                    placeName = bldg.Name;
                                    break;
                                }
                            }
                        } else if (locPlaceType.equals("place")) {
                            _Places allPlaces = cache.getPlaces();
                            for (_Place place : allPlaces.Data) {
                                if (place.GUID.equals(locGUID)) {
                                    placeName = place.Name;
                                    break;
                                }
                            }
                        } else {
                            _Merchants allMerchants = cache.getMerchants();
                            for (_Merchant merchant : allMerchants.Data) {
                                if (merchant.GUID.equals(locGUID)) {
                                    placeName = merchant.Name;
                                    break;
                                }
                            }
                        }


                        if (lastViewedGuid.length() > 0) {
                            Iterator iter = markers.iterator();
                            while (iter.hasNext()) {
                                Marker otherMarker = (Marker) iter.next();


                                if (otherMarker.getSnippet().split("#")[0].equals(lastViewedGuid)) {
                                    Bitmap origIcn;

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inMutable = true;

                                    origIcn = BitmapFactory.decodeResource(getResources(), R.drawable.marker_red,options);

                                    Canvas origCanvas = new Canvas(origIcn);
                                    Paint origColor = new Paint();
                                    origColor.setTextSize(textSize);
                                    origColor.setColor(Color.WHITE);

                                    if (lastViewedCounter >= 10) {
                                        origCanvas.drawText(lastViewedCounter.toString(), text_2, text_x_y, origColor);
                                    } else {
                                        origCanvas.drawText(lastViewedCounter.toString(), text_1, text_x_y, origColor);
                                    }

                                    otherMarker.setIcon(BitmapDescriptorFactory.fromBitmap(origIcn));


                                    break;
                                }
                            }
                        }


                        Bitmap icn;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;

                        icn = BitmapFactory.decodeResource(getResources(), R.drawable.marker_green, options);
                        Canvas canvas = new Canvas(icn);
                        Paint color = new Paint();
                        color.setTextSize(textSize);
                        color.setColor(Color.BLACK);
                        if (counter >= 10) {
                            canvas.drawText(counter.toString(), text_2, text_x_y, color);
                        } else {
                            canvas.drawText(counter.toString(), text_1, text_x_y, color);
                        }


                        // The tapped marker is recoloured before the detail activity starts, so it
                        // is already green when the user returns.
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icn));

                        lastViewedGuid = locGUID;
                        lastViewedCounter = counter;

                        Intent intent;

                        if (locPlaceType.equals("merchant")) {
                            // Text Layout
                            intent = new Intent().setClass(context, Merchant.class);
                        } else {
                            intent = new Intent().setClass(context, DrexelLocation.class);
                        }
                        intent.putExtra("type", locPlaceType);
                        intent.putExtra("guid", locGUID);
                        startActivity(intent);


                        return true;
                    }
                });
                // Incremented only inside the add branch, so rejected items leave no gaps in the
                // numbering.
                location_counter += 1;
            }


        }


        // Jumps to the campus centre at zoom 16, then animates the zoom over 1000 ms.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user, mapZoom));

        googleMap.animateCamera(CameraUpdateFactory.zoomTo(mapZoom), 1000, null);

    }




    public void onStart(){
        super.onStart();


        // Both keys are cleared with commit, which writes synchronously, so the onResume that
        // follows reads the cleared values unless something stores new ones in between.
        SharedPreferences sp = getSharedPreferences("d1ma3", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("localDashboard_updatedFilter", ""); // reset stored filters
        editor.putString("localDashboard_updatedCampus", ""); // reset stored campus
        editor.commit();

    }


    @Override
    public void onResume() {

        super.onResume();

        // Reloads only when a filter value is stored or a stored campus differs from the current
        // one; an empty stored campus keeps the current one. loadFilters runs before the load so
        // the new filters apply to both list and map.
        SharedPreferences sp = getSharedPreferences("d1ma3", MODE_PRIVATE);
        String filters = sp.getString("localDashboard_updatedFilter", "");
        String camp = sp.getString("localDashboard_updatedCampus", "");

        try {
            if (filters.length() > 0 || (camp.length() > 0 && !campus.equals(camp)) ){

                if (camp.length() > 0) campus = camp;

                loadFilters();

                switch (selectedItem) {
                    case 0:
                        loadBuildings();
                        break;
                    case 1:
                        loadPlaces();
                        break;
                    case 2:
                        loadMerchants();
                        break;
                    case 3:
                        loadMerchants();
                        break;
                }
            }
        }catch(Exception e ){
            Log.e("Maps.onResume", "ERROR: "+e.toString());
        }

    }

    /**
     * Opens the filter screen and passes the active category key ("buildings", "places", "food" or
     * "shopping") as activeLocation.
     */
    private final MenuItem.OnMenuItemClickListener launchFilter = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent intent = new Intent().setClass(context, LocalFilter.class);
            intent.putExtra("activeLocation", getActiveLocation());
            startActivity(intent);
            return true;
        }
    };

    /**
     * When the bar is visible it is hidden, its text cleared and the keyboard closed; otherwise it
     * is shown, focused and the keyboard opened. Errors, such as having no focused view to take a
     * window token from, are only logged.
     */
    private final MenuItem.OnMenuItemClickListener toggleSearchLayout = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Log.d("Maps.toggleSearchLayout", "clicked");
            try {
                RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
                EditText searchField = (EditText) findViewById(R.id.searchField);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    // hide search bar & keyboard
                    searchLayout.setVisibility(View.GONE);
                    searchField.setText("");
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    // show search bar & keyboard
                    searchLayout.setVisibility(View.VISIBLE);
                    searchField.requestFocus();
                    imm.showSoftInput(searchField, 0);
                }
            }
            catch(Exception e){
                Log.e("Maps.toggleSearchLayout", "ERROR: "+e.toString());
            }
            return true;
        }
    };

    /**
     * Show top menu items
     * 1. Search icon
     * 2. Filter menu
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Adds a search and a filter item; setShowAsAction(1) is SHOW_AS_ACTION_IF_ROOM, so both
        // appear as action-bar icons when there is space.
        super.onCreateOptionsMenu(menu);
        try{
            menu.add("search").setOnMenuItemClickListener(this.toggleSearchLayout).setIcon(R.drawable.ic_action_search).setShowAsAction(1);
            menu.add("filter").setOnMenuItemClickListener(this.launchFilter).setIcon(R.drawable.ic_action_filter).setShowAsAction(1);
        }
        catch(Exception e){
            Log.e("Maps.onCreateMenu", "ERROR: "+e.toString());
        }


        return true;
    }

    //// Executes upon launching Maps tab of D1MA3
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Logs a select-content analytics event each time this screen is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.maps_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        try{
            // Loads the icon font used for glyph buttons; a failure is logged and creation
            // continues.
            FontIconTypefaceHolder.init(getAssets(), "fonts/fontawesome-webfont.ttf");
        }
        catch(Exception e){
            Log.e("Maps.onCreate", "ERROR: "+e.toString());
        }


        try{
            this.mDrawer.setTouchMode(0);


            // With permission, or on versions before runtime permissions, the dropdown is set up
            // at once; otherwise setup waits for onRequestPermissionsResult.
            if (canAccessLocation()) {
                loadActionBar();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(LOCATION_PERMS, LOCATION_REQUEST);
            }
            else{
                loadActionBar();
            }


            //// if device meets OpenGL 2.0 requirements
            if (!detectOpenGLES20()) {
                // Without OpenGL ES 2.0 or Play services, failover shows a message and neither the
                // layout nor the map is set up.
                failover("Could not load Maps: Open GL 2.0 not detected on this device");
            } else {
                //// if device has all google play services components installed
                if (!checkGooglePlayServicesAvailability())
                    failover("Could not load Maps: GooglePlayServices missing on this device");
                else{
                    // The cache, filters, layout, map request and marker list are only set up on
                    // this branch; every load, display and search method relies on them.
                    cache = new ObjectCache(context);

                    //// load filter keywords so that markers can be filtered on map
                    loadFilters();

                    //// hook up xml to code
                    setContentView(R.layout.local_dashboard);

                    // Makes the first map callback run onCreateMap, which only styles controls and
                    // draws no markers.
                    mapType = "onCreate";

                    map = (MapFragment) getFragmentManager().findFragmentById(R.id.localMap);

                    /// initialize map
                    map.getMapAsync(this);

                    //// declare local marker array
                    markers = new ArrayList<Marker>();

                    EditText searchField = (EditText) findViewById(R.id.searchField);
                    // Labels the keyboard action key "GO"; the listener below only acts on
                    // IME_ACTION_SEND, so the field's IME options must produce that action for a
                    // search to run.
                    searchField.setImeActionLabel("GO", KeyEvent.KEYCODE_ENTER);
                    searchField.setBackgroundResource(R.drawable.border);
                    searchField.getBackground().setAlpha(210);

                    //// listener for when user hits SEND from SearchField
                    searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_SEND) {
                                sendTerms(v);
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }

        }
        catch(Exception e){
            Log.e("Maps.onCreate", "ERROR: "+e.toString());
        }
    }

    /**
     * Load the locations & place filter keywords
     * Failure: Does not filter
     */
    private void loadFilters(){
        // load filter keywords for location levels
        try{
            // Each category loads in its own try so one failure leaves the others intact. The
            // building filter is replaced only by a non-null result, so an earlier building filter
            // survives; the other three are always overwritten, and null switches their filtering
            // off.
            _LocalFilter buildingsF = cache.getFilter("buildings");
            if(buildingsF != null) this.buildingsFilter = buildingsF;
        }catch(Exception e){
            Log.e("Maps.loadFilters", "Failed to load building filter: "+e.toString());
        }



        // load filter keywords for place levels
        try{

            this.placesFilter = cache.getFilter("places");
        }catch(Exception e){
            Log.e("Maps.loadFilters", "Failed to load places filter: "+e.toString());
        }


        // load filter keywords for merchant shop levels
        try {
            this.shopFilter = cache.getFilter("shopping");

        }catch(Exception e){
            Log.e("Maps.loadFilters", "Failed to load shopping filter: "+e.toString());
        }


        // load filter keywords for merchant food levels
        try{
            this.foodFilter = cache.getFilter("food");

        }catch(Exception e){
            Log.e("Maps.loadFilters", "Failed to load food filter: "+e.toString());
        }

    }

    /**
     * Ensure device has openGL ES 2.0 requirements!
     * @return  compatibility status
     */
    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 stands for 2.0 and any later version compares greater.
        return (info.reqGlEsVersion >= 0x20000);
    }

    /**
     * Check if GooglePlayServices is installed
     * @return  installation status
     */
    private boolean checkGooglePlayServicesAvailability() {
        // Only a SUCCESS result counts; any other status, including one that could be resolved by
        // an update, is treated as unavailable.
        return ( GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);
    }

    /**
     * check if official Google Maps is installed
     */
    public boolean isGoogleMapsInstalled()
    {
        // getApplicationInfo throws NameNotFoundException when the package is not installed, which
        // is turned into false.
        try
        {
            ApplicationInfo info = getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Load Map object on Map Canvas
     * @param locationCategory          locations to show
     */
    public void loadMap(String locationCategory) {
        // Refreshes lat and lng from the last fix when allowed, picks the sorted array for the
        // category (anything other than buildings or places means merchants) and requests the map;
        // drawing happens later in loadMapStr. A null array shows NO_DATA_MSG and any exception
        // FAILOVER_MSG.
        if (canAccessLocation()) {
            getLocation();
        }

        try{
            // The old list is emptied and replaced; the old markers leave the map when the redraw
            // calls googleMap.clear().
            markers.clear();
            markers = new ArrayList<Marker>();

            if(locationCategory.equals("buildings"))
                locations = sortedBldgs;
            else if(locationCategory.equals("places"))
                locations = sortedPlaces;
            else
                locations = sortedMerchants;

            if(locations != null){
                mapType = "loadMapStr";

                map = (MapFragment) getFragmentManager().findFragmentById(R.id.localMap);

                /// initialize map
                map.getMapAsync(this);


            } else {
                failover(NO_DATA_MSG);
            }

        } catch (Exception e) {
            Log.e("Maps.loadMap", "ERROR: "+e.toString());
            failover(FAILOVER_MSG);
        }
    }

    /**
     * Load Locations (buildings, places, merchants) on Map Canvas
     * @param locations                 array of location objects
     */
    public void loadMap(ArrayList<Object> locations) {
        // Search-result version: copies the list into locations and requests a draw through
        // loadMapLocations, with the same failover handling as the category version.
        if (canAccessLocation()) {
            getLocation();
        }
        try{
            markers.clear();

            markers = new ArrayList<Marker>();

            if(locations != null){
                this.locations = locations.toArray();
                mapType = "loadMapLocations";

                map = (MapFragment) getFragmentManager().findFragmentById(R.id.localMap);

                /// initialize map
                map.getMapAsync(this);

            } else {
                failover(NO_DATA_MSG);
            }

        } catch (Exception e) {
            Log.e("Maps.loadMap", "ERROR: "+e.toString());
            failover(FAILOVER_MSG);
        }
    }

    /**
     * Display places on location list and map canvas
     */
    public void displayPlaces(){
        // Re-reads places from the cache, so it shows whatever the cache currently holds.
        this.displayPlaces(cache.getPlaces());
    }

    /**
     * Display places on location list and map canvas
     * @param placesData            raw json data string of places
     */
    public void displayPlaces(String placesData){
        // Used for the raw API response; ObjectCache turns the JSON into a _Places object first.
        this.displayPlaces(cache.deserializePlaces(placesData));
    }

    /**
     * Display places on location list and map canvas
     * @param places            places object containing places data
     */
    public void displayPlaces(_Places places){
        // Builds the places list and requests the matching map draw. Null or empty data leaves the
        // screen as it is and only stops the spinner.
        try {
            Integer counter = 1;
            if(places != null && places.Data.length > 0) {
                // sortedPlaces is built only while null, from places whose Active equals 1. Later
                // calls, even with fresher API data, re-sort the existing array instead of
                // rebuilding it.
                if(sortedPlaces == null){
                    ArrayList<_Place> placeList = new ArrayList<>();
                    for (_Place currPlace : places.Data) {
                        if (currPlace.Active == 1)
                            placeList.add(currPlace);
                    }

                    sortedPlaces = placeList.toArray(new _Place[placeList.size()]);
                }

                if (currentSort.equals("distance"))
                    Arrays.sort(sortedPlaces, new PlaceDistanceComparator());
                else
                    Arrays.sort(sortedPlaces, new PlaceAlphaComparator());

                // loadMap runs after the sort and may refresh lat and lng from the device fix, so
                // when they differ the order reflects the earlier coordinates and the distances
                // below the refreshed ones.
                loadMap("places");

                updateSearchLabel();

                List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                ArrayList<String> places_categories = new ArrayList<String>();

                String placeType = "";
                for (_Place place : sortedPlaces) {
                    Map<String, String> distanceEntry = new HashMap<String, String>();
                    // The distance text is the Double's own string: exactly 0.0 becomes "Nearby"
                    // and anything else gets " mi", so 0.3 shows as "0.3 mi".
                    Double result = Utils.computeDistance(lat, lng, place.Latitude, place.Longitude);
                    Double walkingTime = result / 3.0 * 60.0 + 4.0;
                    DecimalFormat df = new DecimalFormat("#");
                    String distance = result.toString();
                    if(distance.equals("0.0")){
                        distance = "Nearby";
                    }
                    else distance += " mi";


                    placeType = "";
                    // Categories are collected before the name and filter checks, so hidden places
                    // still add theirs; each category appears once, in first-seen order.
                    if(place.Categories != null) {
                        placeType = TextUtils.join(", ", place.Categories);
                        for(String cat : place.Categories) {
                            if (!places_categories.contains(cat)) {
                                places_categories.add(cat);
                            }
                        }
                    }


                    if (place.Name != null) {

                        // Same matching as the map: the place is listed when one of its categories
                        // equals a whole entry of placesFilter.filters, and places without
                        // categories are left out while a filter is set.
                        if(this.placesFilter!=null){
                            String pType = Arrays.toString(place.Categories);
                            boolean passFilter = false;
                            if(place.Categories == null || pType.equals("[]")) continue;

                            for(String filter : place.Categories) {
                                if (Arrays.asList(placesFilter.filters.split(",")).contains(filter)) {
                                    passFilter = true;
                                }
                            }
                            if(!passFilter) continue;
                        }

                        // Only five of these keys are shown by the row layout;
                        // locationClickHandler reads latitude, longitude, guid, locationType and
                        // count from the tapped row.
                        distanceEntry.put("shortName", place.ShortName);
                        distanceEntry.put("latitude", place.Latitude + "");
                        distanceEntry.put("longitude", place.Longitude + "");
                        distanceEntry.put("imgUrl", place.Image);
                        distanceEntry.put("website", place.Website);
                        distanceEntry.put("displayDistance", distance);
                        distanceEntry.put("distance", result.toString());
                        distanceEntry.put("address", place.AddressStreet);
                        distanceEntry.put("guid", place.GUID);
                        distanceEntry.put("name", place.Name);
                        distanceEntry.put("count", counter.toString());
                        distanceEntry.put("type", placeType);
                        distanceEntry.put("locationType", "place");


                        data.add(distanceEntry);
                        // Incremented only for listed rows, giving the same numbers loadMapStr
                        // paints on the markers.
                        counter += 1;
                    }
                }


                setProgressBarIndeterminateVisibility(Boolean.FALSE); // stop loading

                LinearLayout listCont = (LinearLayout) findViewById(R.id.locations);
                // create the grid item mapping
                String[] from = new String[]{"count", "name", "displayDistance", "address", "type"};
                int[] to = new int[]{R.id.count, R.id.name, R.id.distance, R.id.address, R.id.type};

                // fill in the grid_item layout
                SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.location_row, from, to);
                // A fresh ListView replaces whatever the container held, so earlier lists and
                // their listeners are dropped.
                ListView listView = new ListView(this);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(locationClickHandler);
                listCont.removeAllViews();
                listCont.addView(listView);

                // Stores the categories seen in this data set through the cache, replacing the
                // previously stored set.
                _PlaceCategories cats = new _PlaceCategories();
                cats.Categories = places_categories;
                cache.storePlaceCategories(cats);
            }
        }
        catch(Exception e){
            Log.e("Maps.displayPlaces", "ERROR: "+e.toString());
        }
        // Runs after the try as well, so the spinner stops even when display fails.
        setProgressBarIndeterminateVisibility(Boolean.FALSE);
    }

    /**
     * Display buildings on location list and map canvas
     */
    public void displayBuildings(){
        // Re-reads buildings from the cache, so it shows whatever the cache currently holds.
        this.displayBuildings(cache.getBuildings());
    }

    /**
     * Display buildings on location list and map canvas
     * @param buildingData       buildings data string
     */
    public void displayBuildings(String buildingData){
        // Used for the raw API response; ObjectCache deserialises the JSON into a _Bldgs object
        // first.
        this.displayBuildings(cache.deserializeBuildings(buildingData));
    }

    /**
     * Display buildings on location list and map canvas
     * @param buildings       buildings object containing building data
     */
    public void displayBuildings(_Bldgs buildings){
        // Same flow as displayPlaces: build active buildings once, sort by currentSort, request
        // the map draw, then fill the list. It also returns quietly when Data is null.
        try {
            Integer counter = 1;
            if(buildings != null && buildings.Data != null && buildings.Data.length > 0) {
                if(sortedBldgs == null){
                    ArrayList<_Bldg> bldgList = new ArrayList<>();
                    for (_Bldg currBldg : buildings.Data) {
                        if (currBldg.Active == 1)
                            bldgList.add(currBldg);
                    }

                    sortedBldgs = bldgList.toArray(new _Bldg[bldgList.size()]);
                }

                if (currentSort.equals("distance"))
                    Arrays.sort(sortedBldgs, new BldgDistanceComparator());
                else
                    Arrays.sort(sortedBldgs, new BldgAlphaComparator());

                loadMap("buildings");

                updateSearchLabel();

                List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                ArrayList<String> bldg_types = new ArrayList<String>();

                String buildingType = "";

                for (_Bldg bldg : sortedBldgs) {
                    Map<String, String> distanceEntry = new HashMap<String, String>();

                    Double result = Utils.computeDistance(lat, lng, bldg.Latitude, bldg.Longitude);
                    Double walkingTime = result / 3.0 * 60.0 + 4.0;
                    DecimalFormat df = new DecimalFormat("#");
                    String distance = result.toString();
                    if(distance.equals("0.0")){
                        distance = "Nearby";
                    }
                    else distance += " mi";

                    buildingType = "";
                    // Building types are collected before the name check, so nameless buildings
                    // still contribute theirs.
                    if(bldg.BuildingType != null) {
                        buildingType = TextUtils.join(", ", bldg.BuildingType);
                        for(String cat : bldg.BuildingType) {
                            if (!bldg_types.contains(cat)) {
                                bldg_types.add(cat);
                            }
                        }
                    }



                    if (bldg.Name != null) {


                        if(this.buildingsFilter!=null){
                            boolean passFilter = false;
                            // While a filter is set, buildings without types are left out, and the
                            // scan stops at the first matching type.
                            if(bldg.BuildingType == null) continue;

                            for(String filter : bldg.BuildingType) {
                                if (Arrays.asList(buildingsFilter.filters.split(",")).contains(filter)) {
                                    passFilter = true;
                                    break;
                                }
                            }
                            if(!passFilter) continue;
                        }

                        distanceEntry.put("shortName", bldg.ShortName);
                        distanceEntry.put("latitude", bldg.Latitude + "");
                        distanceEntry.put("longitude", bldg.Longitude + "");
                        distanceEntry.put("imgUrl", bldg.Image);
                        distanceEntry.put("website", bldg.Website);
                        distanceEntry.put("displayDistance", distance);
                        distanceEntry.put("distance", result.toString());
                        distanceEntry.put("address", bldg.AddressStreet);
                        distanceEntry.put("guid", bldg.GUID);
                        distanceEntry.put("name", bldg.Name);
                        distanceEntry.put("count", counter.toString());
                        distanceEntry.put("type", buildingType);
                        distanceEntry.put("locationType", "building");


                        data.add(distanceEntry);
                        counter += 1;
                    }
                }
                setProgressBarIndeterminateVisibility(Boolean.FALSE); // stop loading
                LinearLayout listCont = (LinearLayout) findViewById(R.id.locations);
                // create the grid item mapping
                String[] from = new String[]{"count", "name", "displayDistance", "address", "type"};
                int[] to = new int[]{R.id.count, R.id.name, R.id.distance, R.id.address, R.id.type};

                // fill in the grid_item layout
                SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.location_row, from, to);
                ListView listView = new ListView(this);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(locationClickHandler);
                listCont.removeAllViews();
                listCont.addView(listView);



                _PlaceCategories cats = new _PlaceCategories();
                cats.Categories = bldg_types;
                cache.storePlaceCategories(cats);
            }
        }
        catch(Exception e){
            Log.e("Maps.displayBuildings", "ERROR: "+e.toString());
        }
        setProgressBarIndeterminateVisibility(Boolean.FALSE);
    }

    /**
     * Display merchants on location list and map canvas
     */
    public void displayMerchants(){
        // Re-reads merchants from the cache, so it shows whatever the cache currently holds.
        this.displayMerchants(cache.getMerchants());
    }

    /**
     * Display merchants on location list and map canvas
     * @param merchantData       raw json merchants data
     */
    public void displayMerchants(String merchantData){
        // Used for the raw API response; ObjectCache deserialises the JSON into a _Merchants
        // object first.
        this.displayMerchants(cache.deserializeMerchants(merchantData));
    }

    /**
     * Display merchants on location list and map canvas
     * @param merchants       merchants object contains data
     */
    public void displayMerchants(_Merchants merchants){
        // Same flow as displayPlaces. selectedItem 2 uses EatCategories and any other value
        // ShopCategories; rows also carry a status from Utils.merchantShortStatus and use the
        // merchant_row layout.
        try {
            Integer counter = 1;
            if (merchants != null && merchants.Data != null && merchants.Data.length > 0) {
                if(sortedMerchants == null){
                    ArrayList<_Merchant> merchantList = new ArrayList<>();
                    for (_Merchant currMerchant : merchants.Data) {
                        if (currMerchant.Active == 1)
                            merchantList.add(currMerchant);
                    }

                    sortedMerchants = merchantList.toArray(new _Merchant[merchantList.size()]);
                }

                if (currentSort.equals("distance"))
                    Arrays.sort(sortedMerchants, new MerchantDistanceComparator());
                else
                    Arrays.sort(sortedMerchants, new MerchantAlphaComparator());

                loadMap("merchants");

                updateSearchLabel();

                List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                ArrayList<String> mer_categories = new ArrayList<String>();
                String merchantType = "";

                for (_Merchant merchant : sortedMerchants) {
                    Map<String, String> distanceEntry = new HashMap<String, String>();

                    Double result = Utils.computeDistance(lat, lng, merchant.Latitude, merchant.Longitude);

                    Double walkingTime = result / 3.0 * 60.0 + 4.0;
                    DecimalFormat df = new DecimalFormat("#");
                    String distance = result.toString();
                    if(distance.equals("0.0")){
                        distance = "Nearby";
                    }
                    else distance += " mi";



                    // Nameless merchants are skipped before their categories are collected.
                    if (merchant.Name != null) {
                        if(this.selectedItem==2) {

                            String categories = Arrays.toString(merchant.EatCategories);
                            String mTypes = null;
                            // Merchants without food categories are neither listed nor counted,
                            // matching loadMapStr.
                            if (merchant.EatCategories == null || categories.equals("[]"))
                                continue;

                            mTypes = TextUtils.join(", ", merchant.EatCategories);


                            for(String cat : merchant.EatCategories){
                                if(!mer_categories.contains(cat)) {
                                    mer_categories.add(cat);
                                }
                            }

                            // One category equal to a whole entry of foodFilter.filters is enough;
                            // the scan stops at the first match.
                            if(this.foodFilter!=null){
                                boolean passFilter = false;

                                for(String filter : merchant.EatCategories) {
                                    if (Arrays.asList(foodFilter.filters.split(",")).contains(filter)) {
                                        passFilter = true;
                                        break;
                                    }
                                }
                                if(!passFilter) continue;
                            }

                            distanceEntry.put("shortName", merchant.ShortName);
                            distanceEntry.put("latitude", merchant.Latitude + "");
                            distanceEntry.put("longitude", merchant.Longitude + "");
                            distanceEntry.put("imgUrl", merchant.Image);
                            distanceEntry.put("website", merchant.Website);
                            distanceEntry.put("displayDistance", distance);
                            distanceEntry.put("distance", result.toString());
                            distanceEntry.put("address", merchant.AddressStreet);
                            distanceEntry.put("guid", merchant.GUID);
                            distanceEntry.put("name", merchant.Name);
                            distanceEntry.put("count", counter.toString());
                            distanceEntry.put("type", mTypes);
                            distanceEntry.put("locationType", "merchant");
                            distanceEntry.put("status", Utils.merchantShortStatus(merchant));

                            data.add(distanceEntry);
                            counter += 1;
                        }
                        else {
                            // Shopping branch: the same rules applied to ShopCategories and
                            // shopFilter.
                            String categories = Arrays.toString(merchant.ShopCategories);
                            String mTypes = null;
                            if(merchant.ShopCategories==null||categories.equals("[]")) continue;

                            mTypes = TextUtils.join(", ", merchant.ShopCategories);

                            for(String cat : merchant.ShopCategories){
                                if(!mer_categories.contains(cat)) {
                                    mer_categories.add(cat);
                                }
                            }

                            if(this.shopFilter!=null){
                                boolean passFilter = false;

                                for(String filter : merchant.ShopCategories) {
                                    if (Arrays.asList(shopFilter.filters.split(",")).contains(filter)) {
                                        passFilter = true;
                                        break;
                                    }
                                }
                                if(!passFilter) continue;
                            }

                            distanceEntry.put("shortName", merchant.ShortName);
                            distanceEntry.put("latitude", merchant.Latitude + "");
                            distanceEntry.put("longitude", merchant.Longitude + "");
                            distanceEntry.put("imgUrl", merchant.Image);
                            distanceEntry.put("website", merchant.Website);
                            distanceEntry.put("displayDistance", distance);
                            distanceEntry.put("distance", result.toString());
                            distanceEntry.put("address", merchant.AddressStreet);
                            distanceEntry.put("guid", merchant.GUID);
                            distanceEntry.put("name", merchant.Name);
                            distanceEntry.put("count", counter.toString());
                            distanceEntry.put("type", mTypes);
                            distanceEntry.put("locationType", "merchant");
                            distanceEntry.put("status", Utils.merchantShortStatus(merchant));




                            data.add(distanceEntry);
                            counter += 1;
                        }
                    }
                }
                // Stops the spinner started by loadMerchants or makeApiCall.
                setProgressBarIndeterminateVisibility(Boolean.FALSE); // stop loading
                LinearLayout listCont = (LinearLayout) findViewById(R.id.locations);
                // create the grid item mapping
                String[] from = new String[]{"count", "name", "displayDistance", "address", "type"};
                int[] to = new int[]{R.id.count, R.id.name, R.id.distance, R.id.address, R.id.type};

                // fill in the grid_item layout
                SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.merchant_row, from, to);
                ListView listView = new ListView(this);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(locationClickHandler);
                listCont.removeAllViews();
                listCont.addView(listView);


                _PlaceCategories categories = new _PlaceCategories();
                categories.Categories = mer_categories;
                cache.storePlaceCategories(categories);

            }

        }
        catch(Exception e){
            Log.e("Maps.displayMerchants", "ERROR: "+e.toString());
        }
        setProgressBarIndeterminateVisibility(Boolean.FALSE);
    }

    /**
     * Style action buttons on map canvas
     */
    public void setMapBtns(){
        try{
            // Styles the five overlay buttons with the icon font; alpha 200 of 255 leaves each
            // background mostly opaque. A missing view throws and is only logged, leaving later
            // buttons unstyled.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
            TextView view = (TextView) findViewById(R.id.resizeBtn);
            view.setTypeface(font);
            view.setBackgroundResource(R.drawable.border);
            view.getBackground().setAlpha(200);

            view = (TextView) findViewById(R.id.compressBtn);
            view.setTypeface(font);
            view.setBackgroundResource(R.drawable.border);
            view.getBackground().setAlpha(200);

            view = (TextView) findViewById(R.id.exitSearchResultsBtn);
            view.setTypeface(font);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.getBackground().setAlpha(200);

            view = (TextView) findViewById(R.id.sortDistanceBtn);
            view.setTypeface(font);
            view.setBackgroundResource(R.drawable.border);
            view.getBackground().setAlpha(200);

            view = (TextView) findViewById(R.id.sortAlphaBtn);
            view.setTypeface(font);
            view.setBackgroundResource(R.drawable.border);
            view.getBackground().setAlpha(200);
        }
        catch(Exception e){
            Log.e("Maps.setMapBtns", "ERROR: "+e.toString());
        }
    }

    /**
     * Exit search results
     * Load filtered locations
     * @param v     main view
     */
    public void hideSearchResults(View v) {

        // Leaves search mode by reloading the full current category, clearing the search field and
        // showing the sort button that switches away from currentSort.
        try {
            switch (selectedItem) {

                case 0:
                    loadBuildings();
                    break;

                case 1:
                    loadPlaces();
                    break;

                case 2:
                    loadMerchants();
                    break;

                case 3:
                    loadMerchants();
                    break;
            }

            TextView searchField = (TextView) findViewById(R.id.searchField);
            searchField.setText("");
            searchField.clearFocus();

            if (currentSort.equals("distance")) {
                TextView view = (TextView) findViewById(R.id.sortAlphaBtn);
                view.setVisibility(View.VISIBLE);
            } else {
                TextView view = (TextView) findViewById(R.id.sortDistanceBtn);
                view.setVisibility(View.VISIBLE);
            }

        }
        catch(Exception e){
            Log.e("Maps.hideSearchResults", "ERROR: "+e.toString());
        }
    }

    /**
     * Launch Filter
     * @param v     main view
     */
    public void launchFilter(View v) {
        // Same as the launchFilter menu listener, for a button wired by view.
        Intent intent;
        intent = new Intent().setClass(context, LocalFilter.class);
        intent.putExtra("activeLocation", getActiveLocation());
        startActivity(intent);
    }

    /**
     * Expand Map Canvas
     * @param v     main view
     */
    public void resizeMap(View v) {
        // Lets the map fill its parent, swaps the resize button for the compress button and hides
        // the visible sort button so it does not sit on the enlarged map.
        LayoutParams wrapper = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        try{
            RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.localMapLayout);
            mapLayout.setLayoutParams(wrapper);
            TextView view = (TextView) findViewById(R.id.resizeBtn);
            view.setVisibility(View.GONE);
            view = (TextView) findViewById(R.id.compressBtn);
            view.setVisibility(View.VISIBLE);

            if (currentSort.equals("distance")) {
                view = (TextView) findViewById(R.id.sortAlphaBtn);
                view.setVisibility(View.GONE);
            } else {
                view = (TextView) findViewById(R.id.sortDistanceBtn);
                view.setVisibility(View.GONE);
            }
        }
        catch(Exception e){
            Log.e("Maps.resizeMap", "ERROR: "+e.toString());
        }

    }

    /**
     * Compress Map Canvas
     */
    public void compressMap() {
        // Passes a throwaway View because the View overload does not use its argument.
        compressMap(new View(this));
    }

    /**
     * Compress Map Canvas
     * @param v     main view
     */
    public void compressMap(View v) {
        // 305 density-independent pixels converted to pixels: at density 2.0 that is 305 × 2 + 0.5
        // = 610.5, truncated to 610.
        int height = (int) (305 * getResources().getDisplayMetrics().density + 0.5f);

        LayoutParams wrapper = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                height);
        try{
            RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.localMapLayout);
            mapLayout.setLayoutParams(wrapper);
            TextView view = (TextView) findViewById(R.id.resizeBtn);
            view.setVisibility(View.VISIBLE);
            view = (TextView) findViewById(R.id.compressBtn);
            view.setVisibility(View.GONE);

            // Shows only the button that switches away from the current sort.
            if (currentSort.equals("distance")) {
                view = (TextView) findViewById(R.id.sortAlphaBtn);
                view.setVisibility(View.VISIBLE);
            } else {
                view = (TextView) findViewById(R.id.sortDistanceBtn);
                view.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e){
            Log.e("Maps.compressMap", "ERROR: "+e.toString());
        }

    }

    /**
     * display search results & create on-click listener
     * @param locations filtered locations from search term
     */
    public void displaySearchResults(ArrayList<Object> locations){
        // Shows search results: both sort buttons are hidden, the map is compressed and redrawn
        // through loadMap with the results, and rows are numbered in result order. An empty or
        // null list changes nothing.
        try {
            if(locations != null && locations.size() > 0) {


                TextView view = (TextView) findViewById(R.id.sortAlphaBtn);
                view.setVisibility(View.GONE);
                view = (TextView) findViewById(R.id.sortDistanceBtn);
                view.setVisibility(View.GONE);
                compressMap();

                loadMap(locations);

                List<Map<String, String>> data = new ArrayList<Map<String, String>>();

                String placeType = "";

                Integer counter = 1;

                for (Object loc : locations) {
                    Map<String, String> distanceEntry = new HashMap<String, String>();

                    Double result;
                    Double walkingTime;
                    DecimalFormat df;
                    String distance;
                    placeType = "";

                    // Each result is cast by selectedItem, so results must come from a search run
                    // for the current dropdown entry.
                    switch (selectedItem) {
                        case 0: // Buildings
                            _Bldg bldg = (_Bldg) loc;
                            result = Utils.computeDistance(lat, lng, bldg.Latitude, bldg.Longitude);
                            walkingTime = result / 3.0 * 60.0 + 4.0;
                            df = new DecimalFormat("#");
                            distance = result.toString();
                            if(distance.equals("0.0")){
                                distance = "Nearby";
                            }
                            else distance += " mi";

                            if(bldg.BuildingType != null) {
                                placeType = TextUtils.join(", ", bldg.BuildingType);
                            }

                            if (bldg.Name == null) continue;

                            distanceEntry.put("shortName", bldg.BannerShortName);
                            distanceEntry.put("shortName", bldg.ShortName);
                            distanceEntry.put("latitude", bldg.Latitude + "");
                            distanceEntry.put("longitude", bldg.Longitude + "");
                            distanceEntry.put("imgUrl", bldg.Image);
                            distanceEntry.put("website", bldg.Website);
                            distanceEntry.put("displayDistance", distance);
                            distanceEntry.put("distance", result.toString());
                            distanceEntry.put("address", bldg.AddressStreet);
                            distanceEntry.put("guid", bldg.GUID);
                            distanceEntry.put("name", bldg.Name);
                            distanceEntry.put("count", counter.toString());
                            distanceEntry.put("type", placeType);
                            distanceEntry.put("locationType", "building");
                            break;


                        case 1: // Places
                            _Place place = (_Place) loc;
                            result = Utils.computeDistance(lat, lng, place.Latitude, place.Longitude);
                            walkingTime = result / 3.0 * 60.0 + 4.0;
                            df = new DecimalFormat("#");
                            distance = result.toString();
                            if(distance.equals("0.0")){
                                distance = "Nearby";
                            }
                            else distance += " mi";

                            if(place.Categories != null) {
                                placeType = TextUtils.join(", ", place.Categories);
                            }

                            if (place.Name == null) continue;

                            distanceEntry.put("shortName", place.ShortName);
                            distanceEntry.put("latitude", place.Latitude + "");
                            distanceEntry.put("longitude", place.Longitude + "");
                            distanceEntry.put("imgUrl", place.Image);
                            distanceEntry.put("website", place.Website);
                            distanceEntry.put("displayDistance", distance);
                            distanceEntry.put("distance", result.toString());
                            distanceEntry.put("address", place.AddressStreet);
                            distanceEntry.put("guid", place.GUID);
                            distanceEntry.put("name", place.Name);
                            distanceEntry.put("count", counter.toString());
                            distanceEntry.put("type", placeType);
                            distanceEntry.put("locationType", "place");
                            break;

                        case 2: // Food Merchants
                        case 3: // Shopping Merchants
                            _Merchant merchant = (_Merchant) loc;
                            result = Utils.computeDistance(lat, lng, merchant.Latitude, merchant.Longitude);
                            walkingTime = result / 3.0 * 60.0 + 4.0;
                            df = new DecimalFormat("#");
                            distance = result.toString();
                            if(distance.equals("0.0")){
                                distance = "Nearby";
                            }
                            else distance += " mi";

                            // For food, rows need EatCategories; otherwise the result is skipped
                            // without taking a number. Both checks are if statements, so only the
                            // branch matching selectedItem fills the row.
                            if(this.selectedItem==2) {

                                String categories = Arrays.toString(merchant.EatCategories);
                                String mTypes = null;
                                if (merchant.EatCategories == null || categories.equals("[]"))
                                    continue;
                                mTypes = TextUtils.join(", ", merchant.EatCategories);
                                distanceEntry.put("shortName", merchant.ShortName);
                                distanceEntry.put("latitude", merchant.Latitude + "");
                                distanceEntry.put("longitude", merchant.Longitude + "");
                                distanceEntry.put("imgUrl", merchant.Image);
                                distanceEntry.put("website", merchant.Website);
                                distanceEntry.put("displayDistance", distance);
                                distanceEntry.put("distance", result.toString());
                                distanceEntry.put("address", merchant.AddressStreet);
                                distanceEntry.put("guid", merchant.GUID);
                                distanceEntry.put("name", merchant.Name);
                                distanceEntry.put("count", counter.toString());
                                distanceEntry.put("type", mTypes);
                                distanceEntry.put("locationType", "merchant");
                            }
                            if(this.selectedItem==3) {
                                String categories = Arrays.toString(merchant.ShopCategories);
                                String mTypes = null;
                                if(merchant.ShopCategories==null||categories.equals("[]")) continue;
                                mTypes = TextUtils.join(", ", merchant.ShopCategories);
                                distanceEntry.put("shortName", merchant.ShortName);
                                distanceEntry.put("latitude", merchant.Latitude + "");
                                distanceEntry.put("longitude", merchant.Longitude + "");
                                distanceEntry.put("imgUrl", merchant.Image);
                                distanceEntry.put("website", merchant.Website);
                                distanceEntry.put("displayDistance", distance);
                                distanceEntry.put("distance", result.toString());
                                distanceEntry.put("address", merchant.AddressStreet);
                                distanceEntry.put("guid", merchant.GUID);
                                distanceEntry.put("name", merchant.Name);
                                distanceEntry.put("count", counter.toString());
                                distanceEntry.put("type", mTypes);
                                distanceEntry.put("locationType", "merchant");
                            }

                            // A nameless merchant is skipped here, after its row was filled, so it
                            // is neither listed nor numbered.
                            if (merchant.Name == null) continue;
                            break;
                    }


                    // Numbers advance only for added rows, matching loadMapLocations for results
                    // from sendTerms.
                    data.add(distanceEntry);
                    counter += 1;

                }

                // Hide Soft Keyboard after Send is hit
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard once results are shown.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                setProgressBarIndeterminateVisibility(Boolean.FALSE); // stop loading

                LinearLayout listCont = (LinearLayout) findViewById(R.id.locations);
                // create the grid item mapping
                String[] from = new String[]{"count", "name", "displayDistance", "address", "type"};
                int[] to = new int[]{R.id.count, R.id.name, R.id.distance, R.id.address, R.id.type};

                // fill in the grid_item layout
                SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.location_row, from, to);
                ListView listView = new ListView(this);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(locationClickHandler);
                listCont.removeAllViews();
                listCont.addView(listView);

            }
        } catch (Exception e){
            Log.e("Maps.displayResults", "ERROR: "+e.toString());
        }
    }

    /**
     * Runs when the camera settles after a move, including the programmatic moves in this class,
     * so after a category load lat and lng become the campus centre.
     */
    private final GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            try {
                LatLng ll = cameraPosition.target;
                lat = ll.latitude;
                lng = ll.longitude;

            } catch (Exception e) {
                Log.e("Maps.camChange", "ERROR: "+e.toString());

            }
        }
    };


    /**
     * Action keywords to filter locations
     * @param sView     main view
     */

    public void sendTerms(View sView) {
        // Searches the current category by substring, case-insensitively. Matches keep the sort
        // order applied here and go to displaySearchResults; no matches show a toast.
        EditText searchField = (EditText) findViewById(R.id.searchField);
        try{
            String search = searchField.getText().toString().toLowerCase();
            if (searchField.getText().length() == 0)
                return;

            // Only trailing whitespace is removed: "hall  " becomes "hall", leading spaces stay. A
            // field of only spaces passes the length check, becomes "", and since contains("") is
            // always true, every named item matches.
            search = search.replaceAll("\\s*$", "");
            Log.v("Maps.sendTerms", search);

            ArrayList<Object> searchLocs = new ArrayList<Object>();

            switch (selectedItem) {
                case 0: // Buildings
                    _Bldgs bldgData = cache.getBuildings();
                    // Sorts the array returned by the cache in place. Buildings follow
                    // currentSort; places and merchants are always ordered by distance.
                    _Bldg[] sortedBuildings = bldgData.Data;

                    if (currentSort.equals("distance"))
                        Arrays.sort(sortedBuildings, new BldgDistanceComparator());
                    else
                        Arrays.sort(sortedBuildings, new BldgAlphaComparator());


                    for (_Bldg currBldg : sortedBuildings) {
                        if (currBldg.Name != null ) {
                            String bldgName = currBldg.Name.toLowerCase();
                            // Named buildings are assumed to have ShortName and BannerShortName; a
                            // null throws, the catch logs it and the search ends with no results
                            // shown.
                            String bldgShort = currBldg.ShortName.toLowerCase();
                            String bldgShortBanner = currBldg.BannerShortName.toLowerCase();

                            if (bldgName.contains(search.toLowerCase()) || bldgShort.contains(search.toLowerCase()) || bldgShortBanner.contains(search.toLowerCase()))
                                searchLocs.add(currBldg);
                        }
                    }



                    break;

                case 1: // Places
                    _Places placeData = cache.getPlaces();
                    _Place[] sortedPlaces = placeData.Data;
                    Arrays.sort(sortedPlaces, new PlaceDistanceComparator());

                    for (_Place currPlace : sortedPlaces) {
                        if (currPlace.Name != null ) {
                            String placeName = currPlace.Name.toLowerCase();
                            String placeShort = currPlace.ShortName.toLowerCase();

                            if (placeName.contains(search.toLowerCase()) || placeShort.contains(search.toLowerCase()))
                                searchLocs.add(currPlace);
                        }
                    }
                    break;
                case 2: // Food Merchants
                case 3: // Shopping Merchants
                    _Merchants merData = cache.getMerchants();
                    _Merchant[] sortedMerchants = merData.Data;
                    Arrays.sort(sortedMerchants, new MerchantDistanceComparator());
                    for (_Merchant currMerchant : sortedMerchants) {
                        // Food searches only merchants with EatCategories, shopping only those
                        // with ShopCategories, so results match what the current map can draw.
                        if (this.selectedItem == 2) {
                            String categories = Arrays.toString(currMerchant.EatCategories);
                            if (currMerchant.EatCategories == null || categories.equals("[]"))
                                continue;
                            if (currMerchant.Name != null ) {
                                String merchName = currMerchant.Name.toLowerCase();
                                String merchShort = currMerchant.ShortName.toLowerCase();
                                if (merchName.contains(search.toLowerCase()) || merchShort.contains(search.toLowerCase()))
                                    searchLocs.add(currMerchant);
                            }
                        } else {
                            String categories = Arrays.toString(currMerchant.ShopCategories);
                            if (currMerchant.ShopCategories == null || categories.equals("[]"))
                                continue;
                            if (currMerchant.Name != null ) {
                                String merchName = currMerchant.Name.toLowerCase();
                                String merchShort = currMerchant.ShortName.toLowerCase();
                                if (merchName.contains(search.toLowerCase()) || merchShort.contains(search.toLowerCase()))
                                    searchLocs.add(currMerchant);
                            }
                        }
                    }
                    break;
            }

            if (searchLocs.size() > 0) {
                displaySearchResults(searchLocs);
            } else {
                // Example message: "No results for gym in FOOD".
                Toast.makeText(getBaseContext(), "No results for " + search + " in " + getActiveLocation().toUpperCase(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e)
        {
            Log.e("Maps.sendTerms", "ERROR: "+e.toString());
        }

    }
    /**
     * Returns the key used for filters and the filter screen; anything outside 0 to 3 gives an
     * empty string.
     */
    private String getActiveLocation(){
        switch(selectedItem){
            case 0:
                return "buildings";
            case 1:
                return "places";
            case 2:
                return "food";
            case 3:
                return "shopping";

        }
        return "";
    }

    public void updateSearchLabel(){
        try{
            TextView label = (TextView) findViewById(R.id.searchField);
            // For example, hint "Search in PLACES" when places are selected.
            label.setHint("Search in " + getActiveLocation().toUpperCase());
        }
        catch(Exception e){
            Log.e("Maps.updateSearchLabel", "ERROR: "+e.toString());
        }

    }

    /**
     * Handles a tap on a list row: centres the map on the item, highlights its marker green,
     * restores the previous marker to red and opens the item's detail screen.
     */
    private final AdapterView.OnItemClickListener locationClickHandler = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {

            try{
                // Getting the Hashmap clicked on
                @SuppressWarnings("unchecked")
                HashMap<String, String> currentPlace = (HashMap<String, String>) l.getItemAtPosition(position);

                // Getting the Hashmap data
                String placeName = currentPlace.get("name");
                String lt = currentPlace.get("latitude");
                String lg = currentPlace.get("longitude");
                String locationType = currentPlace.get("locationType");
                String guid = currentPlace.get("guid");
                // The row's count equals the number painted on its marker, so the green icon keeps
                // the same number.
                Integer counterInt = Integer.parseInt(currentPlace.get("count"));
                Integer counter = counterInt;

                float scale = getResources().getDisplayMetrics().density;
                int textSize = (int) (14 * scale + 0.5f);
                int text_1=(int) (8 * scale + 0.5f);
                int text_2=(int) (4 * scale + 0.5f);
                int text_x_y=(int) (15 * scale + 0.5f);

                // animate map when click object from location list

                lat = Double.parseDouble(lt);
                lng = Double.parseDouble(lg);


                if(lastViewedGuid.length()>0) {
                    Iterator iter = markers.iterator();

                    while (iter.hasNext()) {
                        Marker otherMarker = (Marker) iter.next();


                        if (otherMarker.getSnippet().split("#")[0].equals(lastViewedGuid)) {

                            Bitmap icn;

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;

                            icn = BitmapFactory.decodeResource(getResources(), R.drawable.marker_red,options);
                            Canvas canvas = new Canvas(icn);
                            Paint color = new Paint();
                            color.setTextSize(textSize);
                            color.setColor(Color.WHITE);

                            if(lastViewedCounter >= 10){
                                canvas.drawText(lastViewedCounter.toString(), text_2, text_x_y, color);
                            }
                            else {
                                canvas.drawText(lastViewedCounter.toString(), text_1, text_x_y, color);
                            }


                            otherMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icn));

                            break;
                        }
                    }
                }

                // Finds the marker with the tapped GUID and repaints it green; only the first
                // match is changed.
                Iterator iter = markers.iterator();

                while (iter.hasNext()) {
                    Marker otherMarker = (Marker) iter.next();
                    if (guid.equals(otherMarker.getSnippet().split("#")[0])){
                        Bitmap bMap = Bitmap.createBitmap(55, 40, Bitmap.Config.ARGB_8888);
                        Bitmap icn;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;

                        icn = BitmapFactory.decodeResource(getResources(), R.drawable.marker_green, options);
                        Canvas canvas = new Canvas(icn);
                        Paint color = new Paint();
                        color.setTextSize(textSize);
                        color.setColor(Color.BLACK);

                        if(counter >= 10){
                            canvas.drawText(counter.toString(), text_2, text_x_y, color);
                        }
                        else {
                            canvas.drawText(counter.toString(), text_1, text_x_y, color);
                        }


                        otherMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icn));

                        break;
                    }
                }




                // A value matching no named branch in onMapReady, so the ready map runs
                // locationClickHandlerMap and centres on the new lat and lng.
                mapType = "locationClickHandler";

                map = (MapFragment) getFragmentManager().findFragmentById(R.id.localMap);

                /// initialize map
                map.getMapAsync(LocalDashboard.this);

                // Recorded after recolouring so the next selection restores this marker.
                lastViewedGuid = guid;
                lastViewedCounter = counter;

                Intent intent;

                if (locationType.equals("merchant")) {
                    intent = new Intent().setClass(context, Merchant.class);
                } else {
                    intent = new Intent().setClass(context, DrexelLocation.class);
                }
                intent.putExtra("type", locationType);
                intent.putExtra("guid", guid);
                startActivity(intent);

            }
            catch(Exception e){
                Log.e("Maps.onItemClick", "ERROR: "+e.toString());
            }
        }
    };

    /**
     * View overload so the method can be wired directly as a click handler.
     */
    public void loadBuildings(View view){
        loadBuildings();
    }

    /**
     * Load buildings from cache or API
     * Success:     Displays LocationList & Map
     * Failure:     All apis & cache fails or http response > 200
     */
    public void loadBuildings(){
        // Cache-first: cached data is shown at once; if it is older than the cache policy, it is
        // shown anyway and an API refresh is started, whose result is displayed again when it
        // arrives. With no cache, only the API call runs.
        setProgressBarIndeterminateVisibility(Boolean.TRUE);
        try{
            _Bldgs data = cache.getBuildings();

            if(data != null) {
                // The policy is a resource string parsed as an integer; a non-numeric value throws
                // and the load is only logged.
                int cache_min = Integer.parseInt(getString(R.string.location_cache_policy));

                if (Utils.isCacheExpired(data.LastRefreshed, cache_min)) {
                    displayBuildings();
                    makeApiCall("buildings");
                } else
                    displayBuildings();
            }
            else{
                makeApiCall("buildings");
            }
        }
        catch(Exception e){
            Log.e("Maps.loadBuildings", "ERROR: "+e.toString());
        }
    }

    public void loadPlaces(View view){
        loadPlaces();
    }

    /**
     * Load places from cache or API
     * Success:     Displays LocationList & Map
     * Failure:     All apis & cache fails or http response > 200
     */
    public void loadPlaces(){
        // Same cache-first rule as loadBuildings, passing the cached object straight to
        // displayPlaces.
        setProgressBarIndeterminateVisibility(Boolean.TRUE);
        try{
            _Places data = cache.getPlaces();
            if(data != null) {
                int cache_min = Integer.parseInt(getString(R.string.location_cache_policy));

                if (Utils.isCacheExpired(data.LastRefreshed, cache_min)) {
                    displayPlaces(data);
                    makeApiCall("places");
                } else
                    displayPlaces(data);
            }
            else{
                makeApiCall("places");
            }
        }
        catch(Exception e){
            Log.e("Maps.loadPlaces", "ERROR: "+e.toString());
        }
    }

    public void loadMerchants(View view){
        loadMerchants();
    }

    /**
     * Load merchants from cache or API
     * Success:     Displays LocationList & Map
     * Failure:     All apis & cache fails or http response > 200
     */
    public void loadMerchants(){
        // Same cache-first rule as loadBuildings, passing the cached object straight to
        // displayMerchants.
        setProgressBarIndeterminateVisibility(Boolean.TRUE);
        try{
            _Merchants data = cache.getMerchants();
            if(data != null) {
                int cache_min = Integer.parseInt(getString(R.string.location_cache_policy));

                if (Utils.isCacheExpired(data.LastRefreshed, cache_min)) {
                    displayMerchants(data);
                    makeApiCall("merchants");
                } else
                    displayMerchants(data);
            }
            else{
                makeApiCall("merchants");
            }
        }
        catch(Exception e){
            Log.e("Maps.loadMerchants", "ERROR: "+e.toString());
        }
    }

    /**
     * Switches to name order, swaps the sort buttons and redisplays the current category. The
     * buildings case expects sortedBldgs to exist already; a null array throws and is logged.
     */
    public void sortByAlpha(View v){

        try {
            TextView sortAlphaBtn = (TextView) findViewById(R.id.sortAlphaBtn);
            TextView sortDistanceBtn = (TextView) findViewById(R.id.sortDistanceBtn);
            currentSort = "alpha";
            sortAlphaBtn.setVisibility(View.GONE);
            sortDistanceBtn.setVisibility(View.VISIBLE);

            switch (selectedItem) {
                case 0:
                    Arrays.sort(sortedBldgs, new BldgAlphaComparator());
                    displayBuildings();
                    break;
                case 1:
                    // When no sorted array exists yet, the raw cached array is used, inactive
                    // items included, and displayPlaces keeps it because it only builds the array
                    // while null.
                    if(sortedPlaces == null){
                        _Places data = cache.getPlaces();
                        sortedPlaces = data.Data;
                    }
                    Arrays.sort(sortedPlaces, new PlaceAlphaComparator());
                    displayPlaces();
                    break;
                case 2:
                    if(sortedMerchants == null){
                        _Merchants data = cache.getMerchants();
                        sortedMerchants = data.Data;
                    }
                    Arrays.sort(sortedMerchants, new MerchantAlphaComparator());
                    displayMerchants();
                    break;
                case 3:
                    if(sortedMerchants == null){
                        _Merchants data = cache.getMerchants();
                        sortedMerchants = data.Data;
                    }
                    Arrays.sort(sortedMerchants, new MerchantAlphaComparator());
                    displayMerchants();
                    break;
            }
        }
        catch(Exception e){
            Log.e("Maps.sortByAlpha", "ERROR: " + e.toString());
        }
    }

    /**
     * Switches to distance order and redisplays. Every case expects its sorted array to exist
     * already; a null array throws and is logged.
     */
    public void sortByDistance(View v){
        try{
            TextView sortAlphaBtn = (TextView) findViewById(R.id.sortAlphaBtn);
            TextView sortDistanceBtn = (TextView) findViewById(R.id.sortDistanceBtn);
            currentSort = "distance";
            sortDistanceBtn.setVisibility(View.GONE);
            sortAlphaBtn.setVisibility(View.VISIBLE);

            switch (selectedItem) {
                case 0:
                    Arrays.sort(sortedBldgs, new BldgDistanceComparator());
                    displayBuildings();
                    break;
                case 1:
                    Arrays.sort(sortedPlaces, new PlaceDistanceComparator());
                    displayPlaces();
                    break;
                case 2:
                    Arrays.sort(sortedMerchants, new MerchantDistanceComparator());
                    displayMerchants();
                    break;
                case 3:
                    Arrays.sort(sortedMerchants, new MerchantDistanceComparator());
                    displayMerchants();
                    break;
            }
        }
        catch(Exception e){
            Log.e("Maps.sortByDistance", "ERROR: " + e.toString());
        }
    }

    /**
     * Starts a background fetch for the category when a network is connected; otherwise it stops
     * the spinner and shows the network failover message. Any category other than buildings or
     * places fetches merchants.
     */
    protected void makeApiCall(String category){

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED){
            try{
                String API_URL = getResources().getString(R.string.API_drexel);
                GetData task;
                String API = "";
                if(category.equals("buildings")) {
                    task = new GetData("buildings");
                    // URL is the base API resource followed by the category's path resource.
                    API = API_URL + getResources().getString(R.string.API_Places_Buildings);

                }
                else if(category.equals("places")) {
                    task = new GetData("places");
                    API = API_URL + getResources().getString(R.string.API_Places_Places);
                }
                else {
                    task = new GetData("merchants");
                    API = API_URL + getResources().getString(R.string.API_Places_Merchants);
                }

                task.execute(new String[]{API});
                // The spinner stays on until GetData's onPostExecute display or failover stops it.
                setProgressBarIndeterminateVisibility(Boolean.TRUE);

            }
            catch(Exception e){
                Log.e("Maps.makeApiCall", "ERROR: "+e.toString());
                setProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
        }
        else{
            setProgressBarIndeterminateVisibility(Boolean.FALSE);
            String msg = getResources().getString(R.string.failover_network);
            failover(msg);
        }

    }

    /**
     * Fetches each URL on a background thread and hands the response text to the display method
     * for its type on the main thread.
     */
    private class GetData extends AsyncTask<String, Void, String> {
        private String type;

        public GetData(String  type) {
            this.type = type;

        }

        /**
         * With several URLs the bodies are joined into one string; the first failure returns null
         * for the whole call.
         */
        @Override
        protected String doInBackground(String... uri) {
            String responseString = "";
            for(String url : uri) {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                httpget.setHeader("Accept","application/json");
                // Requests JSON and sends an empty Cookie header.
                httpget.setHeader("Cookie","");

                try {
                    HttpResponse response = httpclient.execute(httpget);
                    InputStream ips = response.getEntity().getContent();
                    BufferedReader buf = new BufferedReader(new InputStreamReader(ips));

                    String s;
                    while(true )
                    {
                        s = buf.readLine();
                        if(s==null)
                            break;
                        // readLine drops line breaks, so lines are joined without separators; JSON
                        // still parses because line breaks are only whitespace there.
                        responseString += s;

                    }
                    buf.close();

                } catch (Exception e) {
                    // A failed request is printed and null is returned, so no partial text is
                    // displayed.
                    e.printStackTrace();
                    return null;
                } finally {
                    // Runs on success and failure, releasing the client's connections after each
                    // URL.
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return responseString;
        }
        @Override
        protected void onPostExecute(String result) {
            // A failed fetch stops the spinner and shows FAILOVER_MSG instead of displaying
            // anything.
            if (result == null) {
                setProgressBarIndeterminateVisibility(Boolean.FALSE);
                failover(FAILOVER_MSG);
                return;
            }

            // The type names match those used in makeApiCall; any other value is displayed as
            // merchants.
            if (type.equals("buildings")) {
                displayBuildings(result);

            }
            else if (type.equals("places")) {
                displayPlaces(result);
            }
            else {
                displayMerchants(result);
            }
        }
    }

    /**
     * Launches the home screen instead of finishing, so this activity stays in its task and
     * resumes with its current state.
     */
    @Override
    public void onBackPressed() {

        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME); // go to homescreen
        startActivity(startMain);
    }

    /**
     * Comparator by distance (building objects)
     */
    class BldgDistanceComparator implements Comparator<_Bldg> {
        /**
         * Recomputes both distances from the current lat and lng on every comparison, so the order
         * depends on where lat and lng pointed when sorting ran.
         */
        public int compare(_Bldg left, _Bldg right) {
            return Double.valueOf(Utils.computeDistance(lat, lng, left.Latitude, left.Longitude)).compareTo(Utils.computeDistance(lat, lng, right.Latitude, right.Longitude));
        }
    }

    /**
     * Comparator by alphabetical order (building objects)
     */
    class BldgAlphaComparator implements Comparator<_Bldg>{
        /**
         * Null names compare as "", so they sort first. compareTo is case-sensitive, so "Zeta"
         * comes before "apple".
         */
        public int compare(_Bldg a, _Bldg b){
            String x = a.Name;
            String y = b.Name;
            if(x == null) x = "";
            if(y == null) y = "";
            return x.compareTo(y);
        }
    }

    /**
     * Comparator by distance (place objects)
     */
    class PlaceDistanceComparator implements Comparator<_Place> {
        /**
         * Same distance ordering as the building comparator, for places.
         */
        public int compare(_Place left, _Place right) {
            return Double.valueOf(Utils.computeDistance(lat, lng, left.Latitude, left.Longitude)).compareTo(Utils.computeDistance(lat, lng, right.Latitude, right.Longitude));
        }
    }

    /**
     * Comparator by alphabetical order (place objects)
     */
    class PlaceAlphaComparator implements Comparator<_Place>{
        /**
         * Same name ordering as the building comparator, for places: null names first,
         * case-sensitive.
         */
        public int compare(_Place a, _Place b){
            String x = a.Name;
            String y = b.Name;
            if(x == null) x = "";
            if(y == null) y = "";
            return x.compareTo(y);
        }
    }

    /**
     * Comparator by distance (merchant objects)
     */
    class MerchantDistanceComparator implements Comparator<_Merchant> {
        /**
         * Same distance ordering as the building comparator, for merchants.
         */
        public int compare(_Merchant left, _Merchant right) {
            return Double.valueOf(Utils.computeDistance(lat, lng, left.Latitude, left.Longitude)).compareTo(Utils.computeDistance(lat, lng, right.Latitude, right.Longitude));
        }
    }

    /**
     * Comparator by alphabetical order (merchant objects)
     */
    class MerchantAlphaComparator implements Comparator<_Merchant> {
        /**
         * Same name ordering as the building comparator, for merchants: null names first,
         * case-sensitive.
         */
        public int compare(_Merchant a, _Merchant b) {
            String x = a.Name;
            String y = b.Name;
            if(x == null) x = "";
            if(y == null) y = "";
            return x.compareTo(y);
        }
    }

    // Comparator for location list display (not used)
    class MapComparator implements Comparator<Map<String, String>> {
        /**
         * Map key whose string values decide the order.
         */
        private final String key;

        public MapComparator(String key)
        {
            this.key = key;
        }

        public int compare(
                Map<String, String> first,
                Map<String, String> second)
        {
            // Plain string order of the two values; a missing key in first gives null and throws.
            return first.get(key).compareTo(second.get(key));
        }
    }

    /**
     * The LocationListener callbacks are empty; positions come from getLocation's last known fix,
     * camera moves and list taps.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
