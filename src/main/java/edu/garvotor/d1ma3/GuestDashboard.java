/*
 * Shows a guest dashboard that fills several news, event, photo, question and sports sections from
 * a cached content preview, and refreshes that preview from a web API when it is missing or
 * expired. onCreate logs an analytics event, sets the layout and calls loadContentPreviewData.
 * That method either draws the cached preview, starts a request, or does both when the cache is
 * expired. GetRequest runs the HTTP GET off the main thread and hands the body to
 * updatePage(String), which deserializes it and redraws every section through
 * updatePage(_ContentPreview). Item and view click handlers disable the tapped view, show the
 * progress spinner and open a detail screen; onResume re-enables the two candid views.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.NewsGridAdapter;
import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.ScoresGridAdapter;
import edu.garvotor.d1ma3.Helpers.UpcomingGamesGridAdapter;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._AthleticEvent;
import edu.garvotor.d1ma3.Models._ContentPreview;
import edu.garvotor.d1ma3.Models._Event;
import edu.garvotor.d1ma3.Models._FeedItem;
import edu.garvotor.d1ma3.Widgets.ExpandableHeightGridView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GuestDashboard extends D1Activity {

    /**
     * Set in onCreate and used only there, to log one select-content event each time the activity
     * is created.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Captured at construction so the anonymous listeners and GetRequest can build intents,
     * ObjectCache instances and Glide requests without qualifying the outer activity.
     */
    private Context context = this;

    /**
     * Used as the prefix of every log tag, so a section failure is logged as
     * "GuestDash.updatePage".
     */
    public static final String CLASS_NAME = "GuestDash";
    public static final String ACTIVITY_NAME = "Inside Drexel";
    public static final String REQUEST_TYPE = "GET";

    /**
     * Passed to failover when the fetched body is empty or when the cached preview has all eight
     * sections null.
     */
    private final String NO_DATA_MSG = "Could not find Inside Drexel data  -- try reloading manually by pressing the refresh icon in the action bar";

    // region Click Handlers
    private AdapterView.OnItemClickListener scoresClickHandler = new AdapterView.OnItemClickListener() {
        // Opens the full scores screen whatever cell was tapped; the position is not passed on.
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The tapped cell stops taking clicks and the spinner shows, so a second tap cannot
            // start the screen twice while it is opening.
            v.setClickable(false);
            setProgressBarIndeterminateVisibility(true);

            Intent intent = new Intent().setClass(context, AthleticScores.class);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener upcomingGamesClickHandler = new AdapterView.OnItemClickListener() {
        // Opens the athletic events list screen for any tapped cell; like the scores handler it
        // ignores the position.
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            v.setClickable(false);
            setProgressBarIndeterminateVisibility(true);

            Intent intent = new Intent().setClass(context, AthleticEvents.class);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener eventsClickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The tapped cell is disabled and the spinner shown before the event lookup, so both
            // happen even when no event is found.
            v.setClickable(false);
            setProgressBarIndeterminateVisibility(true);

            // Re-reads the preview from ObjectCache instead of keeping the one that was drawn, so
            // the position is mapped against whatever the cache holds at tap time.
            _ContentPreview contentPreview = new ObjectCache(context).getContentPreview();

            // CalendarUpcomingEvents.Data is walked here without its own null check; cells were
            // built from its first three events in order, so position equals the list index.
            if (contentPreview != null && contentPreview.CalendarUpcomingEvents != null) {
                // Linear walk to the position, because Data is iterated rather than indexed.
                // Tapping the third cell (position 2) passes i = 0, 1, 2 and takes the third
                // event's EventKey.
                int i = 0;
                String eventKey = "";
                for (_Event e : contentPreview.CalendarUpcomingEvents.Data) {
                    if (i == position) {
                        eventKey = e.EventKey;
                        break;
                    }
                    i++;
                }

                // An empty key means no event matched the position or the event had an empty key;
                // then no screen is started.
                if (eventKey.length() > 0) {
                    Intent intent = new Intent().setClass(context, Event.class);
                    // The Event screen gets the referrer and the selected key as string extras
                    // under these names.
                    intent.putExtra("event_referrer", "dashboard");
                    intent.putExtra("event_selectedEvent", eventKey);
                    startActivity(intent);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener triangleClickHandler = new AdapterView.OnItemClickListener() {
        // Serves the first news grid; it shares the NewsStory screen with the second grid, and the
        // stored feed index tells that screen which feed the position belongs to.
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            v.setClickable(false);
            setProgressBarIndeterminateVisibility(true);

            // Set the selectedFeed preference to 0
            SharedPreferences preferences = getSharedPreferences("d1ma3", MODE_PRIVATE);
            // commit writes synchronously, so the feed index is stored before NewsStory is
            // started.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("news_selectedFeed", 0);
            editor.commit();

            Intent intent = new Intent().setClass(context, NewsStory.class);
            // The position is the story index within the chosen feed; it lines up because the grid
            // shows that feed's first three items in order.
            intent.putExtra("news_selected_story", position);
            intent.putExtra("news_referrer", "dashboard");
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener drexelNowClickHandler = new AdapterView.OnItemClickListener() {
        // Serves the second news grid; it stores feed index 1 and opens the same NewsStory screen
        // as the first grid, with the tapped position as the story index.
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            v.setClickable(false);
            setProgressBarIndeterminateVisibility(true);

            // Set the selectedFeed preference to 1
            SharedPreferences preferences = getSharedPreferences("d1ma3", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("news_selectedFeed", 1);
            editor.commit();

            Intent intent = new Intent().setClass(context, NewsStory.class);
            intent.putExtra("news_selected_story", position);
            intent.putExtra("news_referrer", "dashboard");
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener athleticNewsClickHandler = new AdapterView.OnItemClickListener() {
        // Serves the third news grid; it stores feed index 0 like the first grid but starts
        // AthleticNewsStory, a different screen, with the tapped position as the story index.
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            v.setClickable(false);
            setProgressBarIndeterminateVisibility(true);

            // Set the selectedFeed preference to 0
            SharedPreferences preferences = getSharedPreferences("d1ma3", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("news_selectedFeed", 0);
            editor.commit();

            Intent intent = new Intent().setClass(context, AthleticNewsStory.class);
            intent.putExtra("news_selected_story", position);
            intent.putExtra("news_referrer", "dashboard");
            startActivity(intent);
        }
    };

    // endregion

    // region Options Menu
    private final MenuItem.OnMenuItemClickListener reloadData = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent intent = new Intent().setClass(context, Splash.class);
            intent.putExtra("forceReloadCP", true);
            startActivity(intent);
            return true;
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs the base menu setup first so the refresh item is added after any items the base
        // class adds.
        super.onCreateOptionsMenu(menu);
        //Add the refresh item
        try {
            // Adds an item titled "refresh" with an icon, shown in the action bar when there is
            // room; any failure is logged and the menu is still shown because true is returned.
            menu.add("refresh")
                    .setOnMenuItemClickListener(this.reloadData)
                    .setIcon(R.drawable.ic_action_refresh)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".onCreateMenu", "ERROR: " + e.getMessage());
        }
        return true;
    }

    // endregion

    @SuppressWarnings("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup runs first; mDrawer, used below, is not assigned in this class.
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The bundle names the item with the localized dashboard title and gives "image" as the
        // content type for the select-content event.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.inside_drexel_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        getResources().getDisplayMetrics();

        // The layout must be in place before loadContentPreviewData, because updatePage finds
        // every section's views by id in it.
        mDrawer.setContentView(R.layout.guest_dashboard);

        // Load cached Content Preview data
        loadContentPreviewData();

    }

    /**
     * Fills the dashboard sections from the given content preview; each section fails on its own.
     */
    public void updatePage(_ContentPreview contentPreview) {
        // Each section has its own try, so one bad section is logged and skipped while the others
        // still draw; this outer try only catches failures between those blocks.
        try {
            // Hidden on entry, because this method is the end point of both the cache path and the
            // network path.
            setProgressBarIndeterminateVisibility(false);
            // One typeface is shared by every section label that gets shown; a failure here goes
            // to the outer catch before any section is drawn.
            Typeface light = Typeface.createFromAsset(getAssets(),"fonts/futura_dem.otf");

            // DRAW UPCOMING EVENTS
            TextView upcomingEventsLabel = (TextView) findViewById(R.id.eventsGridLabel);
            // A section's label and grid are only made visible after their data passes the checks
            // and the adapter is set; otherwise they keep the layout's own visibility.
            ExpandableHeightGridView upcomingEventsGrid = (ExpandableHeightGridView) findViewById(R.id.eventsGrid);

            try {
                // The event list must be non-null and non-empty; a null contentPreview throws here
                // and is caught below, as it is in every later section.
                if (contentPreview.CalendarUpcomingEvents != null && contentPreview.CalendarUpcomingEvents.Data != null && contentPreview.CalendarUpcomingEvents.Data.size() > 0) {
                    boolean success = false;
                    ArrayList themes = new ArrayList();
                    ArrayList images = new ArrayList();
                    // Counts events added, so at most three titles and three images go to the
                    // grid.
                    int i = 0;
                    for (_Event event : contentPreview.CalendarUpcomingEvents.Data) {
                        if (i < 3) {
                            // A null Title throws and is caught below, which hides the events
                            // section. An empty title adds an empty caption, so the title and
                            // image arrays stay the same length.
                            if (event.Title.length() > 0) {
                                themes.add(event.Title);
                            } else {
                                themes.add("");
                            }
                            // Missing and empty image URLs both add "", so every title has an
                            // image entry at the same index.
                            if (event.ImageUrl != null) {
                                if (event.ImageUrl.length() > 0) {
                                    //noinspection ConstantConditions
                                    images.add(event.ImageUrl.replace("http:", "https:"));
                                } else {
                                    images.add("");
                                }
                            } else {
                                images.add("");
                            }
                            i++;
                        }
                        // Set on every pass of the loop, including events past the third, so it is
                        // true whenever Data has at least one event.
                        success = true;
                    }

                    if (success) {
                        // The arrays are sized from the lists, so toArray fills and returns these
                        // same arrays, which gives the String[] the adapter expects.
                        String[] themeStrings = new String[themes.size()];
                        String[] imageStrings = new String[images.size()];

                        try {
                            // NewsGridAdapter takes the image array before the title array; the
                            // same order is used for all three news grids.
                            NewsGridAdapter adapter = new NewsGridAdapter(this, (String[]) images.toArray(imageStrings), (String[]) themes.toArray(themeStrings));

                            upcomingEventsLabel.setTypeface(light);
                            upcomingEventsLabel.setVisibility(View.VISIBLE);
                            upcomingEventsGrid.setAdapter(adapter);
                            upcomingEventsGrid.setExpanded(true);

                            // eventsClickHandler maps the tapped position back to Data by index,
                            // which holds because cells were built from the first events in list
                            // order.
                            upcomingEventsGrid.setOnItemClickListener(eventsClickHandler);
                            upcomingEventsGrid.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            Log.e(CLASS_NAME + ".updatePage", "Events NewsGridAdapter initialization error: " + ex.getMessage());
                        }
                    }

                }
            } catch (Exception err) {
                Log.e(CLASS_NAME + ".updatePage", "Couldn't load Events: " + err.getMessage());
            }

            // DRAW CANDID CAMPUS
            TextView candidCampusLabel = (TextView) findViewById(R.id.candidCampusLabel);
            TextView candidCampusText = (TextView) findViewById(R.id.candidCampusText);
            ImageView candidCampusImage = (ImageView) findViewById(R.id.candidCampusImg);

            try {
                // Only the first recent photo is used; an empty Data array throws on Data[0] and
                // is caught below, so the section stays hidden.
                if (contentPreview.CandidCampusRecentPhotos != null) {
                    // With an empty PhotoUri no image is loaded, but the caption, click handler
                    // and visibility are still set below.
                    if (contentPreview.CandidCampusRecentPhotos.Data[0].PhotoUri.length() > 0) {
                        String currentPhotoPath = getResources().getString(R.string.API_CandidCampusCurrentPhoto_URI);
                        String apiUri = getResources().getString(R.string.API_duapp4);
                        String photoRequestUri = apiUri + currentPhotoPath;

                        String apiPhoto = contentPreview.CandidCampusRecentPhotos.Data[0].PhotoUri;
                        // The greedy first group makes the capture start after the last "guid=" in
                        // the URI; for "x/photo?guid=ab12" the capture is "ab12".
                        Pattern pattern = Pattern.compile("^.+guid=(.+)$");
                        Matcher matcher = pattern.matcher(apiPhoto);
                        if (matcher.find()) {
                            String guid = matcher.group(1);
                            // The captured value replaces the {GUID} placeholder in the photo path
                            // appended to the API base, and Glide loads that URL.
                            photoRequestUri = photoRequestUri.replace("{GUID}", guid);
                            // Glide loads asynchronously into the view and shows the app_image
                            // drawable if the load fails.
                            Glide.with(context)
                                    .load(photoRequestUri)
                                    .error(R.drawable.app_image)
                                    .into(candidCampusImage);
                        } else {
                            // When no guid is found, the photo URI from the preview is loaded as
                            // given, with the same error drawable.
                            Glide.with(context)
                                    .load(contentPreview.CandidCampusRecentPhotos.Data[0].PhotoUri)
                                    .error(R.drawable.app_image)
                                    .into(candidCampusImage);
                        }
                    }
                    candidCampusText.setText(contentPreview.CandidCampusRecentPhotos.Data[0].PhotoCaption);
                    candidCampusLabel.setTypeface(light);

                    // Opens the candid campus screen; the image is disabled here and made
                    // clickable again in onResume.
                    candidCampusImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setClickable(false);
                            setProgressBarIndeterminateVisibility(true);

                            Intent intent = new Intent().setClass(context, CandidCampus.class);
                            startActivity(intent);
                        }
                    });

                    candidCampusLabel.setVisibility(View.VISIBLE);
                    candidCampusText.setVisibility(View.VISIBLE);
                    candidCampusImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception err) {
                Log.e(CLASS_NAME + ".updatePage", "Couldn't load Candid Campus: " + err.getMessage());
            }

            // DRAW CANDID QUESTION
            TextView candidQuestionLabel = (TextView) findViewById(R.id.candidQuestionLabel);
            TextView candidQuestion = (TextView) findViewById(R.id.candidQuestion);
            try {
                // Data is checked for null but not for length; an empty array throws on Data[0]
                // and is caught, so the section stays hidden.
                if (contentPreview.CandidQuestionRecentQuestions != null && contentPreview.CandidQuestionRecentQuestions.Data != null) {
                    candidQuestionLabel.setTypeface(light);
                    candidQuestion.setText(contentPreview.CandidQuestionRecentQuestions.Data[0].QuestionText);
                    // The question text itself is the tap target; like the campus image it is
                    // disabled on tap and re-enabled in onResume.
                    candidQuestion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setClickable(false);
                            setProgressBarIndeterminateVisibility(true);

                            Intent intent = new Intent().setClass(context, CandidQuestion.class);
                            startActivity(intent);
                        }
                    });

                    candidQuestionLabel.setVisibility(View.VISIBLE);
                    candidQuestion.setVisibility(View.VISIBLE);
                }
            } catch (Exception err) {
                Log.e(CLASS_NAME + ".updatePage", "Couldn't load Candid Question: " + err.getMessage());
            }

            // Draw Triangle News
            TextView feed1GridLabel = (TextView) findViewById(R.id.feed1GridLabel);
            ExpandableHeightGridView feed1Grid = (ExpandableHeightGridView) findViewById(R.id.feed1Grid);
            try {
                // FeedItems is read without a null check; a null array throws on length, which the
                // catch below logs, and the section stays hidden.
                if (contentPreview.TriangleNewsFeed != null && contentPreview.TriangleNewsFeed.Data != null) {
                    if (contentPreview.TriangleNewsFeed.Data.FeedItems.length > 0) {
                        _FeedItem[] items = contentPreview.TriangleNewsFeed.Data.FeedItems;

                        ArrayList triangleThemes = new ArrayList();
                        ArrayList triangleImages = new ArrayList();
                        int i = 0;

                        for (_FeedItem item : items) {
                            // Only the first three feed items are used, and the loop stops at the
                            // fourth. Each adds one title and one image, "" where it has no media
                            // link.
                            if (i < 3) {
                                // Titles are added as they are, without the empty-title handling
                                // used for events.
                                triangleThemes.add(item.Title);
                                if (item.MediaLinks != null && item.MediaLinks.length > 0) {
                                    // Only the first media link is used, and in this feed it is
                                    // not rewritten from http to https as in the other two feeds.
                                    triangleImages.add(item.MediaLinks[0]);
                                } else {
                                    triangleImages.add("");
                                }
                                i++;
                            } else {
                                break;
                            }
                        }

                        String[] triangleThemeStrings = new String[triangleThemes.size()];
                        String[] triangleImageStrings = new String[triangleImages.size()];
                        try {
                            // Images before titles, matching the events grid; both arrays hold at
                            // most three entries, one per feed item.
                            NewsGridAdapter adapter = new NewsGridAdapter(this, (String[]) triangleImages.toArray(triangleImageStrings), (String[]) triangleThemes.toArray(triangleThemeStrings));

                            feed1GridLabel.setTypeface(light);
                            feed1GridLabel.setVisibility(View.VISIBLE);
                            feed1Grid.setExpanded(true);
                            feed1Grid.setAdapter(adapter);

                            // triangleClickHandler passes the tapped position as the story index,
                            // which matches FeedItems because the first items were taken in order.
                            feed1Grid.setOnItemClickListener(triangleClickHandler);
                            feed1Grid.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            Log.e(CLASS_NAME + ".updatePage", "Triangle NewsGridAdapter initialization error: " + ex.getMessage());
                        }
                    }
                }
            } catch (Exception err) {
                Log.e(CLASS_NAME + ".updatePage", "Couldn't load triangle news: " + err.getMessage());
            }

            // Draw Drexel Now News
            TextView feed2GridLabel = (TextView) findViewById(R.id.feed2GridLabel);
            ExpandableHeightGridView feed2Grid = (ExpandableHeightGridView) findViewById(R.id.feed2Grid);
            try {
                // Same shape as the previous feed: at most three items, one title and one image
                // each, with "" where there is no media link.
                if (contentPreview.DrexelNowNewsFeed != null && contentPreview.DrexelNowNewsFeed.Data != null) {
                    if (contentPreview.DrexelNowNewsFeed.Data.FeedItems.length > 0) {
                        _FeedItem[] items = contentPreview.DrexelNowNewsFeed.Data.FeedItems;

                        ArrayList drexelNowThemes = new ArrayList();
                        ArrayList drexelNowImages = new ArrayList();
                        int i = 0;
                        for (_FeedItem item : items) {
                            if (i < 3) {
                                drexelNowThemes.add(item.Title);
                                if (item.MediaLinks != null && item.MediaLinks.length > 0) {
                                    // Only the first media link is used, rewritten from http to
                                    // https in the same way as the event images.
                                    drexelNowImages.add(item.MediaLinks[0].replace("http:", "https:"));
                                } else {
                                    drexelNowImages.add("");
                                }
                                i++;
                            } else {
                                break;
                            }
                        }

                        String[] drexelNowThemeStrings = new String[drexelNowThemes.size()];
                        String[] drexelNowImageStrings = new String[drexelNowImages.size()];

                        try {
                            NewsGridAdapter adapter = new NewsGridAdapter(this, (String[]) drexelNowImages.toArray(drexelNowImageStrings), (String[]) drexelNowThemes.toArray(drexelNowThemeStrings));

                            feed2GridLabel.setTypeface(light);
                            feed2GridLabel.setVisibility(View.VISIBLE);
                            feed2Grid.setExpanded(true);
                            feed2Grid.setAdapter(adapter);

                            // drexelNowClickHandler stores feed index 1 before opening the story,
                            // which separates this grid from the first one on the shared story
                            // screen.
                            feed2Grid.setOnItemClickListener(drexelNowClickHandler);
                            feed2Grid.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            Log.e(CLASS_NAME + ".updatePage", "Drexel Now NewsGridAdapter initialization error: " + ex.getMessage());
                        }
                    }
                }
            } catch (Exception err) {
                Log.e(CLASS_NAME + ".updatePage", "Couldn't load DrexelNow: " + err.getMessage());
            }

            // Draw Athletic News News
            TextView feed3GridLabel = (TextView) findViewById(R.id.feed3GridLabel);
            ExpandableHeightGridView feed3Grid = (ExpandableHeightGridView) findViewById(R.id.feed3Grid);
            try {
                // Third feed, built the same way as the second: first three items, first media
                // link rewritten to https, "" when there is none.
                if (contentPreview.AthleticsTopStoriesNewsFeed != null && contentPreview.AthleticsTopStoriesNewsFeed.Data != null) {
                    if (contentPreview.AthleticsTopStoriesNewsFeed.Data.FeedItems.length > 0) {
                        _FeedItem[] items = contentPreview.AthleticsTopStoriesNewsFeed.Data.FeedItems;

                        ArrayList athleticNewsThemes = new ArrayList();
                        ArrayList athleticNewsImages = new ArrayList();
                        int i = 0;
                        for (_FeedItem item : items) {
                            if (i < 3) {
                                athleticNewsThemes.add(item.Title);
                                if (item.MediaLinks != null && item.MediaLinks.length > 0) {
                                    // Every "http:" in the first media link becomes "https:"
                                    // before the URL reaches the adapter.
                                    athleticNewsImages.add(item.MediaLinks[0].replace("http:", "https:"));
                                } else {
                                    athleticNewsImages.add("");
                                }
                                i++;
                            } else {
                                break;
                            }
                        }

                        String[] athleticNewsThemeStrings = new String[athleticNewsThemes.size()];
                        String[] athleticNewsImageStrings = new String[athleticNewsImages.size()];

                        try {
                            NewsGridAdapter adapter = new NewsGridAdapter(this, (String[]) athleticNewsImages.toArray(athleticNewsImageStrings), (String[]) athleticNewsThemes.toArray(athleticNewsThemeStrings));

                            feed3GridLabel.setTypeface(light);
                            feed3GridLabel.setVisibility(View.VISIBLE);
                            feed3Grid.setExpanded(true);
                            feed3Grid.setAdapter(adapter);

                            // Tapping a cell here opens AthleticNewsStory with the position as the
                            // story index.
                            feed3Grid.setOnItemClickListener(athleticNewsClickHandler);
                            feed3Grid.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            Log.e(CLASS_NAME + ".updatePage", "Athletic News NewsGridAdapter initialization error: " + ex.getMessage());
                        }
                    }
                }
            } catch (Exception err) {
                Log.e(CLASS_NAME + ".updatePage", "Couldn't load athletic news: " + err.getMessage());
            }

            // DRAW RECENT SCORES

            TextView scoresLabel = (TextView) findViewById(R.id.scoresGridLabel);
            ExpandableHeightGridView scoresGrid = (ExpandableHeightGridView) findViewById(R.id.scoresGrid);

            try {
                // Unlike the feeds, every score in Data is shown; there is no cap of three.
                if (contentPreview.AthleticsRecentScores != null && contentPreview.AthleticsRecentScores.Data != null) {
                    if (contentPreview.AthleticsRecentScores.Data.length > 0) {
                        ArrayList awayTeams = new ArrayList();
                        ArrayList awayScores = new ArrayList();
                        ArrayList homeTeams = new ArrayList();
                        ArrayList homeScores = new ArrayList();
                        ArrayList dates = new ArrayList();
                        ArrayList sports = new ArrayList();
                        ArrayList rankScores = new ArrayList();
                        ArrayList times = new ArrayList();

                        // Eight parallel lists are built, so index i in each describes the same
                        // game; the adapter reads them side by side.
                        for (_AthleticEvent event : contentPreview.AthleticsRecentScores.Data) {
                            awayTeams.add(event.awayTeam);
                            awayScores.add(event.awayScore);
                            homeTeams.add(event.homeTeam);
                            homeScores.add(event.homeScore);
                            dates.add(event.eventDate);
                            sports.add(event.eventSport);
                            rankScores.add(event.rankScore);
                            times.add(event.eventTime);
                        }

                        String[] scoresAwayTeams = new String[awayTeams.size()];
                        String[] scoresAwayScores = new String[awayScores.size()];
                        String[] scoresHomeTeams = new String[homeTeams.size()];
                        String[] scoresHomeScores = new String[homeScores.size()];

                        String[] scoresDates = new String[dates.size()];
                        String[] scoresSports = new String[sports.size()];
                        String[] scoresRankScores = new String[rankScores.size()];
                        String[] scoresTimes = new String[times.size()];

                        // The argument order (away team, away score, home team, home score, date,
                        // sport, rank score, time) must match the ScoresGridAdapter constructor.
                        ScoresGridAdapter adapter = new ScoresGridAdapter(this,
                                (String[]) awayTeams.toArray(scoresAwayTeams),
                                (String[]) awayScores.toArray(scoresAwayScores),
                                (String[]) homeTeams.toArray(scoresHomeTeams),
                                (String[]) homeScores.toArray(scoresHomeScores),
                                (String[]) dates.toArray(scoresDates),
                                (String[]) sports.toArray(scoresSports),
                                (String[]) rankScores.toArray(scoresRankScores),
                                (String[]) times.toArray(scoresTimes)
                        );

                        scoresLabel.setTypeface(light);
                        scoresLabel.setVisibility(View.VISIBLE);
                        scoresGrid.setAdapter(adapter);
                        scoresGrid.setExpanded(true);

                        // Any tapped score cell opens the full scores screen through
                        // scoresClickHandler.
                        scoresGrid.setOnItemClickListener(scoresClickHandler);
                        scoresGrid.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception err) {
                Log.e(CLASS_NAME + ".updatePage", "Couldn't load scores: " + err.getMessage());
            }

            // DRAW UPCOMING GAMES
            TextView upcomingGamesLabel = (TextView) findViewById(R.id.upcomingGamesGridLabel);
            ExpandableHeightGridView upcomingGamesGrid = (ExpandableHeightGridView) findViewById(R.id.upcomingGamesGrid);

            try {
                // Upcoming games use every entry in Data, like scores, with the location in place
                // of the scores and rank.
                if (contentPreview.AthleticsUpcomingGames != null && contentPreview.AthleticsUpcomingGames.Data != null) {
                    if (contentPreview.AthleticsUpcomingGames.Data.length > 0) {
                        ArrayList teamAwayList = new ArrayList();
                        ArrayList teamHomeList = new ArrayList();
                        ArrayList dateList = new ArrayList();
                        ArrayList locationList = new ArrayList();
                        ArrayList sportList = new ArrayList();
                        ArrayList timeList = new ArrayList();

                        // Six parallel lists are filled in step, so one index describes one game
                        // across all of them.
                        for (_AthleticEvent game : contentPreview.AthleticsUpcomingGames.Data) {
                            teamAwayList.add(game.awayTeam);
                            teamHomeList.add(game.homeTeam);
                            dateList.add(game.eventDate);
                            locationList.add(game.eventLocation);
                            sportList.add(game.eventSport);
                            timeList.add(game.eventTime);
                        }

                        String[] away = new String[teamAwayList.size()];
                        String[] home = new String[teamHomeList.size()];
                        String[] dates = new String[dateList.size()];
                        String[] locations = new String[locationList.size()];
                        String[] sports = new String[sportList.size()];
                        String[] times = new String[timeList.size()];


                        // The argument order (away, home, date, location, sport, time) must match
                        // the UpcomingGamesGridAdapter constructor.
                        UpcomingGamesGridAdapter adapter = new UpcomingGamesGridAdapter(this, (String[]) teamAwayList.toArray(away), (String[]) teamHomeList.toArray(home), (String[]) dateList.toArray(dates), (String[]) locationList.toArray(locations), (String[]) sportList.toArray(sports), (String[]) timeList.toArray(times));

                        upcomingGamesLabel.setTypeface(light);
                        upcomingGamesLabel.setVisibility(View.VISIBLE);
                        upcomingGamesGrid.setAdapter(adapter);
                        upcomingGamesGrid.setExpanded(true);

                        upcomingGamesGrid.setOnItemClickListener(upcomingGamesClickHandler);
                        upcomingGamesGrid.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception err) {
                Log.e(CLASS_NAME + ".updatePage", "Couldn't load atheltic events: " + err.getMessage());
            }

            final ScrollView scrollable = (ScrollView) findViewById(R.id.scrollview);
            // Returns the view to the top after the sections are filled; this runs again when a
            // network result redraws the page.
            scrollable.smoothScrollTo(0, 0);

        } catch (Exception ex) {
            // Reached only by failures outside the section blocks, such as the typeface load or a
            // missing scroll view; failover then receives a fixed message.
            Log.e(CLASS_NAME + ".updatePage", "ERROR: " + ex.toString());
            this.failover("Could not load Content Preview data");
        }
    }

    @Override
    public void updatePage(String data) {
        // GetRequest returns "" when the request fails before any line is read; data itself must
        // not be null.
        if (data.equals("")) {
            this.failover(NO_DATA_MSG);
            // Hidden here because on this branch updatePage(_ContentPreview), which normally hides
            // it, is not called.
            setProgressBarIndeterminateVisibility(false);
        } else {
            ObjectCache cache = new ObjectCache(context);
            // The body is parsed by ObjectCache and drawn directly, so every section is redrawn
            // from the new data.
            _ContentPreview contentPreview = cache.deserializeContentPreview(data);

            updatePage(contentPreview);
        }
    }

    public void loadContentPreviewData() {
        try {
            ObjectCache cache = new ObjectCache(context);
            // Cached preview from an earlier run; null means nothing is cached yet.
            _ContentPreview contentPreview = cache.getContentPreview();

            if (contentPreview != null) {
                long lastRefreshed = contentPreview.LastRefreshed;
                // The cache lifetime comes from a string resource; a non-numeric value throws
                // here, the catch below logs it and nothing is drawn.
                int cache_policy = Integer.parseInt(getString(R.string.contentPreview_cache_policy));

                // Only when all eight sections are null is the data treated as missing; then
                // failover runs and no request is started.
                if (contentPreview.AthleticsRecentScores == null && contentPreview.AthleticsTopStoriesNewsFeed == null && contentPreview.AthleticsUpcomingGames == null && contentPreview.CalendarUpcomingEvents == null && contentPreview.CandidCampusRecentPhotos == null && contentPreview.CandidQuestionRecentQuestions == null && contentPreview.DrexelNowNewsFeed == null && contentPreview.TriangleNewsFeed == null) {
                    this.failover(NO_DATA_MSG);
                } else {
                    // When the cache is expired, the request is started first and the stale
                    // preview is drawn at once; the response redraws the page later in
                    // onPostExecute.
                    if (Utils.isCacheExpired(lastRefreshed, cache_policy)) {
                        makeContentPreviewRequest();
                        updatePage(contentPreview);
                    } else {
                        // A fresh cache is drawn without any network request.
                        updatePage(contentPreview);
                    }
                }
            } else {
                // With nothing cached, only the request is started; the page stays undrawn until
                // the response arrives, or for good if the device is offline.
                makeContentPreviewRequest();
            }
        } catch (Exception ex) {
            Log.e(CLASS_NAME + ".loadPreview", "ERROR: " + ex.toString());
        }
    }

    public void makeContentPreviewRequest() {
        try {
            // The request URL is the API base string followed by the content preview path, both
            // taken from resources.
            String contentPreviewPath = getResources().getString(R.string.API_ContentPreview_URI);

            String apiUri = getResources().getString(R.string.API_d1m);
            String requestUri = apiUri + contentPreviewPath;

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // The request runs only when the active network reports CONNECTED; otherwise the
            // spinner is hidden and no message is shown.
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                setProgressBarIndeterminateVisibility(true);
                // A new task is created for each call, because an AsyncTask instance can be
                // executed only once.
                new GetRequest().execute(requestUri);
            } else {
                setProgressBarIndeterminateVisibility(false);
            }
        } catch (Exception ex) {
            Log.e(CLASS_NAME + ".getPreview", "ERROR: " + ex.toString());
        }
    }

    /**
     * Performs the content preview GET on a background thread and returns the body as one string
     * for updatePage(String).
     */
    private class GetRequest extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String ... uris) {
            // Shared across all given URIs, so several URIs would have their bodies concatenated;
            // makeContentPreviewRequest passes one.
            String response = "";

            for (String uri : uris) {
                // A fresh client is made for each URI and its connection manager is shut down in
                // finally, success or failure.
                HttpClient client = new DefaultHttpClient();
                BufferedReader reader = null;
                try {
                    HttpParams params = client.getParams();
                    HttpGet get = new HttpGet(uri);

                    // 100000 ms (100 seconds) is used as the connect timeout, the read timeout and
                    // the wait for a connection from the manager.
                    int timeoutConnection = 100000;
                    HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
                    int timeoutSocket = 100000;
                    HttpConnectionParams.setSoTimeout(params, timeoutSocket);
                    ConnManagerParams.setTimeout(params, timeoutSocket);

                    HttpResponse resp = client.execute(get);
                    // The body is read whatever the HTTP status code is, so an error page would
                    // also reach updatePage.
                    InputStream stream = resp.getEntity().getContent();

                    reader = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    // readLine drops line breaks, so a body of "{", "\"a\":1", "}" on three lines
                    // becomes "{\"a\":1}".
                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                } catch (Exception ex) {
                    // Failures are only logged; response keeps any lines read before the error,
                    // and stays "" when nothing was read.
                    Log.e(CLASS_NAME + ".getPreview", "ERROR: " + ex.toString());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception ignored) {
                        }
                    }
                    // Shutting down releases the client's connections, since each client is used
                    // for one request only.
                    client.getConnectionManager().shutdown();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so updatePage may touch views; an empty result leads to
            // failover there.
            updatePage(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing this activity, so it stays
        // in the task.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // The base class runs its resume step before the views are touched below.
        super.onResume();
        // Both are null once a failover has replaced the layout.
        View candidCampusImg = findViewById(R.id.candidCampusImg);
        View candidQuestion = findViewById(R.id.candidQuestion);
        // Undoes the setClickable(false) done by the campus image and question listeners, so they
        // work again after returning from those screens.
        if (candidCampusImg != null) candidCampusImg.setClickable(true);
        if (candidQuestion != null) candidQuestion.setClickable(true);

    }

    @Override
    public void onPause() {
        // Only the base pause handling runs; this class keeps nothing to save or release here.
        super.onPause();

    }
}
