package edu.garvotor.d1ma3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

/**
 * Shows one story, taken either from the dashboard's stored content preview or from the cached
 * athletic feed file.
 */
public class AthleticNewsStory extends D1Activity 
{
	private static final String ACTIVITY_NAME = "Athletic News Story";
	private static final String CLASS_NAME = "AthStory";
	private final String FAILOVER_MSG = "Could not load Athletic News Story";
	
	private String storyUri = "";
	private String referrer = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Get the selected story/feed.
		Bundle extras = getIntent().getExtras();  
		// getInt gives 0 when the extra is absent, so the first story is shown.
		Integer selectedStory = extras.getInt("news_selected_story");
		// Only "dashboard" switches to the content preview. Any other value, including absent,
		// reads the per-feed cache.
		referrer = extras.getString("news_referrer", "");
		
		// Detect screen orientation.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// 7-10" landscape.			
			setContentView(R.layout.news_story_wide);
		}
		else 
		{
			// Phone portrait and landscape as well as tablet portrait.
			setContentView(R.layout.news_story);
		}
		
		Typeface boldTF = Typeface.createFromAsset(getAssets(),"fonts/futura_bold.otf");
	    TextView activityTitle = (TextView) findViewById(R.id.title);
	    activityTitle.setTypeface(boldTF);
		
	    // Retrieve the selected feed from shared prefs
		SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);  
		int selectedFeed = prefs.getInt("athleticNews_selectedFeed", 0);
		_FeedItem[] feedItems;
		
		if (referrer.equals("dashboard"))
		{
			// get the top stories from the stored content preview
			feedItems = getContentPreviewFeedData(selectedFeed);
		}
		else
		{
			// get selected news story data from storage
			_Feed feedData = getFeedData(selectedFeed);
			feedItems = (feedData != null) ? feedData.FeedItems : null;
		}
		
		try		
		{
			// Set up layout; update texts.
			String title = null;
			String summary = null;
			String author = null;	
			String imageUrl = null;
			
			int count = 0;
			int size = feedItems.length;
			// count always equals i. Only the entry at selectedStory fills the views, and the
			// others are skipped.
			for (int i = 0; i < size; i++) 
			{                     
				_FeedItem story = feedItems[i];

				if (count == selectedStory)
				{					
					// Pull the items from the selected story
					title = story.Title;
					summary = story.Summary;
					author = story.Author;					

					// Find link and set global variable to hold it for go to website button.
					storyUri = story.Links[0];
					imageUrl = story.MediaLinks[0];
					String date = Utils.formatDate(story.Published);
	
					// Load the article in the page				
    				TextView txtDate = (TextView) findViewById(R.id.date);
    				TextView txtSummary = (TextView) findViewById(R.id.summary);
    				TextView txtAuthor = (TextView) findViewById(R.id.author);
    				ImageView articleImage = (ImageView) findViewById(R.id.image);
    				Button btnLink = (Button) findViewById(R.id.linkBtn);
    				
    				// Load and place the original image.
    				if (imageUrl.length() > 0)
    				{
    					imageUrl = imageUrl.replace("http:", "https:");
    					imageUrl = imageUrl.replace(" ", "%20");
						Glide.with(this).load(imageUrl).error(R.drawable.app_image).into(articleImage);
    				}
    				else
    				{
    					articleImage.setVisibility(View.GONE);
    				}

    				activityTitle.setText(title);
    				
    				// Title and summary are used without null checks. Only author is allowed to be
    				// null.
    				if (summary.length() > 0)
    				{
	    				txtSummary.setText(Utils.stripHTML(summary));
	    			    Linkify.addLinks(txtSummary, Linkify.ALL);	  
    				}
    				
    				txtDate.setText(date);
    				
    				if (author != null)
    				{
    					txtAuthor.setText("By " + author);
    				}
    				else
    				{
    					txtAuthor.setVisibility(View.GONE);
    				}
    				
    				// only if there is a link do we enable the button
    				if (storyUri.length() > 0)
    					btnLink.setVisibility(View.VISIBLE);
    				
    				btnLink.setText("Read the full story at teamsite.example");
				}

				count++;
			}
		} 
		catch (Exception ex) 
		{
			Log.e(CLASS_NAME + ".onCreate", "ERROR: " + ex.toString());
            failover(FAILOVER_MSG);
		}		
		
		setProgressBarIndeterminateVisibility(false);
	}
	
	public _FeedItem[] getContentPreviewFeedData(int selectedFeed)
	{
		Kryo kryo = new Kryo();
		// No separator is added, so the resource string supplies any leading slash.
		String filename = getFilesDir() + getResources().getString(R.string.contentPreview);
		_ContentPreview previewData = null;		

		try
		{
			// Get the preview object.
			Input input = new Input(new FileInputStream(filename));
			try
			{
				previewData = kryo.readObject(input, _ContentPreview.class);	
			}
			finally
			{
				input.close();
			}
			// Always the top-stories feed of the preview, whatever selectedFeed is. Null is
			// returned on any read failure.
			return previewData.AthleticsTopStoriesNewsFeed.Data.FeedItems;
		}
		catch(Exception ex)
		{
			Log.e(CLASS_NAME + ".getPreview", "ERROR: " + ex.toString());
		}

		return null;
	}
	
	public _Feed getFeedData(int selectedFeed)
	{
		Kryo kryo = new Kryo();
		String filename = getFilesDir() + "/" + "common_athleticNewsfeed_" + selectedFeed + ".bin";
		_Feed coreData = null;

		try
		{
			Input input = new Input(new FileInputStream(filename));
			try
			{
				coreData = kryo.readObject(input, _Feed.class);
			}
			finally
			{
				input.close();
			}
		}
		catch(Exception ex)
		{
			Log.e(CLASS_NAME + ".getFeedData", "ERROR: " + ex.toString());
		}

		return coreData;
	}
	
	/************************************************************
	 * Handler to open a web browser to the story url.          *
	 * @param view view object sent by this control.            *
	 ***********************************************************/
	public void goToStory(View view)
	{
	    // Set in onCreate. It stays "" if no story matched the selected index.
	    Uri uri = Uri.parse(storyUri);
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    startActivity(intent);
	}
	
	@Override
	public void onBackPressed()
	{		
		Intent theIntent = null;
		
		// Back returns to whichever screen opened the story, as given by referrer, and closes
		// the story.
		if (referrer.equals("dashboard"))
		{
			theIntent = new Intent().setClass(this, GuestDashboard.class);
		}		
		else
		{
			theIntent = new Intent().setClass(this, AthleticNewsFeed.class);
		}		
		
		startActivity(theIntent);
		finish();
	}
}
