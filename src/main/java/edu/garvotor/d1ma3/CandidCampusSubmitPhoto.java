/*
 * Lets a user pick a gallery image, preview it as a square and upload it with a caption and
 * credit. selectImage opens a chooser. onActivityResult turns the returned content Uri into a file
 * path with getImagePath, and scaleBitmap decodes, crops, scales and rotates the image, storing
 * the result and its MIME type in resizedBitmap and imageType. sendImage reads those two fields,
 * so it can only build an upload after an image has been loaded; it compresses and Base64-encodes
 * the bitmap and hands it to a PutRequest task that posts JSON off the UI thread. A list-mode
 * action bar dropdown leads back to the CandidCampus screen.
 */
package edu.garvotor.d1ma3;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import edu.garvotor.d1ma3.Helpers.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class CandidCampusSubmitPhoto extends D1Activity{
    /**
     * Activity reference used inside the anonymous listener and the inner task, where this would
     * refer to those objects instead.
     */
    private Context c = this;
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;
    private static final int INITIAL_REQUEST=1337;
    private static final String[] STORAGE_PERMS={
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Request code 1339 (1337 + 2), the one passed with the storage permission request in
     * onCreate.
     */
    private static final int LOCATION_REQUEST=INITIAL_REQUEST+2;
    private boolean canAccessStorage() {
        return(hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
    }
    /**
     * Checks the runtime grant state of a single permission for this activity.
     */
    private boolean hasPermission(String perm) {
        return(ContextCompat.checkSelfPermission(c, perm)== PackageManager.PERMISSION_GRANTED);
    }

    public static final String CLASS_NAME = "CCSubmit";
    public static final String ACTIVITY_NAME = "Candid Campus Submit Photo";
    /**
     * Dropdown position; starts at 1, is preselected in onCreate and is overwritten by each
     * navigation callback.
     */
    private int selectedItem;

    public static final String REQUEST_TYPE = "AUTH_GET";

    /**
     * Request code that links the chooser started by selectImage to the check in onActivityResult.
     */
    private final static int PICK_IMAGE = 1;
    /**
     * MIME type read from the image header by scaleBitmap; while it is still null, sendImage
     * throws and falls into its catch.
     */
    private String imageType;
    /**
     * Square bitmap built by scaleBitmap and compressed by sendImage; scaleBitmap resets it to
     * null at the start of each call.
     */
    private Bitmap resizedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_submit_photo);

        try {
            // If the icon font or the view cannot be loaded, the error is only logged and the
            // screen still opens without the icon glyph.
            Typeface font = Typeface.createFromAsset( getAssets(), "fonts/fontawesome-webfont.ttf" );
            TextView icon = (TextView) findViewById(R.id.selectImg);
            icon.setTypeface(font);
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".onCreate", "ERROR: " + e.toString());
        }

        // Set Navigation Bar
        // Create the list navigation mode (dropdown list)
        selectedItem = 1;
        ActionBar ab = getActionBar();
        // Entries come from the candid_campus string array; position 0 is the one that navigates
        // back to CandidCampus.
        ArrayAdapter<CharSequence> navMenu = ArrayAdapter.createFromResource(this, R.array.candid_campus,android.R.layout.simple_spinner_dropdown_item);

        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // Skip the initial selections, then return to the main page when item 0 is picked
                if (mNavInitializedCount < mNavCount)
                    mNavInitializedCount++;
                else {
                    selectedItem = itemPosition;
                    if (selectedItem == 0) {
                        Intent i = new Intent().setClass(c, CandidCampus.class);
                        startActivity(i);
                    }
                }
                return true;
            }
        };
        ab.setListNavigationCallbacks(navMenu,navigationListener);
        ab.setSelectedNavigationItem(selectedItem);
        // Runtime permission requests exist only from API 23; on older releases the grant from the
        // manifest applies and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(STORAGE_PERMS, LOCATION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String perms[],int[] grantResults) {
        switch (requestCode) {
            case INITIAL_REQUEST:
        }
    }
    /**
     * Uploads the already encoded photo on a background thread. The caller must set base64ImgStr,
     * caption and credit before execute, because doInBackground reads these fields directly.
     */
    protected class PutRequest extends AsyncTask<String, Void, String> {
        private String responseMessage = "";
        private boolean uploadFailed = false;
        /**
         * Connection timeout of 3000 ms. WAIT_TIMEOUT (30000 ms) serves both as the socket read
         * timeout and as the wait for a pooled connection.
         */
        private final static int REGISTRATION_TIMEOUT = 3 * 1000;
        private final static int WAIT_TIMEOUT = 30 * 1000;
        public String requestJSON;
        public String base64ImgStr;
        public String caption;
        public String credit;
        @Override
        protected String doInBackground(String... uri) {
            try {
                // Each URL gets its own client, whose connection manager is shut down in the
                // finally block. An exception on one URL jumps to the outer catch and skips any
                // later URLs.
                for (String url : uri) {
                    // Get the HttpClient object to make the request
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
                    ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);

                    // Credentials come from the d1ma3 preferences. A missing user or key becomes
                    // an empty string, and the request is still sent.
                    SharedPreferences prefs = getSharedPreferences("d1ma3", 0);
                    String un = prefs.getString("user", "");
                    String authKey = prefs.getString("authKey", "");
                    String dateTime = Utils.getUTCdatetimeAsString();
                    // The hash covers the URL followed by the UTC timestamp. The same timestamp
                    // travels in the token, so every input except the key is carried with the
                    // request. Line breaks are removed because an HTTP header value cannot contain
                    // them.
                    String asciiString = url + dateTime;
                    String authKeyPass = Utils.generateHash(authKey, asciiString).replace("\n", "");
                    // Token layout is user:hash:timestamp.
                    String token = un + ":" + authKeyPass + ":" + dateTime;

                    String referer = getResources().getString(R.string.API_d1m);

                    // Create the HttpPost object
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Authorization", token);
                    // The request is sent as POST; this header asks the server to treat it as a
                    // PUT.
                    httpPost.setHeader("X-Http-Method-Override", "PUT");
                    httpPost.setHeader("Referrer", referer);
                    httpPost.setHeader("Connection", "keep-alive");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("PhotoAsBase64String", base64ImgStr);
                    jsonObject.put("Caption", caption);
                    jsonObject.put("Credit", credit);

                    // The body is encoded as UTF-8 and labelled that way in the content type, so
                    // non-ASCII captions arrive intact.
                    StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                    se.setContentType("application/json; charset=UTF-8");
                    httpPost.setEntity(se);

                    // Send the request
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    // Get the status of the HTTP call
                    StatusLine statusLine = httpResponse.getStatusLine();

                    // Only status 200 counts as success. Any other code, including other 2xx
                    // codes, sets uploadFailed.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        // If status is OK run this code
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        httpResponse.getEntity().writeTo(out);
                        out.close();

                        responseMessage = out.toString();
                    } else {
                        // OR else run this code
                        uploadFailed = true;
                        Log.e(CLASS_NAME + ".putRequest" , "Could not PUT data: " + statusLine.getReasonPhrase());
                        HttpEntity httpEntity = httpResponse.getEntity();
                        InputStream content = httpEntity.getContent();
                        // The error body is not read; its stream is closed before the connection
                        // manager is shut down.
                        content.close();
                    }
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            } catch (Exception e) {
                uploadFailed = true;
                Log.e(CLASS_NAME + ".PutRequest", "ERROR: " + e.toString());
            }
            // The result is always null; any failure is logged and recorded in uploadFailed so
            // onPostExecute can tell success from failure.
            return null;
        }
        @Override
        protected void onPostExecute(String data) {
            // Runs on the UI thread once doInBackground has finished, which is why Toasts can be
            // shown here.
            if (uploadFailed) {
                Toast.makeText(c, "Could not upload image", Toast.LENGTH_SHORT).show();
                return;
            }
            // Display a message to the user that the file was submitted
            Toast.makeText(c, "Your file has uploaded!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Has the View-parameter signature of a layout click handler. The chosen image comes back to
     * onActivityResult under PICK_IMAGE.
     */
    public void selectImage(View v) {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    /**
     * Starts PutRequest only when a network is connected; with no connection it returns silently
     * and the user stays on this screen. Any exception, such as the NullPointerException thrown
     * when no image has been loaded yet, is logged and handed to failover.
     */
    public void sendImage(View v) {

        try {
            TextView tvCaption = (TextView) findViewById(R.id.caption);
            String caption = tvCaption.getText().toString();
            caption = Utils.stripChars(caption);

            TextView tvCredit = (TextView) findViewById(R.id.credit);
            String credit = tvCredit.getText().toString();
            credit = Utils.stripChars(credit);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // For a type other than JPEG or PNG, nothing is written and imageBytes is empty. PNG
            // is lossless, so the quality value 70 only affects JPEG output.
            if (imageType.contains("image/jpeg"))
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            else if (imageType.contains("image/png"))
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
            byte[] imageBytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into the output; JSONObject escapes them inside
            // the string value.
            String base64ImgStr = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            // Build the upload url from resources
            String url = getResources().getString(R.string.API_duapp4) + getResources().getString(R.string.API_CandidCampusSubmitPhoto_URI);

            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when there is no active network, so the null check
            // has to come before reading the state.
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                // Add credit of the app to the user feedback field
                credit += " via CampusApp for Android";
                // Execute the POST request using the provided url
                PutRequest request = new PutRequest();
                request.base64ImgStr = base64ImgStr;
                request.caption = caption;
                request.credit = credit;
                // execute returns at once, so the Toast and the switch to CandidCampus happen
                // before the upload ends. The outcome is reported later by onPostExecute.
                request.execute(url);
                // Display a message that the file has begun to upload
                Toast.makeText(getApplicationContext(), "Your file is being uploaded...", Toast.LENGTH_SHORT).show();
                // Return to the Candid Campus main page
                Intent i = new Intent().setClass(c, CandidCampus.class);
                startActivity(i);
            }
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".sendImage", "ERROR: " + e.toString());
            failover("Could not upload image");
        }
    }

    /**
     * True for Uris served by the media documents provider; calling equals on the literal makes a
     * null authority give false rather than throw.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri
                .getAuthority());
    }

    // Scales the picked image, shows it as a preview and activates the submission area
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not examined; a pick is handled only when data carries a Uri.
        if (requestCode == PICK_IMAGE)
            if (data != null && data.getData() != null){
                try {
                    String imagePath = getImagePath(data.getData());
                    ImageView mImgView = (ImageView) findViewById(R.id.scaledPreviewImage);
                    Bitmap scaledImage = scaleBitmap(imagePath);
                    mImgView.setImageBitmap(scaledImage);

                    // scaleBitmap returns null after an IOException or OutOfMemoryError. These
                    // calls then throw a NullPointerException that reaches the catch below, so the
                    // toast appears and the group stays hidden.
                    scaledImage.getHeight();
                    scaledImage.getWidth();

                    // Activate the selectedImageGroup
                    LinearLayout selectedImageGroup = (LinearLayout) findViewById(R.id.selectedImageGroup);
                    selectedImageGroup.setVisibility(LinearLayout.VISIBLE);

                } catch (Exception e) {
                    Log.e(CLASS_NAME + ".onResult", "ERROR: " + e.toString());
                    Toast.makeText(this, "Could not load selected photo", Toast.LENGTH_SHORT).show();
                }
            }

        // The superclass call runs for every request code, after this class's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a picker Uri to a file path with two queries. An empty or null cursor makes the
     * code throw to the caller, and each finally block closes its cursor first.
     */
    public String getImagePath(Uri uri){
        //query image path on disk using the given content: Uri
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String document_id;
        try {
            cursor.moveToFirst();
            document_id = cursor.getString(0);
        } finally {
            cursor.close();
        }
        // Keeps the part after the last colon, e.g. image:42 gives 42. With no colon, lastIndexOf
        // returns -1, so the whole string is kept.
        document_id = document_id.substring(document_id.lastIndexOf(":")+1);

        cursor = getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, android.provider.MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        String path;
        try {
            cursor.moveToFirst();
            // getColumnIndex gives -1 when the DATA column is absent, and getString then throws.
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }

        return path;
    }

    // Used to determine photo orientation if possible
    public int getCameraPhotoOrientation(String imagePath){
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation codes map to degrees. Normal, missing and mirrored
            // orientations leave 0, and a file that cannot be read logs an error and also yields
            // 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".orientation", "ERROR: " + e.toString());
        }
        return rotate;
    }
    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the header to get the
     * MIME type without allocating pixels. The stream is reopened because that pass consumed it,
     * and the second pass decodes the full image. The result is both returned and kept in
     * resizedBitmap for sendImage.
     */
    private Bitmap scaleBitmap(String path) {
        resizedBitmap = null;

        try {
            InputStream is = new FileInputStream(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            // imageType is set even if a later step fails.
            imageType = options.outMimeType;

            // Re-open input stream (old stream closed above)
            InputStream is2 = new FileInputStream(path);

            // Decode the image with no options
            Bitmap mBitmap;
            try {
                // decodeStream returns null for data it cannot decode. The next line then throws a
                // NullPointerException, which the catches here do not cover, so it reaches the
                // caller's catch.
                mBitmap = BitmapFactory.decodeStream(is2, null, new BitmapFactory.Options());
            } finally {
                is2.close();
            }

            // Store the width and height of the bitmap
            int srcWidth = mBitmap.getWidth();
            int srcHeight = mBitmap.getHeight();

            // Check the orientation
            boolean imageIsPortrait = false;
            // imageIsPortrait is true when the image is wider than it is tall; in both branches
            // the shorter side drives the scale and the crop.
            if (srcWidth > srcHeight)
                imageIsPortrait=true;
            else
                imageIsPortrait=false;

            // Define the size to which the image should be resized
            float maxSize = 520;

            // Example: a 4000x3000 image gives 520/3000 ≈ 0.173, so the 3000-pixel square becomes
            // 520x520. A 260x260 image gives 2.0 and is enlarged to 520.
            float aspectRatio = 0;
            // Scale image to square at 520px or less
            if (!imageIsPortrait)
                aspectRatio = maxSize / (float) srcWidth;
            else
                aspectRatio = maxSize / (float) srcHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(aspectRatio, aspectRatio);
            // Rotation is applied after scaling. Because the cropped region is square, turning it
            // by 90 or 270 degrees keeps it 520 on each side.
            int cameraPhotoOrientation = getCameraPhotoOrientation(path);
            matrix.postRotate(cameraPhotoOrientation);

            int x = 0, y = 0;

            if (imageIsPortrait){
                // Centres the crop horizontally: for 4000x3000, x = (4000-3000)/2 = 500, taking
                // columns 500 to 3499.
                x = ((srcWidth - srcHeight) / 2);
                y = 0;
                // The filter flag smooths the pixels while the matrix scales and rotates.
                resizedBitmap = Bitmap.createBitmap(mBitmap, x, y, srcHeight, srcHeight, matrix, true);
            } else {
                x = 0;
                // Centres the crop vertically: for 3000x4000, y = 500. A square image takes this
                // branch with y = 0.
                y = ((srcHeight - srcWidth) / 2);
                resizedBitmap = Bitmap.createBitmap(mBitmap, x, y, srcWidth, srcWidth, matrix, true);
            }

        } catch (IOException e) {
            Log.e(CLASS_NAME + ".scaleBitmap", "ERROR: " + e.toString());
        } catch (OutOfMemoryError e) {
            Log.e(CLASS_NAME + ".scaleBitmap", "ERROR: " + e.toString());
        }
        return resizedBitmap;
    } // End scaleBitmap(String path)
}
