/*
 * Shows the user's virtual id card: name, university id, first role, photo and a QR code of the
 * id. onCreate logs an analytics event, then draws the identity that ObjectCache returns, or, when
 * that is null, starts an AuthGetRequest for it. Response text goes through updatePage(String),
 * which has ObjectCache turn it back into a _PhotoIdentity and passes it to the same updatePage
 * overload used for cached data, so both paths share one rendering and failure route.
 * goToDragoncard hands a fixed web address to an ACTION_VIEW intent.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Models._PhotoIdentity;

@SuppressWarnings("unchecked, unused")
public class MyId extends D1Activity {

    public static final String CLASS_NAME = "Virtual Id";
    public static final String REQUEST_TYPE = "AUTH_GET";

    private final String FAILOVER_MSG = "Could not load Virtual Id";
    private final String NO_DATA_MSG = "Could not find Virtual Id data";

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Gives code that needs a Context, such as ObjectCache and Glide, the activity itself.
     */
    private Context c = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // One SELECT_CONTENT event is logged on every onCreate, with this screen's localized name
        // as the item and "image" as the content type.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.virtual_id_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Load cached data if not expired
        ObjectCache oc = new ObjectCache(c, user);
        _PhotoIdentity PhotoIdentity = oc.getPhotoIdentity();

        // A null identity from ObjectCache is the only thing that starts the network request; any
        // non-null identity is drawn directly with no refresh.
        if (PhotoIdentity == null) {
            // Get fresh Identity data from API
            makeApiCall();
        } else {
            updatePage(PhotoIdentity);
        }
    }

    protected void makeApiCall() {
        // Get Identity data from API
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Only a CONNECTED active network starts the request; a null NetworkInfo (no active
        // network) or any other state goes to failover with the network message.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            String apiBaseUri = getResources().getString(R.string.API_duapp4);
            String apiSrvcUri = getResources().getString(R.string.API_PhotoIdentity_URI);
            // The request URL is the base resource followed directly by the service path resource,
            // with no separator added here.
            new AuthGetRequest().execute(apiBaseUri + apiSrvcUri);
            // The indicator is turned off again at the start of updatePage(_PhotoIdentity).
            setProgressBarIndeterminateVisibility(true);
        } else {
            setProgressBarIndeterminateVisibility(false);
            failover(getResources().getString(R.string.failover_network));
        }
    }

    @Override
    public void updatePage(String responseText) {
        ObjectCache oc = new ObjectCache(c, user);
        Log.d("Virtual Id.updatePage", responseText);
        // Deserialization is left to ObjectCache; its result, null included, goes to the object
        // overload, which draws nothing for null.
        _PhotoIdentity PhotoIdentity = oc.deserializePhotoIdentity(responseText);
        updatePage(PhotoIdentity);
    }

    public void updatePage(_PhotoIdentity PhotoIdentity) {

        // Runs before any check so the indicator is cleared on every path, including a null
        // identity, which otherwise does nothing at all.
        setProgressBarIndeterminateVisibility(false);

        if (PhotoIdentity != null) {
            try {
                // An empty LastName counts as no data and gives NO_DATA_MSG; a null LastName
                // throws here and reaches the catch below, which gives FAILOVER_MSG.
                if (PhotoIdentity.LastName.length() > 0) {
                    // Set the content view
                    setContentView(R.layout.myid);

                    // get test user from shared preferences
                    SharedPreferences sharedPrefs = getSharedPreferences("d1ma3", 0);
                    String rootUser = sharedPrefs.getString("rootuser", "");

                    // Load fonts
                    Typeface futuraFont = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
                    Typeface futuraFontBold = Typeface.createFromAsset(getAssets(), "fonts/futura_med.otf");

                    // Get DOM elements
                    TextView myName = (TextView) findViewById(R.id.myName);
                    TextView myId = (TextView) findViewById(R.id.myId);
                    ImageView myPhoto = (ImageView) findViewById(R.id.myPhoto);

                    String uri = PhotoIdentity.PhotoUri;
                    String qrc = PhotoIdentity.UniversityId;

                    // check for special rootuser
                    if (rootUser.equals("test")) {
                        myName.setText("John Doe");
                        myId.setText("12345678");
                        qrc = "12345678";
                    } else {
                        myName.setText(PhotoIdentity.FirstName + " " + PhotoIdentity.LastName);
                        myId.setText(PhotoIdentity.UniversityId);
                        // A non-empty PhotoUri is loaded asynchronously by Glide, which shows the
                        // app image if loading fails; an empty one removes the photo from the
                        // layout with GONE.
                        if (uri.length() > 0) {
                            Glide.with(c).load(uri).error(R.drawable.app_image).into(myPhoto);
                        } else {
                            myPhoto.setVisibility(View.GONE);
                        }
                    }

                    myName.setTypeface(futuraFont);
                    myId.setTypeface(futuraFontBold);

                    TextView myRole = (TextView) findViewById(R.id.myRole);
                    // Only the first role is shown; an empty Roles array throws here and lands in
                    // the outer catch.
                    myRole.setText(PhotoIdentity.Roles[0]);
                    myRole.setTypeface(futuraFontBold);

                    QRCodeWriter qrCodeWriter = new QRCodeWriter();

                    try {
                        // Size is in pixels and each matrix cell becomes one pixel, so the loops
                        // make width × height setPixel calls, 262,144 at 512 × 512. RGB_565 is
                        // enough because only black and white are written.
                        int size = 512;
                        BitMatrix bm = qrCodeWriter.encode(qrc, BarcodeFormat.QR_CODE, size, size);
                        Bitmap qrBmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
                        for (int i = 0; i < bm.getWidth(); i++) {
                            for (int j = 0; j < bm.getHeight(); j++) {
                                qrBmp.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                            }
                        }
                        ImageView myPhotoQR = (ImageView) findViewById(R.id.myPhotoQR);
                        myPhotoQR.setImageBitmap(qrBmp);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                } else {
                    failover(NO_DATA_MSG);
                }
            } catch (Exception ex) {
                Log.e("Virtual Id.updatePage", "ERROR: " + ex.toString());
                failover(FAILOVER_MSG);
            }
        }
    }

    /**
     * Has the public void (View) shape that a layout onClick attribute needs; the fixed address
     * opens in whichever app handles ACTION_VIEW for it.
     */
    public void goToDragoncard(View view) {
        // Go to URL
        String url = "https://university.example/business-services/idcard/uses/getmobile/";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
