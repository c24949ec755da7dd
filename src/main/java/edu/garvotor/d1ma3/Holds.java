/*
 * Shows the student's university holds as a scrolling list of date headings, each followed by a
 * detail card. onCreate logs an analytics event and asks ObjectCache for a stored _Holds. Only
 * when none is stored does makeApiCall fetch one. The resulting JSON reaches updatePage(String),
 * which passes it through ObjectCache.deserializeHolds. updatePage(_Holds) builds the view tree
 * and installs it with setContentView only at the end.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Hold;
import edu.garvotor.d1ma3.Models._Holds;

public class Holds extends D1Activity {

    public static final String CLASS_NAME = "Holds";
    public static final String REQUEST_TYPE = "AUTH_GET";
    /**
     * FAILOVER_MSG is used when drawing throws an exception. NO_DATA_MSG is used when the holds
     * array is empty.
     */
    private final String FAILOVER_MSG = "Could not load Holds";
    private final String NO_DATA_MSG = "Could not find Holds data";
    private Context context = this;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.holds_en));
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // The cache is keyed by context and the inherited user field. Any non-null cached value is
        // drawn with no age check here.
        ObjectCache objectCache = new ObjectCache(context, user);
        _Holds mHolds = objectCache.getHolds();

        if (mHolds == null) {
            makeApiCall();
        } else {
            updatePage(mHolds);
        }

    }

    protected void makeApiCall() {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        // Requests only when the active network is in the CONNECTED state. Otherwise it hides the
        // spinner and shows the network failover message.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            String url = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_Holds_URI);
            new AuthGetRequest().execute(url);
            setProgressBarIndeterminateVisibility(Boolean.TRUE);
        } else {
            setProgressBarIndeterminateVisibility(Boolean.FALSE);
            failover(getResources().getString(R.string.failover_network));
        }

    }

    @Override
    public void updatePage(String text) {
        ObjectCache objectCache = new ObjectCache(context, user);
        updatePage(objectCache.deserializeHolds(text));
    }

    public void updatePage(_Holds mHolds) {

        // The spinner is hidden first, so it goes away on every path, including errors.
        setProgressBarIndeterminateVisibility(Boolean.FALSE);

        try {

            // A null mHolds or null Data throws here, and the catch shows FAILOVER_MSG. An empty
            // array shows NO_DATA_MSG.
            if (mHolds.Data.Data.length > 0) {

                final int spacing = 10;
                final float scale = getResources().getDisplayMetrics().density;
                // Converts 10 dp to pixels, rounding to the nearest whole number. At density 1.5,
                // 15 + 0.5 = 15.5 truncates to 15. At density 2.625, 26.25 + 0.5 = 26.75 truncates
                // to 26.
                int dpAsPixels = (int) (spacing * scale + 0.5f);

                LinearLayout.LayoutParams layoutParamsHOLDS = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsHOLDS.setMargins(dpAsPixels, 0, dpAsPixels, 0);

                LinearLayout.LayoutParams layoutParamsDate = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsDate.setMargins(dpAsPixels, dpAsPixels, dpAsPixels, 0);

                ScrollView sv = new ScrollView(this);
                LinearLayout holds = new LinearLayout(this);
                holds.setOrientation(LinearLayout.VERTICAL);

                // Loaded once per draw and shared by all date headings.
                Typeface t = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

                for (_Hold r : mHolds.Data.Data) {

                    // Entries without a UniversityHold produce neither a heading nor a card.
                    if (r.UniversityHold != null) {

                        TextView holdDate = new TextView(this);
                        String date = Utils.formatDate(r.UniversityHold.StartDate);
                        if (date.contains("")) {
                            date = date;
                        }

                        holdDate.setTypeface(t);
                        // Shows TODAY for a hold that starts today. Otherwise it shows the
                        // formatted date upper-cased, with its last six characters removed. A
                        // formatted date shorter than six characters throws, which sends the page
                        // to failover.
                        holdDate.setText(Utils.isToday(r.UniversityHold.StartDate) ? "TODAY" : date.substring(0, date.length() - 6).toUpperCase());
                        holdDate.setTextColor(Color.parseColor("#686868"));
                        holdDate.setTextSize(14);
                        holdDate.setLayoutParams(layoutParamsDate);
                        holds.addView(holdDate);

                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // attachToRoot is false: the card is not added yet. Its layout params are
                        // replaced just below, and it is added explicitly at the end of this
                        // block.
                        View inflatedLayout = inflater.inflate(R.layout.holds_row, holds, false);
                        inflatedLayout.setBackgroundColor(Color.WHITE);
                        inflatedLayout.setLayoutParams(layoutParamsHOLDS);
                        inflatedLayout.setPadding(10, 10, 10, 10);

                        TextView assistance = (TextView) inflatedLayout.findViewById(R.id.assistance);
                        TextView contact = (TextView) inflatedLayout.findViewById(R.id.contact);
                        TextView description = (TextView) inflatedLayout.findViewById(R.id.description);
                        TextView phone = (TextView) inflatedLayout.findViewById(R.id.phone);
                        TextView nameOfService = (TextView) inflatedLayout.findViewById(R.id.name);
                        TextView email = (TextView) inflatedLayout.findViewById(R.id.email);

                        // When Name is null, the text from the inflated layout stays in place.
                        if (r.UniversityHold.Name != null) {
                            nameOfService.setText(r.UniversityHold.Name);
                        }

                        if (r.UniversityHold.HoldDetails != null) {
                            description.setText(r.UniversityHold.HoldDetails);
                        } else {
                            description.setVisibility(View.GONE);
                        }

                        // When Contact is null, only the assistance view is hidden. The contact,
                        // phone and email views keep their inflated content.
                        if (r.UniversityHold.Contact != null) {

                            if (r.UniversityHold.Contact.Name != null) {
                                contact.setText(r.UniversityHold.Contact.Name);

                                if (r.UniversityHold.Contact.Web != null) {

                                    contact.setPaintFlags(contact.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                                    // Copied to a final local so the click listener can capture
                                    // it. Clicking opens it with ACTION_VIEW.
                                    final String web = r.UniversityHold.Contact.Web;

                                    contact.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
                                            startActivity(intent);
                                        }
                                    });
                                    contact.setTextColor(Color.parseColor("#2d96cc"));
                                }
                            } else {
                                contact.setVisibility(View.GONE);
                            }

                            if (r.UniversityHold.Contact.Phone != null) {
                                phone.setText(r.UniversityHold.Contact.Phone);
                                Linkify.addLinks(phone, Linkify.PHONE_NUMBERS);
                            } else {
                                phone.setVisibility(View.GONE);
                            }

                            if (r.UniversityHold.Contact.Email != null) {
                                email.setText(r.UniversityHold.Contact.Email);
                                Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);
                            } else {
                                email.setVisibility(View.GONE);
                            }

                        } else {
                            assistance.setVisibility(View.GONE);
                        }

                        holds.addView(inflatedLayout);
                    }

                }

                sv.addView(holds);
                // The content is replaced only after every hold has been built. An exception
                // mid-loop leaves the previous screen in place and runs failover instead.
                setContentView(sv);

            } else {
                failover(NO_DATA_MSG);
            }

        } catch (Exception e) {
            Log.e(CLASS_NAME + ".updatePage", "ERROR: " + e.toString());
            failover(FAILOVER_MSG);
        }


    }
}
