/*
 * Shows the welcome-week photo feed for the user's stored role in a JavaScript-enabled WebView,
 * and lets the page ask for an image from the device. onCreate sets up an action-bar list spinner
 * whose selections are saved to shared preferences and routed through WWSplash, looks up the
 * orientation through ObjectCache, and loads its PhotoFeedUri. Page scripts reach the activity
 * through the object registered as "Android": choosePhoto starts an image picker, and the result
 * comes back in onActivityResult. onActivityResult pushes both the content URI and a file path
 * from getRealPathFromURI into the page's setFileUri and setFilePath functions. photoFeed is
 * assigned only when a feed URI exists, and onActivityResult uses it.
 */
package edu.garvotor.d1ma3;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import org.json.JSONObject;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Models._WWOrientation;

public class WWPhotos extends D1Activity {
    /**
     * Shown by failover when the orientation has an empty feed URI or when onCreate throws.
     */
    private final String FAILOVER_MSG = "Could not load Welcome Week Photos at this time. Try hitting the refresh button in the upper right corner.";
    public static final String ACTIVITY_NAME = "Welcome Week Photos";
    public static final String CLASS_NAME = "WWPhotos";
    private WebView photoFeed;
    private int selectedItem;
    /**
     * The navigation listener ignores callbacks while mNavInitializedCount is below mNavCount;
     * both start at 0.
     */
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;
    /**
     * Kept so the anonymous listeners can build intents without writing WWPhotos.this.
     */
    private Context context = this;
    /**
     * Request code shared by choosePhoto's startActivityForResult and the check in
     * onActivityResult; the two must match or the picked image is ignored.
     */
    final int SELECT_PHOTO = 1;

    public boolean onCreateOptionsMenu( Menu menu )
    {
        super.onCreateOptionsMenu( menu );
        try {
            menu.add( "refresh" )
                    .setOnMenuItemClickListener( reloadData )
                    .setIcon( R.drawable.ic_action_refresh )
                    .setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
            // Hides the title-bar progress indicator that a navigation selection turns on.
            setProgressBarIndeterminateVisibility( Boolean.FALSE );
        } catch (Exception ex) {
            Log.e( CLASS_NAME + ".onCreateMenu", "ERROR: " + ex.getMessage() );
        }
        return true;
    }

    /**
     * Refresh starts a new instance of this same activity, so the orientation is read again and
     * the feed reloaded; the schedule screen instead refreshes through WWSplash.
     */
    private final MenuItem.OnMenuItemClickListener reloadData = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick( MenuItem item ) {
            Intent i = new Intent().setClass( context, WWPhotos.class );
            startActivity( i );
            return true;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        try {
            //Enable possibility of going backward
            ArrayAdapter<CharSequence> nav = ArrayAdapter.createFromResource( this, R.array.welcome_week_sections, R.layout.sm_txt_spinner );

            // Index 3 of welcome_week_sections is this screen; the listener's last branch treats
            // it as staying here and only hides the progress indicator.
            selectedItem = 3;
            final ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_LIST );
            actionBar.setListNavigationCallbacks( nav, new ActionBar.OnNavigationListener() {
                public boolean onNavigationItemSelected( int position, long id ) {
                    if (mNavInitializedCount < mNavCount)
                    {
                        mNavInitializedCount++;
                    } else {
                        selectedItem = position;
                        // The chosen index is committed synchronously, before any activity starts,
                        // under the same key the schedule screen writes.
                        SharedPreferences preferences = getSharedPreferences( "d1ma3", Context.MODE_PRIVATE );
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt( "ww_nav_spinner_selectedItem", position );
                        editor.commit();

                        // Indexes 0 to 2 all go through WWSplash: 0 with no route extra, 1 with
                        // WWSchedule's class name, 2 with the literal "WWSessions".
                        Intent i = new Intent().setClass( context, WWSplash.class );
                        setProgressBarIndeterminateVisibility( Boolean.TRUE );
                        if (position == 0) {
                            startActivity( i );
                        } else if (position == 1) {
                            i.putExtra( "route", WWSchedule.CLASS_NAME );
                            startActivity( i );
                        } else if (position == 2) {
                            i.putExtra( "route", "WWSessions" );
                            startActivity( i );
                        } else {
                            setProgressBarIndeterminateVisibility( Boolean.FALSE );
                        }
                    }
                    return true;
                }
            } );
            // Preselects this screen's entry so the spinner shows where the user is.
            actionBar.setSelectedNavigationItem( selectedItem );

            setContentView( R.layout.ww_photos );

            // The orientation for the stored role supplies both the title and the feed URL; if it
            // is null, neither the title nor the web view is touched.
            _WWOrientation orientation = getOrientation();
            if (orientation != null) {
                actionBar.setTitle( orientation.Name.toUpperCase() );
                if (!orientation.PhotoFeedUri.isEmpty()) {
                    photoFeed = (WebView) findViewById( R.id.PhotosWebView );
                    // JavaScript must be on for page scripts to call the interface registered
                    // below and for the javascript: URLs sent from onActivityResult to run.
                    photoFeed.getSettings().setJavaScriptEnabled( true );
                    photoFeed.getSettings().setLoadWithOverviewMode( true );
                    photoFeed.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY );
                    photoFeed.setScrollbarFadingEnabled( false );
                    photoFeed.getSettings().setBuiltInZoomControls( true );
                    photoFeed.getSettings().setPluginState( WebSettings.PluginState.ON );
                    photoFeed.getSettings().setAllowFileAccess( true );
                    photoFeed.getSettings().setSupportZoom( true );
                    // Exposes showToast and choosePhoto to page scripts under the global name
                    // Android.
                    photoFeed.addJavascriptInterface( new MyJavascriptInterface( this ), "Android" );

                    photoFeed.loadUrl( orientation.PhotoFeedUri );
                } else {
                    failover(FAILOVER_MSG);
                }
            }
        } catch (Exception ex) {
            Log.e( CLASS_NAME + ".onCreate", "ERROR: " + ex.getMessage() );
            failover(FAILOVER_MSG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for SELECT_PHOTO is handled; a cancelled pick or any other
        // request code does nothing.
        if (requestCode == SELECT_PHOTO) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                // Values are quoted as JS string literals so quotes in names cannot break the script
                photoFeed.loadUrl( "javascript:setFileUri(" + JSONObject.quote( selectedImage.toString() ) + ")" );
                // The path is sent in a second call. String.valueOf turns a null DATA value into
                // the text "null", and an empty string arrives when no row or column was found.
                String refinedPath = getRealPathFromURI(this, selectedImage);
                photoFeed.loadUrl( "javascript:setFilePath(" + JSONObject.quote( String.valueOf( refinedPath ) ) + ")" );
            }
        }
    }

    /**
     * Queries the content resolver for MediaStore's DATA column alone and returns the first row's
     * value. It returns "" when there is no cursor, no row, or no such column. The finally block
     * closes the cursor even when the query or read throws, and that exception still reaches the
     * caller.
     */
    public String getRealPathFromURI(Context context, Uri contentUri)
    {
        Cursor cursor = null;
        String retStr = "";
        try
        {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0)
                {
                    retStr = cursor.getString(column_index);
                }
            }
        }

        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return retStr;
    }


    /**
     * Reads the role saved under ww_role, empty if never set, and asks a new ObjectCache for that
     * role's orientation.
     */
    private _WWOrientation getOrientation()
    {
        SharedPreferences preferences = getSharedPreferences( "d1ma3", Context.MODE_PRIVATE );
        String role = preferences.getString( "ww_role", "" );

        ObjectCache oCache = new ObjectCache( context, user );
        return oCache.getOrientation( role );
    }

    /**
     * super is not called, so Back opens WWSplash instead of finishing this activity.
     */
    @Override
    public void onBackPressed () {
        try {
            Intent i = new Intent().setClass( this, WWSplash.class );
            startActivity( i );
        } catch (Exception ex) {
            Log.e( CLASS_NAME + ".onBackPressed", "ERROR: " + ex.getMessage() );
        }
    }

    class MyJavascriptInterface {

        Context mContext;

        MyJavascriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            // Lets the page show a short native toast with text it supplies.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
        //Shows file chooser and returns a test string to JS
        @JavascriptInterface
        public String choosePhoto() {
            // The picker runs asynchronously: this returns at once, and the chosen image reaches
            // the page later through onActivityResult.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            return "test";
        }
    }
}
