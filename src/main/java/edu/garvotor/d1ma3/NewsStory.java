/*
 * Shows one news story picked by its index in a cached feed: title, summary with clickable links,
 * author, publisher, date, image and a button that opens the full story. The intent's
 * news_selected_story index and news_referrer extra pick the data. Referrer "dashboard" reads the
 * feed's items from the content-preview cache, and anything else reads the per-feed Kryo cache
 * that NewsFeed writes, with the feed index taken from the news_selectedFeed preference. Any
 * exception while building the page ends in failover with FAILOVER_MSG, and back returns to
 * whichever screen the referrer names.
 */
package edu.garvotor.d1ma3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._ContentPreview;
import edu.garvotor.d1ma3.Models._Feed;
import edu.garvotor.d1ma3.Models._FeedItem;

import java.io.FileInputStream;
import java.util.regex.Pattern;

public class NewsStory extends D1Activity {

    private static final String CLASS_NAME = "News Story";
    private final String FAILOVER_MSG = "Could not load News Story";
    /**
     * Set from the shown story's first link and opened by goToStory; stays empty if no story
     * matches the index.
     */
    private String storyUri = "";

    /**
     * Read from the intent in onCreate; empty when the extra is absent, which selects the
     * full-feed path.
     */
    private String referrer = "";

    private static final Pattern urlPattern = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                    + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                    + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_story);

        try {
            // A launch with no extras throws here and ends in failover; a missing
            // news_selected_story reads as 0, the first story.
            Bundle extras = getIntent().getExtras();
            // get the selected story & referer from the extras
            Integer selectedStory = extras.getInt("news_selected_story");
            referrer = extras.getString("news_referrer", "");
            // Load fonts
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_bold.otf");
            // Get DOM elements
            TextView title = (TextView) findViewById(R.id.title);
            title.setTypeface(font);

            // Load the selected story data from the feed
            SharedPreferences sp = getSharedPreferences("d1ma3", 0);
            // The same preference NewsFeed writes, so the story comes from the feed last chosen
            // there.
            int selectedFeed = sp.getInt("news_selectedFeed", 0);
            _FeedItem[] feedItems;
            // A null item array from either loader makes the loop below throw, which also ends in
            // failover.
            if (referrer.equals("dashboard")) {
                feedItems = getContentPreviewFeedData(selectedFeed); // preview data
            } else {
                _Feed NewsFeed = getFeedData(selectedFeed);
                feedItems = NewsFeed.FeedItems; // full feed data
            }

            // Locate the selected story & display its data
            int index = 0;
            // Walks every item but fills views only for the one at selectedStory; an index past
            // the end leaves all views as the layout defines them.
            for (_FeedItem feedItem : feedItems) {
                if (index == selectedStory) {
                    String titleText = feedItem.Title;
                    String summaryText = feedItem.Summary;
                    String authorName = feedItem.Author;
                    // Links and MediaLinks are read at index 0, so an empty or null array throws
                    // into failover; an empty image string hides the image instead.
                    storyUri = feedItem.Links[0];
                    String imageUrl = feedItem.MediaLinks[0];
                    String publishedDate = Utils.formatDate(feedItem.Published);
                    TextView date = (TextView) findViewById(R.id.date);
                    TextView summary = (TextView) findViewById(R.id.summary);
                    TextView author = (TextView) findViewById(R.id.author);
                    TextView publisher = (TextView) findViewById(R.id.publisher);
                    ImageView image = (ImageView) findViewById(R.id.image);
                    Button readstory = (Button) findViewById(R.id.linkBtn);
                    // load the story image
                    if (imageUrl.length() > 0) {
                        // force https if necessary
                        imageUrl = imageUrl.replace("http:", "https:").replace(" ", "%20");
                        // Glide loads asynchronously and shows the app image if loading fails.
                        Glide.with(this).load(imageUrl).error(R.drawable.app_image).into(image);
                    } else {
                        image.setVisibility(View.GONE);
                    }
                    // set the story data
                    title.setText(titleText);
                    if (summaryText.length() > 0) {
                        // The summary goes through Utils.stripHTML, then Linkify marks web, email,
                        // phone and map text as links; an empty summary leaves the layout's text.
                        summary.setText(Utils.stripHTML(summaryText));
                        Linkify.addLinks(summary, Linkify.ALL);
                    }
                    // set the publisher & date
                    if (selectedFeed == 0) {
                        publisher.setText("The Campus Paper - ");
                    } else {
                        publisher.setText("UniversityNow - ");
                    }
                    date.setText(publishedDate);
                    // see if we have an author string
                    if (authorName != null) {
                        // Only null hides the author line; an empty author still shows "By ".
                        author.setText("By " + authorName);
                    } else {
                        author.setVisibility(View.GONE);
                    }
                    // The button is only ever made visible here, so for an empty link it keeps its
                    // layout visibility.
                    if (storyUri.length() > 0) {
                        readstory.setVisibility(View.VISIBLE);
                    }
                    String label = "Read the full story";
                    // A site suffix is added only when storyUri contains one of two known host
                    // paths, checked in order.
                    if (storyUri.contains("university.example/now")) {
                        label += " at university.example/now";
                    } else if (storyUri.contains("campuspaper.example")) {
                        label += " at campuspaper.example";
                    }
                    readstory.setText(label);
                }
                index++;
            }

        } catch (Exception ex) {
            Log.e("News Story.onCreate", "ERROR: " + ex.toString());
            failover(FAILOVER_MSG);
        }


        // Runs after the catch, so the indicator is cleared on success and failure alike.
        setProgressBarIndeterminateVisibility(false);
    }

    // Get the content preview feed data
    public _FeedItem[] getContentPreviewFeedData(int targetFeed) {
        // Load Feed from Kryo cache
        Kryo k = new Kryo();
        _ContentPreview contentPreview = null;

        // The file name comes from the contentPreview string resource appended directly to the
        // files directory.
        String cachePath = getFilesDir() + getResources().getString(R.string.contentPreview);

        Input input = null;
        try {
            input = new Input(new FileInputStream(cachePath));
            contentPreview = k.readObject(input, _ContentPreview.class);

            // 0 and 1 pick the two preview feeds; any other index, a missing file or a failed read
            // returns null. The finally block still runs after the return inside try, so an opened
            // input is closed on every path.
            if (targetFeed == 0) {
                return contentPreview.TriangleNewsFeed.Data.FeedItems;
            } else if (targetFeed == 1) {
                return contentPreview.DrexelNowNewsFeed.Data.FeedItems;
            }
        } catch (Exception ex) {
            Log.e("News Story.getPreview", "ERROR: " + ex.toString());
        } finally {
            if (input != null) input.close();
        }
        return null;
    }

    public _Feed getFeedData(int targetFeed) {

        // Load Feed from Kryo cache
        Kryo k = new Kryo();
        _Feed NewsFeed = null;

        // Same file scheme as NewsFeed, e.g. index 0 reads common_newsfeed_0.bin; a missing file
        // or failed read is logged and returns null, which onCreate then hits when reading
        // FeedItems.
        String cachePath = getFilesDir() + "/common_newsfeed_" + targetFeed + ".bin";

        Input input = null;
        try {
            input = new Input(new FileInputStream(cachePath));
            NewsFeed = k.readObject(input, _Feed.class);
        } catch (Exception ex) {
            Log.e("News Story.getFeedData", "ERROR: " + ex.toString());
        } finally {
            if (input != null) input.close();
        }
        return NewsFeed;
    }

    /**
     * Opens storyUri with an ACTION_VIEW intent; the View argument fits the signature that layout
     * onClick attributes use.
     */
    public void goToStory(View view) {
        // Go to URL
        Uri uri = Uri.parse(storyUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back relaunches the screen the story was opened from, and closes the story.
        if (referrer.equals("dashboard")) {
            startActivity(new Intent().setClass(this, GuestDashboard.class));
        } else {
            startActivity(new Intent().setClass(this, NewsFeed.class));
        }
        finish();
    }
}
