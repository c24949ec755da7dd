/*
 * Shows a screen of promoted items fetched from the server. onCreate logs an analytics event and
 * calls loadAds, which checks connectivity and either starts D1Activity's authenticated GET task
 * or calls failover. The response body comes back through the updatePage(String) override, is
 * parsed into _Ads with Gson, stamped with the download time and written to common_ads.bin with
 * Kryo. It then goes to updatePage(_Ads), which inflates the layout, shuffles the ads and fills
 * four fixed slots; getAds reads the same file back.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.NewsGridAdapter;
import edu.garvotor.d1ma3.Models._Ad;
import edu.garvotor.d1ma3.Models._Ads;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class Ads extends D1Activity {
    /**
     * Used as the log tag prefix, giving tags such as "Ads.deserialize".
     */
    public static final String CLASS_NAME = "Ads";
    private static final String FAILOVER_MSG = "Could not load Ads";
    public static final String REQUEST_TYPE = "AUTH_GET";
    public static ArrayList<HashMap<String, String>> list;

    private GridView gridView;
    private NewsGridAdapter mAdapter;
    /**
     * Holds this activity; Glide uses it as its context below.
     */
    Context context = this;
    private int selectedFeed;
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;

    private FirebaseAnalytics mFirebaseAnalytics;

    private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int whichImgIndex, long l) {
        }
    };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.ads_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        loadAds();
    }

    /**
     * Reads the object written by deserializeAds from common_ads.bin in the app's files directory.
     * A missing or unreadable file is logged and null is returned, so callers must handle null;
     * the finally closes the stream even when readObject throws.
     */
    public _Ads getAds() {
        Kryo kryo = new Kryo();
        _Ads ads = null;
        String feedLoc = this.getFilesDir() + "/common_ads.bin";
        try {
            Input input = new Input(new FileInputStream(feedLoc));
            try {
                ads = kryo.readObject(input, _Ads.class);
            } finally {
                input.close();
            }
        } catch(Exception ex) {
            Log.e(CLASS_NAME + ".getFeedData", "ERROR: " + ex.toString());
        }
        return ads;
    }

    /**
     * Delegates straight to makeApiCall and does not fall back to the cached file from getAds.
     */
    public void loadAds() {
        makeApiCall();
    }

    // Get ads from server if we have an internet connection, otherwise fail over.
    public void makeApiCall() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network; that case and any state other than
        // CONNECTED go to failover with the network message.
        if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            // Online - retrieve data from API
            String BASE_URL = getResources().getString(R.string.API_d1m);
            String AD_FUNC  = getResources().getString(R.string.API_Ads_URI);
            String url      = BASE_URL + AD_FUNC;
            // The request runs asynchronously, so the spinner is switched on once it is queued and
            // switched off at the start of updatePage(_Ads).
            new D1Activity.AuthGetRequest().execute(url);
            this.setProgressBarIndeterminateVisibility(true);
        } else {
            // No connection - fail over
            this.setProgressBarIndeterminateVisibility(false);
            failover(this.getResources().getString(R.string.failover_network));
        }
    }

    // This passes the JSON data off to get deserialized and updates the page
    @Override
    public void updatePage(String data) {
        // Override of D1Activity's hook for the response body; a parse failure passes null on,
        // which ends in the failover path of updatePage(_Ads).
        updatePage(deserializeAds(data));
    }

    // Deserialize the JSON data, stamp the refresh time and persist it to local storage.
    private _Ads deserializeAds(String result) {
        // ads stays null if Gson throws; if Gson returns null, setting LastRefreshed throws a
        // NullPointerException that is caught, so null is returned. If only the file write fails,
        // the parsed and stamped object is still returned.
        _Ads ads = null;
        try {
            Type type = new TypeToken<_Ads>() {}.getType();
            Gson gson = new Gson();
            ads = gson.fromJson(result, type);
            // Records the local download time in epoch milliseconds.
            ads.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            // Persist contents
            Kryo kryo = new Kryo();
            kryo.register(_Ads.class);
            String feedLoc = this.getFilesDir() + "/common_ads.bin";
            // FileOutputStream truncates the file, so the cache holds only the latest parsed
            // response.
            Output output = new Output(new FileOutputStream(feedLoc));
            try {
                kryo.writeObject(output, ads);
            } finally {
                output.close();
            }
        } catch(Exception ex) {
            Log.e(CLASS_NAME + ".deserialize", "ERROR: " + ex.toString());
        }

        return ads;
    }

    // Display the contents
    public void updatePage(_Ads ads) {
        // One try covers the whole page build, so any failure, including too few ads, is logged
        // and then ends in failover with FAILOVER_MSG.
        try {
            // Stop refresh animation
            this.setProgressBarIndeterminateVisibility(false);

            // Fonts
            Typeface customFontDemi = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
            Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/fa-solid-900.ttf");

            // Set contentView
            setContentView(R.layout.ads);

            // Build adHash
            ArrayList<_Ad> adHash = new ArrayList<_Ad>();
            // A null object, a null array or an empty array leaves adHash empty; get(0) then
            // throws IndexOutOfBoundsException, which the catch turns into failover.
            if(ads != null && ads.Ads != null && ads.Ads.length > 0) {
                adHash.addAll(Arrays.asList(ads.Ads));
                // The order changes on each display, so with more than four ads the slots show
                // four picked at random. With exactly three, slots zero to two are filled before
                // get(3) throws and the catch calls failover.
                Collections.shuffle(adHash);
            }

            // Update
            TextView adsLabel = (TextView) findViewById(R.id.adsLabel);
            adsLabel.setTypeface(customFontDemi);

            TextView adsLabelIcon = (TextView) findViewById(R.id.adsLabelIcon);
            adsLabelIcon.setTypeface(customFont);


            // ToDo Replace these with a ScrollView and all ads

            // Display first article...
            ImageView adImgZero = (ImageView) findViewById(R.id.adImg0);
            TextView adTextZero = (TextView) findViewById(R.id.adTitleText0);
            TextView adDescriptionZero = (TextView) findViewById(R.id.adDescriptionText0);
            // Glide loads the image URL asynchronously and shows the app_image drawable if the
            // load fails.
            Glide.with(context).load(adHash.get(0).Image).error(R.drawable.app_image).into(adImgZero);
            adTextZero.setText(adHash.get(0).Title);
            adDescriptionZero.setText(adHash.get(0).Description);
            adImgZero.setVisibility(View.VISIBLE);

            adImgZero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read at tap time; since it is not changed after shuffling, index
                    // 0 is still the ad shown in this slot.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adHash.get(0).Link));
                    startActivity(browserIntent);
                }

            });

            adTextZero.setVisibility(View.VISIBLE);
            adDescriptionZero.setVisibility(View.VISIBLE);

            // Display second article...
            ImageView adImgOne = (ImageView)findViewById(R.id.adImg1);
            TextView adTextOne = (TextView)findViewById(R.id.adTitleText1);
            TextView adDescriptionOne = (TextView)findViewById(R.id.adDescriptionText1);
            // Slots one to three repeat the same steps, each reading the ad at its own index, and
            // set no click listener.
            Glide.with(context).load(adHash.get(1).Image).error(R.drawable.app_image).into(adImgOne);
            adTextOne.setText(adHash.get(1).Title);
            adDescriptionOne.setText(adHash.get(1).Description);
            adImgOne.setVisibility(View.VISIBLE);
            adTextOne.setVisibility(View.VISIBLE);
            adDescriptionOne.setVisibility(View.VISIBLE);

            // Display third article...
            ImageView adImgTwo = (ImageView)findViewById(R.id.adImg2);
            TextView adTextTwo = (TextView)findViewById(R.id.adTitleText2);
            TextView adDescriptionTwo = (TextView)findViewById(R.id.adDescriptionText2);
            Glide.with(context).load(adHash.get(2).Image).error(R.drawable.app_image).into(adImgTwo);
            adTextTwo.setText(adHash.get(2).Title);
            adDescriptionTwo.setText(adHash.get(2).Description);
            adImgTwo.setVisibility(View.VISIBLE);
            adTextTwo.setVisibility(View.VISIBLE);
            adDescriptionTwo.setVisibility(View.VISIBLE);

            // Display fourth article...
            ImageView adImgThree = (ImageView)findViewById(R.id.adImg3);
            TextView adTextThree = (TextView)findViewById(R.id.adTitleText3);
            TextView adDescriptionThree = (TextView)findViewById(R.id.adDescriptionText3);
            Glide.with(context).load(adHash.get(3).Image).error(R.drawable.app_image).into(adImgThree);
            adTextThree.setText(adHash.get(3).Title);
            adDescriptionThree.setText(adHash.get(3).Description);
            adImgThree.setVisibility(View.VISIBLE);
            adTextThree.setVisibility(View.VISIBLE);
            adDescriptionThree.setVisibility(View.VISIBLE);

        } catch(Exception ex) {
            // Log error in case we have a problem with the page
            Log.e(CLASS_NAME + ".updatePage", "ERROR: " + ex.toString());

            // Perform generic failover
            failover(FAILOVER_MSG);
        }
    }


}
