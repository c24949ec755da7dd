/*
 * Shows details for one campus building or place, chosen through "type" and "guid" intent extras
 * and looked up in ObjectCache's cached collections. onCreate fills the name, categories, image,
 * description, phone and address views, hiding any that come out empty, then asks the map fragment
 * for its map. onMapReady uses the latitude and longitude that onCreate found to place a marker
 * and fix the camera. Any exception in onCreate is logged and replaced by the failover message.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Bldg;
import edu.garvotor.d1ma3.Models._Place;

import java.net.URI;
import java.net.URL;

/******************************************************************************
 * DrexelLocation Activity
 * -----------------
 * This is the child task activity that displays information
 * about an selected location on campus (Image, Map, etc.)
 *****************************************************************************/
public class DrexelLocation extends D1ChildActivity implements OnMapReadyCallback
{
	// -- CONSTANTS --
	// ===============
	public static final String CLASS_NAME = "Location";             // Class identifier
	/**
	 * Shown through failover when anything in onCreate throws.
	 */
	private final String FAILOVER_MSG = "Could not load this Northfield Location";

    public static final String ACTIVITY_NAME = "Northfield Location";   //Directory

	// -- VARIABLES --
	// ===============
	private MapFragment map;                        // Map display
    Context context = this;
    /**
     * Stays null when no item matches the guid, which makes onMapReady return without a marker.
     */
    private Double latitude;
     private Double longitude;

    
    // -- METHODS --
    // ============


    @Override
    public void onMapReady(GoogleMap map) {
        // Nothing to show if no location was found
        if (latitude == null || longitude == null)
            return;

        // Use a custom bitmap as the related place marker.
        Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_green);

        // Add a marker using a custom bitmap as the icon.
        map.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                .anchor(0.5f, 1f));

        // Zoom to the marker.
        LatLng latLng = new LatLng(latitude, longitude);
        // The camera jumps straight to zoom 17, then an animation to the same level runs for 1000
        // ms.
        float zoom = 17;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom), 1000, null);

        try
        {
            // Throws SecurityException when location permission is not granted; it is caught so
            // the marker and camera are kept.
            map.setMyLocationEnabled(true);
        }
        catch( SecurityException ex )
        {
            Log.e(CLASS_NAME + ".onCreate", "ERROR: " + ex.toString());
        }

        //Disable the Google Maps UI
        UiSettings uis = map.getUiSettings();
        // With zoom controls, the location button and all gestures turned off, the map is a fixed
        // preview.
        uis.setZoomControlsEnabled(false);
        uis.setMyLocationButtonEnabled(false);
        uis.setAllGesturesEnabled(false);
    }

   
	/**
	 * Initialize the activity and display the selected location
	 * @param savedInstanceState - passed in by Android OS
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the try, because the views and the map fragment are looked
		// up from it.
		setContentView(R.layout.drexel_location);
        
		try
		{
			// Supplies the cached buildings and places that are searched below.
			ObjectCache cache = new ObjectCache(context);

			Bundle extras = getIntent().getExtras();

			//Name text label
			String locationName = "";                      

			//Bldg image
			String image2 = "";                             

			//Categories text label
			String categories = "";                         

			//Description text label
			String description = "";                        

			//Address text label
			String address = "";                            

			//Phone text label
			String phone = "";                              

			Object[] collection = null;
			String guid = "";


            // Missing extras make this throw, which ends in failover.
            guid = extras.getString("guid");

            // Not set yet
            latitude = null;
            longitude = null;


			// The title is the type extra upper-cased. A type of "building" searches the buildings
			// list, and any other value searches places.
			this.getActionBar().setTitle(extras.getString("type").toUpperCase());

            //Load the cached collection the clicked item belongs to
			collection = extras.getString("type").equals("building") ? (Object[]) cache.getBuildings().Data : (Object[]) cache.getPlaces().Data;
		

			// Each item is cast according to the same type test, so a cast cannot mismatch the
			// list it came from.
			if (collection != null)
			{
				// Linear search by GUID; the first match fills every field and breaks, and without
				// a match the fields keep their empty defaults.
				for (Object item : collection)
				{
					//Find the item with the requested guid
					if (extras.getString("type").equals("building"))
					{
						_Bldg building = (_Bldg)item;
						if (building.GUID.equals(guid))
						{
							locationName = building.Name;
							address = building.AddressStreet;
							phone = building.PhoneDial;
							description = building.Description;
							image2 = building.Image;
							latitude = building.Latitude;
							longitude = building.Longitude;

							//Iterate through the categories to grab each label
							if (building.BuildingType.length > 0)
							{
								// Labels are joined with a trailing ", " that is cut off again
								// before display.
								for (String building_type : building.BuildingType)
									categories += building_type + ", ";
							}

							break;
						}
					}
					else
					{
						_Place place = (_Place)item;
						if (place.GUID.equals(guid))
						{
							locationName = place.Name;
							address = place.AddressStreet;
							phone = place.PhoneDial;
							description = place.Description;
							// Places without an image get an empty string, which later hides the
							// image view.
							image2 = (place.Image != null) ? place.Image:"";
							latitude = place.Latitude;
							longitude = place.Longitude;

							//Iterate through the categories to grab each label
							if (place.Categories.length > 0)
							{
								for (String place_type : place.Categories)
									categories += place_type + ", ";
							}

							break;
						}
					}
				}
			}

			ImageView image = (ImageView) this.findViewById(R.id.Image);
			TextView name = (TextView) this.findViewById(R.id.Name);
			TextView cat = (TextView) this.findViewById(R.id.Categories);
			TextView desc = (TextView) this.findViewById(R.id.Description);
			TextView addr = (TextView) this.findViewById(R.id.Address);
			TextView addrLabel = (TextView) this.findViewById(R.id.AddressLabel);
			TextView ph = (TextView) this.findViewById(R.id.Phone);
			TextView phLabel = (TextView) this.findViewById(R.id.PhoneLabel);

			Typeface futuraBold = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
			addrLabel.setTypeface(futuraBold);
			phLabel.setTypeface(futuraBold);

			if (locationName.length() > 0)
				name.setText(locationName);
			else
				name.setVisibility(View.GONE);

			// Drops the final ", ", for example "Dining, Cafe, " becomes "Dining, Cafe"; an empty
			// string means there are no categories and the view is hidden.
			if (categories.length() >= 2)
				cat.setText(categories.substring(0, categories.length() - 2));
			else
				cat.setVisibility(View.GONE);

			if (image2.length() > 0)
            {
               
                URL url = null;
                try {
                        url = new URL(image2);
                        URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                        URL finalUrl = uri.toURL();
                    }
                catch (Exception e) {
                        Log.e(CLASS_NAME + ".onCreate()", e.getMessage());
                    }
                if(image2.length()>0) {
                    // Spaces are encoded as %20 before loading, and Glide shows app_image if the
                    // load fails.
                    String imgUrl = image2.replace(" ", "%20");
                     Glide.with(context).load(imgUrl).error(R.drawable.app_image).into(image);
                }
                else {
                     image.setVisibility(View.GONE);
                 }
            }
			else
            {
				image.setVisibility(View.GONE);
             }
			// Description text has its HTML stripped before display.
			if (description.length() > 0)
				desc.setText(Utils.stripHTML(description));
			else
				desc.setVisibility(View.GONE);

			// The map arrives later through onMapReady; by then latitude and longitude are already
			// set by the search above.
			map = (MapFragment) getFragmentManager().findFragmentById(R.id.LocalMap);
            map.getMapAsync(this);

			// The phone label is hidden together with the phone value, so no label is left without
			// a value.
			if (phone.length() > 0)
				ph.setText(phone);
			else
			{
				ph.setVisibility(View.GONE);
				phLabel.setVisibility(View.GONE);
			}

			// The address is hidden in the same way, together with its label.
			if (address.length() > 0)
				addr.setText(address);
			else
			{
				addr.setVisibility(View.GONE);
				addrLabel.setVisibility(View.GONE);
			}
		}
		catch (Exception ex)
		{
			Log.e(CLASS_NAME + ".onCreate", "ERROR: " + ex.toString());
			this.failover(FAILOVER_MSG);
		}
	}
}
