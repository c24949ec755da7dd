/*
 * Shows the detail page for one merchant, chosen by the "guid" intent extra. onCreate uses the
 * cached merchant list when it has data; otherwise makeApiCall starts an AuthGetRequest, and
 * updatePage(String) turns the raw response into _Merchants. updatePage(_Merchants) finds the
 * entry with the matching GUID and fills the layout. It saves SinglePlatformID under "merchantId"
 * in shared preferences, and stores the coordinates before it calls getMapAsync, because
 * onMapReady reads them to place the pin. If the merchant has menus, the action bar list opens
 * MerchantMenu or CampusDiningMenu; missing data or an exception ends in failover.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import edu.garvotor.d1ma3.Models._Merchant;
import edu.garvotor.d1ma3.Models._Merchants;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in updatePage hands the ready map back
 * to onMapReady.
 */
public class Merchant extends D1ChildActivity implements OnMapReadyCallback {
	static public final String REQUEST_TYPE = "GET";
	static public final String CLASS_NAME = "Merchant";
	private final String FAILOVER_MSG = "Could not load " + CLASS_NAME;
	private final String NO_DATA_MSG = "Could not find " + CLASS_NAME + " data";

	private MapFragment map;
	/**
	 * Holds the coordinates of the matched merchant; updatePage assigns them before getMapAsync,
	 * and onMapReady unboxes them, so a null here would throw when the LatLng is built.
	 */
	private Double lat;
	private Double lng;
	/**
	 * Id from the "guid" extra; updatePage compares it with each merchant's GUID, and both menu
	 * intents pass it on so they can return to this merchant.
	 */
	private String _guid;
	/**
	 * Index given to setSelectedNavigationItem; it stays at its default of 0 (the details entry)
	 * until the listener records a new position.
	 */
	private int selectedItem;
	private Context context = this;
	/**
	 * The navigation listener ignores callbacks while mNavInitializedCount is below mNavCount,
	 * counting each one it skips.
	 */
	private int mNavCount = 0;
	private int mNavInitializedCount = 0;

	@SuppressWarnings("deprecation")
	@Override
	public void onMapReady(GoogleMap map) {

		// Place the map marker pin
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.marker_green);
		// Anchor (0.5, 1) puts the bottom centre of the bitmap on the coordinate, so the tip of
		// the pin marks the spot.
		map.addMarker(new MarkerOptions().position(new LatLng(this.lat, this.lng)).icon(BitmapDescriptorFactory.fromBitmap(bitmap))
				.anchor(0.5f, 1f));

		// Center the map on the marker coordinates
		LatLng latLng = new LatLng(this.lat, this.lng);
		float zoomLevel = 17;
		// Jumps straight to the merchant at zoom 17; the animateCamera call then zooms to the same
		// level over 1000 ms.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
		map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 1000, null);

		// Show my location on map
		try {
			// Throws SecurityException when location permission is missing; catching it lets the
			// UI settings below still be applied.
			map.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			Log.e("Merchant.updatePage", "ERROR: " + e.toString());
		}

		// Disable map controls and gestures
		UiSettings mapSettings = map.getUiSettings();
		mapSettings.setZoomControlsEnabled(false);
		mapSettings.setMyLocationButtonEnabled(false);
		// With all gestures and buttons off, the map is a fixed preview centred on the pin.
		mapSettings.setAllGesturesEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ObjectCache cache = new ObjectCache(context);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with a "guid" string; getExtras returns null when
		// an intent has none.
		_guid = extras.getString("guid");

		_Merchants merchants = cache.getMerchants();

		// The cached path returns here, so a network request is made only when the cache has no
		// merchant data.
		if (merchants != null && merchants.Data != null) {
			updatePage(merchants);
			return;
		}

		makeApiCall();
	}

	@Override
	public void updatePage(String res) {
		// Uses the parent's user field with ObjectCache to turn the raw response text into the
		// merchant list.
		_Merchants merchants = new ObjectCache(context, user).deserializeMerchants(res);

		updatePage(merchants);
	}

	public void updatePage(_Merchants merchants) {
		// Hides the indeterminate progress shown by makeApiCall while the request ran.
		setProgressBarIndeterminateVisibility(false);

		// Stays true only when a merchant is found and rendered; the no-data paths set it false so
		// the check after the try shows NO_DATA_MSG.
		Boolean validResponse = true;

		// The layout must be inflated before any findViewById below, or the lookups return null.
		setContentView(R.layout.merchant);

		String Model = Build.MODEL;

		TextView WebsiteLabel, PhoneLabel, AddressLabel, CategoriesLabel;
		TextView PaymentLabel, EmailLabel;
		TextView Merchant, Description, Categories, FullAddress, Phone, Email, Website, cashView, creditView, dragonView, diningView, mealView;

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		try {
			if (merchants != null) {
				for (_Merchant item : merchants.Data) {
					// Only the first merchant with a matching GUID is rendered, because its branch
					// ends with return.
					if (item.GUID.equals(_guid)) {
						Merchant = (TextView) findViewById(R.id.Merchant);
						Description = (TextView) findViewById(R.id.Description);
						Categories = (TextView) findViewById(R.id.Categories);
						FullAddress = (TextView) findViewById(R.id.FullAddress);
						Phone = (TextView) findViewById(R.id.PhoneDial);
						Email = (TextView) findViewById(R.id.Email);
						Website = (TextView) findViewById(R.id.Website);

						EmailLabel = (TextView) findViewById(R.id.EmailLabel);
						WebsiteLabel = (TextView) findViewById(R.id.WebsiteLabel);
						AddressLabel = (TextView) findViewById(R.id.AddressLabel);
						PhoneLabel = (TextView) findViewById(R.id.PhoneLabel);
						CategoriesLabel = (TextView) findViewById(R.id.CategoriesLabel);
						PaymentLabel = (TextView) findViewById(R.id.PaymentLabel);

						cashView = (TextView) findViewById(R.id.AcceptsCash);
						creditView = (TextView) findViewById(R.id.AcceptsCredit);
						dragonView = (TextView) findViewById(R.id.AcceptsDragonDollars);
						diningView = (TextView) findViewById(R.id.AcceptsDiningDollars);
						mealView = (TextView) findViewById(R.id.AcceptsMealSwipes);

						// Set label font
						Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
						AddressLabel.setTypeface(font);
						EmailLabel.setTypeface(font);
						WebsiteLabel.setTypeface(font);
						PhoneLabel.setTypeface(font);
						CategoriesLabel.setTypeface(font);
						PaymentLabel.setTypeface(font);

						final String name = item.Name;
						final String menuId = item.SinglePlatformID;
						String desc = item.Description;
						String zip = item.Zip;
						String street = item.AddressStreet;
						String city = item.City;
						String state = item.State;
						String dial = item.PhoneDial;
						String email = item.Email;
						String website = item.Website;

						// Builds the display text as the street on one line, then "city, state
						// zip" on the next.
						String address = street + "\n" + city + ", " + state + " " + zip;
						String logo = item.Icon;

						// Map data
						this.lat = item.Latitude;
						this.lng = item.Longitude;

						// Preference save
						SharedPreferences d1ma3 = getSharedPreferences("d1ma3", MODE_PRIVATE);
						SharedPreferences.Editor editor;
						editor = d1ma3.edit();

						// Save merchant id for menu lookup in other
						// activities
						editor.putString("merchantId", menuId);
						// commit writes synchronously, so "merchantId" is stored before any menu
						// activity can be started from this page.
						editor.commit();

						Merchant.setText(name);

						// Drop a range suffix from a leading street number,
						// e.g. "100-110 Main St" becomes "100 Main St"
						address = address.replaceAll("^(\\d+)-\\d+ ", "$1 ");

						FullAddress.setText(address);

						if (desc.length() > 0) {
							desc = Utils.stripHTML(desc);
							Description.setText(desc);
						} else {
							Description.setVisibility(View.GONE);
						}

						if (logo.length() > 0) {
							// Spaces are encoded so the icon URL loads; Glide shows app_image if
							// loading fails.
							logo = logo.replace(" ", "%20");

							ImageView iconView = (ImageView) findViewById(R.id.Icon);
							Glide.with(context).load(logo).error(R.drawable.app_image).into(iconView);
						}

						String cats = "";
						if (item.EatCategories.length > 0) {
							for (String c : item.EatCategories) {
								// The check is a substring test on the text built so far, so a
								// category contained in an earlier one is skipped: after "Pizza
								// Shop", "Pizza" is not added.
								if (!cats.contains(c)) {
									cats += c + "\n";
								}
							}
						}
						if (item.ShopCategories.length > 0) {
							for (String c : item.ShopCategories) {
								if (!cats.contains(c)) {
									cats += c + "\n";
								}
							}
						}
						Categories.setText(cats);

						// Initialize the map --> this will call the
						// callback and draw the pin
						this.map = (MapFragment) getFragmentManager().findFragmentById(R.id.LocalMap);
						// Called after lat and lng are set, since the callback can run as soon as
						// the map is ready.
						this.map.getMapAsync(this);

						if (dial.length() > 0) {
							Phone.setText(dial);

							// Device can dial phone numbers, use linkify
							if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
								Linkify.addLinks(Phone, Linkify.PHONE_NUMBERS);
							}
							Phone.setLinkTextColor(Color.parseColor("#2d96cc"));
						} else {
							PhoneLabel.setVisibility(View.GONE);
							Phone.setVisibility(View.GONE);
						}

						if (email.isEmpty() == false || email.length() > 0) {
							Email.setText(email);
							Linkify.addLinks(Email, Linkify.EMAIL_ADDRESSES);
							Email.setLinkTextColor(Color.parseColor("#2d96cc"));
						} else {
							EmailLabel.setVisibility(View.GONE);
							Email.setVisibility(View.GONE);
						}

						if (website.isEmpty() == false || website.length() > 0) {
							Website.setText(website);
							Linkify.addLinks(Website, Linkify.WEB_URLS);
							Website.setLinkTextColor(Color.parseColor("#2d96cc"));
						} else {
							WebsiteLabel.setVisibility(View.GONE);
							Website.setVisibility(View.GONE);
						}

						// Tests the raw street field instead of the composed address, which is
						// never empty because it always contains the newline and comma.
						if (item.AddressStreet.length() > 0) {
							// Kindle devices get no map links
							if (!Model.contains("Kindle") && !Model.contains("KFOTE")) {
								Linkify.addLinks(FullAddress, Linkify.MAP_ADDRESSES);
							}
							FullAddress.setLinkTextColor(Color.parseColor("#2d96cc"));
						} else {
							AddressLabel.setVisibility(View.GONE);
							FullAddress.setVisibility(View.GONE);
						}

						// Mark unaccepted payment types
						if (item.AcceptsCash == 0) {
							cashView.setText("NO");
						}

						if (item.AcceptsCredit == 0) {
							creditView.setText("NO");
						}

						if (item.AcceptsDragonDollars == 0) {
							dragonView.setText("NO");
						}

						if (item.AcceptsDiningDollars == 0) {
							diningView.setText("NO");
						}

						if (item.AcceptsMealSwipes == 0) {
							mealView.setText("NO");
						}

						// Handschumacher and Urban Eatery have static menus
						if ((item.HasMenus == 1)
								&& ((item.Name.contains("Handschumacher")) || (item.Name.equals("Urban Eatery")) || (item.SinglePlatformID
										.length() > 0))) {
							ArrayAdapter<?> mNavigationAdapter = ArrayAdapter.createFromResource(this, R.array.vendor_detail_sections,
									android.R.layout.simple_spinner_dropdown_item);
							ActionBar actionBar = getActionBar();

							actionBar.setDisplayHomeAsUpEnabled(true);
							actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

							actionBar.setListNavigationCallbacks(mNavigationAdapter, new ActionBar.OnNavigationListener() {
								public boolean onNavigationItemSelected(int itemPosition, long itemId) {
									if (mNavInitializedCount < mNavCount) {
										// We need to ignore the bad callback
										// that fires upon initialization.
										mNavInitializedCount++;
									} else {
										selectedItem = itemPosition;
										switch (itemPosition) {
										// Position 0 is this details page, so selecting it does
										// nothing.
										case 0:
											break;
										case 1:
											Intent intent;

											// Other merchants open MerchantMenu with
											// SinglePlatformID as menuId; MerchantMenu parses it
											// with Integer.parseInt, so it must be numeric.
											if (!(name.contains("Handschumacher") || name.contains("Urban Eatery"))) {
												intent = new Intent().setClass(context, MerchantMenu.class);
												intent.putExtra("menuId", menuId);
												intent.putExtra("guid", _guid);
												startActivity(intent);
											} else {
												// Handschumacher (menuId=16)
												intent = new Intent().setClass(context, CampusDiningMenu.class);
												if (name.contains("Handschumacher")) {
													intent.putExtra("menuId", "16");
												}
												// Urban Eatery (menuId=48)
												if (name.contains("Urban Eatery")) {
													intent.putExtra("menuId", "48");
												}
												intent.putExtra("guid", _guid);
												startActivity(intent);
											}
											break;
										}
									}
									return true;
								}
							});
							// Applies the stored position, which is 0 unless the listener has
							// recorded another one.
							actionBar.setSelectedNavigationItem(selectedItem);

						}

						// Leaves before the not-found handling and the failover check below.
						return;
					}
				}

				// Merchant was not found in the array of merchants
				((LinearLayout) findViewById(R.id.Hours)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.Info)).setVisibility(View.GONE);

				validResponse = false;
			} else {
				// No merchant data
				validResponse = false;
			}
		} catch (Exception e) {
			Log.e("Merchant.updatePage", "ERROR: " + e.toString());
			failover(FAILOVER_MSG);
		}

		if (validResponse == false) {
			failover(NO_DATA_MSG);
		}
	}

	/**
	 * Requests the merchant list from the API when a network connection is
	 * available, otherwise shows the network failover message.
	 */
	protected void makeApiCall() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// Is there a good connection?
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			// URL to call: URL + URI
			String URL = getResources().getString(R.string.API_drexel) + getResources().getString(R.string.API_Places_Merchants);
			String[] path = {
					URL,
			};

			new AuthGetRequest().execute(path);
			// The spinner is turned on after the request starts and turned off again by
			// updatePage.
			setProgressBarIndeterminateVisibility(true);
		} else {
			setProgressBarIndeterminateVisibility(false);
			failover(getResources().getString(R.string.failover_network));
		}
	}

}
