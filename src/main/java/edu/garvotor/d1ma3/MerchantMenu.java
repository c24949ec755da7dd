/*
 * Shows one merchant's menu, fetched by the numeric id in the "menuId" intent extra. onCreate sets
 * up action bar list navigation with the menu entry selected, where the details entry goes back to
 * Merchant with the same guid, and then calls makeApiCall. makeApiCall puts the id into the
 * {MERCHANTID} placeholder of the menu URI and starts an AuthGetRequest. updatePage(String) parses
 * the response as a JSON array of _VendorMenu with Gson and builds the views in code inside the
 * "menu" LinearLayout: menu titles, sections with dividers, items with their text and prices, then
 * disclaimers. A short response or any exception ends in a failover message.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._VendorMenu;
import edu.garvotor.d1ma3.Models._VendorMenuItem;
import edu.garvotor.d1ma3.Models._VendorMenuPrice;
import edu.garvotor.d1ma3.Models._VendorMenuSection;

import java.lang.reflect.Type;

public class MerchantMenu extends D1ChildActivity {
	static public final String REQUEST_TYPE = "GET";
	static public final String CLASS_NAME = "Menu";
	private final String FAILOVER_MSG = "Could not load " + CLASS_NAME;
	private final String NO_DATA_MSG = "Could not find " + CLASS_NAME + " data";

	private String _guid;
	/**
	 * Set to 1 in onCreate, so the action bar shows the menu entry as current.
	 */
	private int selectedItem;
	private Context context = this;
	private int mNavCount = 0;
	private int mNavInitializedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		String menuId = extras.getString("menuId");
		_guid = extras.getString("guid");
		selectedItem = 1;

		// Integer.parseInt throws NumberFormatException when "menuId" is missing or not numeric,
		// for example an empty SinglePlatformID.
		Integer id = Integer.parseInt(menuId);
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
					Intent intent;

					switch (itemPosition) {
					case 0:
						// Position 0 restarts Merchant with the same guid so it can find this
						// merchant again; position 1 is the current page.
						intent = new Intent().setClass(context, Merchant.class);
						intent.putExtra("guid", _guid);

						startActivity(intent);
						break;
					case 1:
						// Menu
						break;
					}
				}
				return true;
			}
		});
		// Selects the menu entry; any callback this fires with position 1 falls into the empty
		// case 1.
		actionBar.setSelectedNavigationItem(selectedItem);

		makeApiCall(id);
	}

	@Override
	public void updatePage(String res) {
		setProgressBarIndeterminateVisibility(false);

		try {

			// A response shorter than 3 characters counts as no data; an empty JSON array "[]" has
			// length 2 and shows NO_DATA_MSG.
			if (res.length() >= 3) {
				setContentView(R.layout.vendor_menu);

				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
				LinearLayout linearMenu = (LinearLayout) findViewById(R.id.menu);

				Type type = new TypeToken<_VendorMenu[]>() {
				}.getType();
				// Malformed JSON makes Gson throw, which the catch below turns into FAILOVER_MSG.
				_VendorMenu[] menu = new Gson().fromJson(res, type);

				// Converts 10 dp to pixels, rounding to nearest: at density 2.0, 2.0 × 10 + 0.5 =
				// 20.5, which truncates to 20 px.
				int margin = (int) (getResources().getDisplayMetrics().density * 10.0f + 0.5f);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, margin, 0, 0);

				LinearLayout.LayoutParams breaker = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Section titles and disclaimers get double the top margin of item titles, which
				// separates the blocks visually.
				breaker.setMargins(0, margin * 2, 0, 0);

				LinearLayout.LayoutParams disclaimer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				disclaimer.setMargins(0, margin, 0, margin);

				for (_VendorMenu item : menu) {
					TextView menuTitle = new TextView(this);
					TextView disclaimerView = new TextView(this);
					menuTitle.setText(Utils.stripChars(item.title).toUpperCase());
					menuTitle.setTextSize(18f);
					menuTitle.setTypeface(font);
					menuTitle.setTextColor(Color.parseColor("#686868"));

					linearMenu.addView(menuTitle);

					// Section
					if (item.sections != null) {
						for (_VendorMenuSection section : item.sections) {
							TextView sectionTitle = new TextView(this);
							TextView sectionDescription = new TextView(this);
							sectionTitle.setText(section.title);
							sectionTitle.setLayoutParams(breaker);
							sectionTitle.setTextSize(18f);
							linearMenu.addView(sectionTitle);

							View divider = new View(this);
							divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
							divider.setBackgroundColor(Color.parseColor("#686868"));
							linearMenu.addView(divider);

							if (section.desc != null) {
								sectionDescription.setText(Utils.stripChars(section.desc));
								sectionDescription.setTextColor(Color.parseColor("#686868"));
								linearMenu.addView(sectionDescription);
							}

							// Menu Item
							if (section.items != null) {
								for (_VendorMenuItem menuItem : section.items) {
									TextView todayItemTitle = new TextView(this);
									TextView todayItemDescription = new TextView(this);
									TextView todayItemPrice = new TextView(this);
									todayItemTitle.setText(Utils.stripChars(menuItem.title));
									todayItemTitle.setLayoutParams(params);
									todayItemTitle.setTextSize(16f);
									linearMenu.addView(todayItemTitle);

									// Compile the description from the item
									// text, allergens and restrictions
									String desc = (menuItem.desc != null ? Utils.stripChars(menuItem.desc) : "");

									// Allergens?
									if (menuItem.allergensInDish.length > 0) {
										desc += " Contains ";
										for (String a : menuItem.allergensInDish) {
											desc += a + ", ";
										}
										// Cuts the final ", ": a desc of "Soup" with allergens
										// ["Milk", "Soy"] becomes "Soup Contains Milk, Soy."
										desc = desc.substring(0, desc.length() - 2); // Trim
																						// trailing
																						// comma
										desc += ".";
									}
									if (menuItem.allergensNotInDish.length > 0) {
										desc += " Does not contain ";
										for (String a : menuItem.allergensNotInDish) {
											desc += a + ", ";
										}
										desc = desc.substring(0, desc.length() - 2); // Trim
																						// trailing
																						// comma
										desc += ".";
									}

									// Restrictions?
									if (menuItem.restrictions.length > 0) {
										// Restrictions are appended with no lead-in phrase, for
										// example " Vegan, Halal."
										desc += " ";
										for (String r : menuItem.restrictions) {
											desc += r + ", ";
										}
										desc = desc.substring(0, desc.length() - 2); // Trim
																						// trailing
																						// comma
										desc += ".";
									}

									// If there is no description text and no lists, no description
									// view is added for the item.
									if (desc.length() > 0) {
										todayItemDescription.setText(desc);
										todayItemDescription.setTextColor(Color.parseColor("#686868"));
										linearMenu.addView(todayItemDescription);
									}

									// Price
									if (menuItem.prices != null) {
										int priceIterator = 0;
										String priceStr = "";
										for (_VendorMenuPrice price : menuItem.prices) {
											// Puts each price after the first on a new line.
											priceStr += (priceIterator > 0 ? "\n" : "");
											priceStr += (price.price != null && price.price.length() > 0 ? "$" + price.price : ""); // price
											// Pad the title after the price
											priceStr += (price.title != null && price.price != null ? ""
													+ (price.price.length() == 3 ? "         " + price.title : "")
													+ (price.price.length() == 4 ? "       " + price.title : "")
													+ (price.price.length() == 5 ? "     " + price.title : "")
													+ (price.price.length() == 6 ? "   " + price.title : "")
													: "");
											priceIterator++;
										}

										if (priceStr.length() > 0) {
											todayItemPrice.setText(priceStr);

											// Add to section
											linearMenu.addView(todayItemPrice);
										}
									}
								}
							}
						}
					}

					// Disclaimer
					if (item.disclaimer != null) {
						// Each menu's disclaimer is added after its sections and uses the double
						// top margin.
						disclaimerView.setText(item.disclaimer);
						disclaimerView.setTextSize(12f);
						disclaimerView.setLayoutParams(breaker);
						disclaimerView.setTextColor(Color.parseColor("#686868"));

						linearMenu.addView(disclaimerView);
					}
				}
			} else {
				failover(NO_DATA_MSG);
			}
		} catch (Exception e) {
			Log.e("Menu.updatePage", "ERROR: " + e.toString());
			failover(FAILOVER_MSG);
		}
	}

	/**
	 * Requests the menu of the given merchant from the API when a network
	 * connection is available, otherwise shows the network failover message.
	 */
	protected void makeApiCall(Integer _menuId) {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// Is there a good connection?
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			// URL to call: URL + URI with the merchant id filled in
			String URL = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_DragonCardMerchantMenu_URI);
			// Puts the numeric id into the {MERCHANTID} placeholder of the menu URI.
			String path[] = { URL.replace("{MERCHANTID}", _menuId.toString()) };

			new AuthGetRequest().execute(path);
			setProgressBarIndeterminateVisibility(true);
		} else {
			setProgressBarIndeterminateVisibility(false);
			failover(getResources().getString(R.string.failover_network));
		}
	}
}
