/*
 * Robolectric tests for the places side of the app: the maps list with its numbered rows and
 * markers, the filter dialog, building, place and merchant pages, merchant and dining menus, the
 * shuttle page, sorting, search, caching and error messages. setUp takes a stub API, a new Host,
 * the fine-location permission and a hook that gives every new activity an enabled GPS provider
 * with a last fix of 39.96, -75.19. Tests open screens from the guest menu through open, act on
 * views or on the map's markers, call host.settle so queued work runs, and read the list's backing
 * maps through column to compare rows, markers and cached state.
 */
package edu.garvotor.d1ma3;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import apistub.ApiServer;
import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Models._Bldgs;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	/** The colours of the red and green marker images, away from the number drawn on them. */
	private static final int RED = 0xFFD32F2F, GREEN = 0xFF2E9D3A;
	private Host host;
	private ApiServer api;

	@Before
	public void setUp() throws Exception {
		// A spinner tells its selection once, after layout, as on a device (not at once as well)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		api = Host.freshApi();
		host = new Host();
		// The user lets the app use the device's location; the device stands at the Recreation Center
		shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Each activity gets its own LocationManager from getSystemService, so the hook enables
		// the provider and sets the fix on each one as Host creates it.
		host.beforeEachActivity(activity -> {
			LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.96);
			fix.setLongitude(-75.19);
			shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		});
	}

	@After
	public void tearDown() {
		// Clears the property set in setUp so later test classes get Robolectric's default spinner
		// behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** From the guest start, the screen of that menu entry. */
	private Activity open(int menuEntry) {
		// Every call starts at Splash again, so each returned screen is a new activity.
		host.start(Splash.class);
		host.followAll().findViewById(menuEntry).performClick();
		return host.follow();
	}

	private static ListView list(Activity activity, int container) {
		// The list is the container's first child; anything else there would fail the cast.
		return (ListView) ((LinearLayout) activity.findViewById(container)).getChildAt(0);
	}

	/** The value under key of each row of the maps list, in order. */
	@SuppressWarnings("unchecked")
	private static List<String> column(Activity maps, String key) {
		// Reads the adapter's items rather than views, so rows that are not laid out still count;
		// each item is a map from column key to string.
		List<String> values = new ArrayList<String>();
		ListView list = list(maps, R.id.locations);
		for (int i = 0; i < list.getCount(); i++)
			values.add(((Map<String, String>) list.getItemAtPosition(i)).get(key));
		return values;
	}

	private void tapRow(ListView list, int position) {
		// The id is the adapter's own item id for that position.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		host.settle();
	}

	/** Taps the view showing that text (or, for action bar icons, titled so), as the user does. */
	private void tap(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Also matching content descriptions lets action bar icons such as "filter" and "search"
		// be found; the first match is clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		host.settle();
	}

	private static GoogleMap map(Activity activity, int id) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMap();
	}

	/** Each marker's guid#number, in drawing order. */
	private static List<String> markers(Activity maps) {
		List<String> values = new ArrayList<String>();
		for (Marker marker : map(maps, R.id.localMap).getMarkers())
			values.add(marker.getSnippet().replaceAll("#[^#]*$", ""));
		return values;
	}

	/** Each row's guid#number, as its marker should read. */
	private static List<String> numberedRows(Activity maps) {
		// Joins each row's guid and count with #, so bldg-main with count 2 gives "bldg-main#2",
		// the form markers leaves after trimming.
		List<String> values = column(maps, "guid"), counts = column(maps, "count");
		for (int i = 0; i < values.size(); i++)
			values.set(i, values.get(i) + "#" + counts.get(i));
		return values;
	}

	private static int colour(Marker marker) {
		return marker.getIcon().getBitmap().getPixel(24, 44);
	}

	private static void assertAt(double latitude, double longitude, LatLng position) {
		// A tolerance of 1e-9 degrees absorbs rounding in the stored coordinates.
		assertEquals(latitude, position.latitude, 1e-9);
		assertEquals(longitude, position.longitude, 1e-9);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks an entry of the action bar's drop-down and follows the screen it opens. */
	private Activity pick(Activity activity, int entry) {
		// Unlike a filter choice, these entries start another screen, which follow returns.
		activity.getActionBar().setSelectedNavigationItem(entry);
		host.settle();
		return host.follow();
	}

	// ---- jobs ----

	@Test
	public void campusBuildingsListsNumberedRowsAndMarkersAndATappedRowTurnsGreenCentresAndOpens() {
		Activity maps = open(R.id.CampusBuildings);

		assertTrue(maps instanceof LocalDashboard);
		// Drop-down index 0 is the buildings list.
		assertEquals(0, maps.getActionBar().getSelectedNavigationIndex());
		// Counts run 1, 2, 3 down the list whatever the order of the names, which is why the names
		// are compared as a set.
		assertEquals(Arrays.asList("1", "2", "3"), column(maps, "count"));
		assertEquals(new HashSet<String>(Arrays.asList("Academic Building", "Main Building", "Recreation Center")), new HashSet<String>(column(maps, "name")));
		// Markers are drawn in row order, so marker i carries row i's guid and number.
		assertEquals(numberedRows(maps), markers(maps));

		int main = column(maps, "name").indexOf("Main Building");
		tapRow(list(maps, R.id.locations), main);
		List<Marker> markers = map(maps, R.id.localMap).getMarkers();
		for (int i = 0; i < markers.size(); i++)
			assertEquals(i == main ? GREEN : RED, colour(markers.get(i)));
		// The camera centres on the Main Building's coordinates.
		assertAt(39.955, -75.1895, map(maps, R.id.localMap).getCameraPosition().target);
		// The tap also started the building page, which is picked up after the map checks.
		Activity building = host.follow();
		assertTrue(building instanceof DrexelLocation);
		assertEquals("bldg-main", building.getIntent().getStringExtra("guid"));
	}

	@Test
	public void filterKeepsTheTickedCategoriesOnListAndMapAndCentresOnTheCampusPicked() {
		Activity maps = open(R.id.OtherPlaces);
		assertEquals(4, column(maps, "name").size());

		LocalFilter filter = openFilter(maps);
		LinearLayout boxes = filter.findViewById(R.id.local_filter_category_Ll);
		List<String> categories = new ArrayList<String>();
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox box = (CheckBox) boxes.getChildAt(i);
			categories.add(box.getText().toString());
			// Every box starts ticked; clicking all but Lounges leaves only Lounges ticked.
			assertTrue(box.isChecked());
			if (!box.getText().toString().equals("Lounges"))
				box.performClick();
		}
		assertEquals(new HashSet<String>(Arrays.asList("Study Spaces", "Lounges", "Parks")), new HashSet<String>(categories));
		((Spinner) filter.findViewById(R.id.campusSpinner)).setSelection(1);
		closeFilter(filter, maps);

		assertEquals(new HashSet<String>(Arrays.asList("Student Lounge", "Group Study Hall")), new HashSet<String>(column(maps, "name")));
		assertEquals(numberedRows(maps), markers(maps));
		// The camera moves to the campus picked in the filter.
		assertAt(39.9570, -75.16371, map(maps, R.id.localMap).getCameraPosition().target);
		// The saved places filter holds the ticked category's name.
		assertEquals("Lounges", new ObjectCache(maps).getFilter("places").filters);

		filter = openFilter(maps);
		boxes = filter.findViewById(R.id.local_filter_category_Ll);
		for (int i = 0; i < boxes.getChildCount(); i++)
			assertEquals(((CheckBox) boxes.getChildAt(i)).getText().equals("Lounges"), ((CheckBox) boxes.getChildAt(i)).isChecked());
		assertEquals("Center City", ((Spinner) filter.findViewById(R.id.campusSpinner)).getSelectedItem());
	}

	/** LocalFilter is a dialog over the maps: they are only paused under it, and resumed when it is saved. */
	private LocalFilter openFilter(Activity maps) {
		tap(maps, "filter");
		// Only pause is called on the maps, not stop, since the filter shows over them; the filter
		// activity is then built from the intent the tap started.
		getInstrumentation().callActivityOnPause(maps);
		return Robolectric.buildActivity(LocalFilter.class, shadowOf(Host.app()).getNextStartedActivity()).setup().get();
	}

	private void closeFilter(LocalFilter filter, Activity maps) {
		tap(filter, "Save");
		assertTrue(filter.isFinishing());
		// Resuming the maps after Save is what makes them apply the new filter before settle.
		getInstrumentation().callActivityOnResume(maps);
		host.settle();
	}

	@Test
	public void buildingAndPlacePagesShowTheirDetailsAndPinnedMap() {
		Activity maps = open(R.id.CampusBuildings);
		tapRow(list(maps, R.id.locations), column(maps, "name").indexOf("Main Building"));
		Activity building = host.follow();

		// A building page is titled BUILDING and a place page PLACE, as checked below.
		assertEquals("BUILDING", building.getActionBar().getTitle());
		assertEquals("Main Building", text(building, R.id.Name));
		assertEquals("Academic, Administrative", text(building, R.id.Categories));
		assertEquals("The university's first building, with the great court.", text(building, R.id.Description).trim());
		assertEquals("3141 Chestnut St", text(building, R.id.Address));
		assertEquals("215-555-0100", text(building, R.id.Phone));
		// The building has an image, while the place below shows none and hides the view.
		assertEquals(View.VISIBLE, building.findViewById(R.id.Image).getVisibility());
		GoogleMap pinned = map(building, R.id.LocalMap);
		// One pin sits on the building, and the camera centres on it.
		assertEquals(1, pinned.getMarkers().size());
		assertAt(39.955, -75.1895, pinned.getMarkers().get(0).getPosition());
		assertAt(39.955, -75.1895, pinned.getCameraPosition().target);

		maps = open(R.id.OtherPlaces);
		tapRow(list(maps, R.id.locations), column(maps, "name").indexOf("Student Lounge"));
		Activity place = host.follow();
		assertEquals("PLACE", place.getActionBar().getTitle());
		// A place page shows name, category, description and the address lines, in that order.
		assertEquals("Student Lounge\nLounges\nCouches, games and a microwave.\nAddress\n3210 Chestnut St\n", Host.screenText(place));
		assertEquals(View.GONE, place.findViewById(R.id.Image).getVisibility());
	}

	@Test
	public void merchantPageShowsDetailsPaymentsAndPinAndItsDropDownOpensTheMenu() {
		Activity merchant = openMerchant("Bean Counter Cafe");

		assertEquals("Bean Counter Cafe", text(merchant, R.id.Merchant));
		assertEquals("Espresso, tea and pastries.", text(merchant, R.id.Description).trim());
		assertEquals("Coffee", text(merchant, R.id.Categories).trim());
		// The full address spans two lines: street, then city, state and code.
		assertEquals("3101 Market St\nPhiladelphia, PA 19104", text(merchant, R.id.FullAddress));
		assertEquals("215-555-0320", text(merchant, R.id.PhoneDial));
		assertEquals("hello@beancounter.example", text(merchant, R.id.Email));
		assertEquals("http://beancounter.example", text(merchant, R.id.Website));
		// Each payment kind shows YES or NO.
		assertEquals("YES", text(merchant, R.id.AcceptsCash));
		assertEquals("NO", text(merchant, R.id.AcceptsDiningDollars));
		assertEquals("NO", text(merchant, R.id.AcceptsMealSwipes));
		assertAt(39.9555, -75.1885, map(merchant, R.id.LocalMap).getMarkers().get(0).getPosition());

		// Drop-down entry 1 opens the merchant's menu with the menu id 5521.
		Activity menu = pick(merchant, 1);
		assertTrue(menu instanceof MerchantMenu);
		assertEquals("5521", menu.getIntent().getStringExtra("menuId"));
	}

	/** The merchant's page, from the Food tab's row. */
	private Activity openMerchant(String name) {
		Activity maps = open(R.id.Food);
		tapRow(list(maps, R.id.locations), column(maps, "name").indexOf(name));
		return host.follow();
	}

	@Test
	public void merchantMenuShowsSectionsItemsAllergensRestrictionsAndPrices() {
		Activity menu = pick(openMerchant("Bean Counter Cafe"), 1);

		// Each item lists its allergens, the ones it lacks and its diet label, then one price line
		// per size; the menu ends with its footnote.
		assertEquals("CAFE MENU\nCoffee\nRoasted in Philadelphia\n"
				+ "Latte\nEspresso with steamed milk Contains Milk. Does not contain Peanuts, Soy. Vegetarian.\n"
				+ "$3.50       Small\n$4.25       Large\n"
				+ "Drip Coffee\n Vegan.\n$2.00       Cup\n"
				+ "Bakery\nBlueberry Muffin\nBaked daily Contains Wheat, Eggs.\n$2.75       Each\n"
				+ "Prices include sales tax.\n", Host.screenText(menu));
		// Entry 0 of the menu's drop-down leads back to the merchant page.
		assertTrue(pick(menu, 0) instanceof Merchant);
	}

	@Test
	public void campusDiningListsTheVenuesAndATapOpensTheVenuesMerchantPage() {
		Activity dining = open(R.id.CampusDining);

		// Each venue shows its name and then its place.
		assertEquals("Handschumacher\nStudent Center, first floor\nUrban Eatery\nMain Hall, lower level\n", Host.screenText(dining));
		tapRow(list(dining, R.id.locations), 1);
		Activity merchant = host.follow();
		assertTrue(merchant instanceof Merchant);
		assertEquals("Urban Eatery", text(merchant, R.id.Merchant));
		// The categories are shown one per line.
		assertEquals("Dining Hall\nFood Court", text(merchant, R.id.Categories).trim());
	}

	@Test
	public void diningMenuShowsTheChosenMealCompleteOrVegetarianAndATapOpensTheItem() {
		Activity menu = diningMenu();

		// menuRows flattens each item into its title and then its description, so two items give
		// four strings.
		assertEquals(Arrays.asList("Veggie Burger", "V, B Grill", "Cheeseburger", "Grill"), menuRows(menu));
		((TextView) menu.findViewById(R.id.radio1)).performClick();
		host.settle();
		assertEquals(Arrays.asList("Veggie Burger", "V, B Grill"), menuRows(menu));
		tapRow((ListView) menu.findViewById(R.id.menu), 0);
		Intent item = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(CampusDiningMenuItem.class.getName(), item.getComponent().getClassName());
		// The tapped item's id goes to the item screen under campusDiningItemId.
		assertEquals("h3", item.getStringExtra("campusDiningItemId"));
	}

	/** Handschumacher's menu at lunch, from the Campus Dining entry through the venue's drop-down. */
	private Activity diningMenu() {
		// The first venue row is Handschumacher, and drop-down entry 1 opens its menu, set here to
		// Lunch.
		Activity dining = open(R.id.CampusDining);
		tapRow(list(dining, R.id.locations), 0);
		Activity menu = pick(host.follow(), 1);
		assertTrue(menu instanceof CampusDiningMenu);
		choose(menu, R.id.mealSelect, "Lunch");
		return menu;
	}

	private void choose(Activity menu, int spinner, String entry) {
		Spinner select = menu.findViewById(spinner);
		// Selects the entry whose text equals the argument; if none matches nothing changes, and
		// if several match the last one wins.
		for (int i = 0; i < select.getCount(); i++) {
			if (select.getItemAtPosition(i).equals(entry))
				select.setSelection(i);
		}
		host.settle();
	}

	private static List<String> menuRows(Activity menu) {
		ListView list = menu.findViewById(R.id.menu);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is a map, and its title and description are read in that order.
			@SuppressWarnings("unchecked")
			Map<String, String> row = (Map<String, String>) list.getItemAtPosition(i);
			values.add(row.get("title"));
			values.add(row.get("description"));
		}
		return values;
	}

	@Test
	public void diningMenuItemShowsNutritionFactsAndBackReturnsToTheMenu() {
		Activity menu = diningMenu();
		tapRow((ListView) menu.findViewById(R.id.menu), 0);
		Activity item = host.follow();

		// The item page shows the nutrition facts for the tapped item, with the daily values given
		// as bare numbers.
		assertEquals("Veggie Burger", text(item, R.id.item));
		assertEquals("Black bean patty on a whole wheat bun", text(item, R.id.description));
		assertEquals("Wheat, Soy", text(item, R.id.allergens));
		assertEquals("1 burger (150 g)", text(item, R.id.serv_size));
		assertEquals("320", text(item, R.id.calories));
		assertEquals("11 g", text(item, R.id.fat));
		assertEquals("17", text(item, R.id.fat_dv));
		assertEquals("540 mg", text(item, R.id.sodium));
		assertEquals("36", text(item, R.id.dfib_dv));
		assertEquals("16 g", text(item, R.id.protein));

		item.onBackPressed();
		Activity back = host.follow();
		assertTrue(back instanceof CampusDiningMenu);
		// Back starts the menu screen again with menu id 16.
		assertEquals("16", back.getIntent().getStringExtra("menuId"));
	}

	@Test
	public void diningMenuItemOpenedWithoutNetworkStillGoesBackToTheMenu() {
		Activity menu = diningMenu();
		// Registered after the menu is open, so only activities created from here on see no active
		// network.
		host.beforeEachActivity(activity -> shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null));
		tapRow((ListView) menu.findViewById(R.id.menu), 0);
		Activity item = host.follow();
		// The item page shows only the failover message, yet back below still returns to menu 16.
		assertEquals(Host.app().getString(R.string.failover_network) + "\n", Host.screenText(item));

		item.onBackPressed();
		Activity back = host.follow();
		assertTrue(back instanceof CampusDiningMenu);
		assertEquals("16", back.getIntent().getStringExtra("menuId"));
	}

	@Test
	public void shuttlePageLinkOpensTheTrackerAndBackGoesToTheMaps() {
		Activity shuttle = open(R.id.Transportation);

		assertTrue(shuttle instanceof Transportation);
		// The button starts a browser view intent for the tracker address.
		shuttle.findViewById(R.id.btnTripShot).performClick();
		Intent browser = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://qrco.de/beGFkB", browser.getDataString());

		shuttle.onBackPressed();
		Activity maps = host.follow();
		assertTrue(maps instanceof LocalDashboard);
		// Back leads to the maps with the three buildings listed.
		assertEquals(3, column(maps, "name").size());
	}

	// ---- rules the lists rest on ----

	@Test
	public void sortsAtoZAndByDistanceFromTheMapCentreShowingMilesFromTheDevice() {
		Activity maps = open(R.id.CampusBuildings);

		// A to Z sort; the button hides itself while that sort is in force.
		maps.findViewById(R.id.sortAlphaBtn).performClick();
		host.settle();
		assertEquals(Arrays.asList("Academic Building", "Main Building", "Recreation Center"), column(maps, "name"));
		// Distances are measured from the device at the Recreation Center, so it reads "Nearby"
		// while the others read in miles.
		assertEquals(Arrays.asList("0.7 mi", "0.3 mi", "Nearby"), column(maps, "displayDistance"));
		assertEquals(View.GONE, maps.findViewById(R.id.sortAlphaBtn).getVisibility());

		// The map was centred on the campus, and distances sort from there
		maps.findViewById(R.id.sortDistanceBtn).performClick();
		host.settle();
		// Sorting by distance starts from the map's centre, not the device, so the Main Building
		// comes first.
		assertEquals(Arrays.asList("Main Building", "Recreation Center", "Academic Building"), column(maps, "name"));
		assertEquals(Arrays.asList("0.3 mi", "Nearby", "0.7 mi"), column(maps, "displayDistance"));
		assertEquals(numberedRows(maps), markers(maps));
		assertEquals(View.VISIBLE, maps.findViewById(R.id.sortAlphaBtn).getVisibility());
	}

	@Test
	public void distancesShowOnADeviceWhoseLanguageWritesADecimalComma() {
		Locale locale = Locale.getDefault();
		// German writes 0,7; the list must still read "0.7 mi", and finally restores the default
		// locale so later tests keep theirs.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity maps = open(R.id.CampusBuildings);
			maps.findViewById(R.id.sortAlphaBtn).performClick();
			host.settle();
			assertEquals(Arrays.asList("0.7 mi", "0.3 mi", "Nearby"), column(maps, "displayDistance"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void searchOnTheKeyboardsSendListsNumberedMatchesOrToastsNone() {
		Activity maps = open(R.id.CampusBuildings);
		// The search icon is found by its content description.
		tap(maps, "search");
		EditText field = maps.findViewById(R.id.searchField);
		// The field has the window's focus, which Robolectric's Activity.getCurrentFocus does not report by itself
		shadowOf(maps).setCurrentFocus(maps.getWindow().getCurrentFocus());
		assertEquals(View.VISIBLE, maps.findViewById(R.id.searchLayout).getVisibility());
		// The hint names the current list.
		assertEquals("Search in BUILDINGS", field.getHint().toString());

		// The trailing space stays in the query, and both building names still match.
		field.setText("building ");
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.settle();
		assertEquals(new HashSet<String>(Arrays.asList("Main Building", "Academic Building")), new HashSet<String>(column(maps, "name")));
		assertEquals(numberedRows(maps), markers(maps));

		field.setText("rc");
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.settle();
		assertEquals(Arrays.asList("Recreation Center"), column(maps, "name"));

		field.setText("pool");
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.settle();
		// A query with no match shows a toast and keeps the last results listed.
		assertEquals("No results for pool in BUILDINGS", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Recreation Center"), column(maps, "name"));

		maps.findViewById(R.id.exitSearchResultsBtn).performClick();
		host.settle();
		// Leaving search restores all three rows and empties the field.
		assertEquals(3, column(maps, "name").size());
		assertEquals("", field.getText().toString());
	}

	@Test
	public void aTappedMarkerTurnsGreenTheLastOneRedAgainAndOpensItsPage() {
		Activity maps = open(R.id.Food);
		GoogleMap map = map(maps, R.id.localMap);
		Marker first = map.getMarkers().get(0), second = map.getMarkers().get(1);

		// The listener is called directly, as a marker tap on the map would.
		map.getOnMarkerClickListener().onMarkerClick(first);
		assertEquals(GREEN, colour(first));
		map.getOnMarkerClickListener().onMarkerClick(second);
		// Tapping a second marker turns the first one back to red.
		assertEquals(RED, colour(first));
		assertEquals(GREEN, colour(second));
		host.settle();
		Intent page = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Merchant.class.getName(), page.getComponent().getClassName());
		// The page opens for the second marker, whose guid is the part of its snippet before the
		// first #.
		assertEquals(second.getSnippet().split("#")[0], page.getStringExtra("guid"));
	}

	@Test
	public void shoppingAndFoodListTheMerchantsOfTheirCategoriesWithOpenOrClosedStatus() {
		Activity maps = open(R.id.Shopping);

		// Shopping opens the list at drop-down index 3.
		assertEquals(3, maps.getActionBar().getSelectedNavigationIndex());
		List<String> names = column(maps, "name");
		assertEquals(new HashSet<String>(Arrays.asList("Campus Store", "Corner Market")), new HashSet<String>(names));
		// The type shown depends on the list: Groceries here and Snacks on the food list below.
		assertEquals("Groceries", column(maps, "type").get(names.indexOf("Corner Market")));

		maps.getActionBar().setSelectedNavigationItem(2);
		host.settle();
		names = column(maps, "name");
		assertEquals(new HashSet<String>(Arrays.asList("Handschumacher Dining Center", "Urban Eatery", "Bean Counter Cafe", "Corner Market")), new HashSet<String>(names));
		assertEquals("Snacks", column(maps, "type").get(names.indexOf("Corner Market")));
		// Each merchant shows OPEN or CLOSED.
		assertEquals("CLOSED", column(maps, "status").get(names.indexOf("Bean Counter Cafe")));
		assertEquals("OPEN", column(maps, "status").get(names.indexOf("Urban Eatery")));
		assertEquals(numberedRows(maps), markers(maps));
	}

	@Test
	public void listsComeFromTheCacheWhileItIsFreshAndAreFetchedAgainOnceItIsOld() throws Exception {
		open(R.id.CampusBuildings);
		// The first open cached the buildings, and removing one from the stub shows whether later
		// opens still use that cache.
		api.store.getAsJsonArray("buildings").remove(0);

		Activity maps = open(R.id.CampusBuildings);
		// All three still show, read from the cache while it is fresh.
		assertEquals(3, column(maps, "name").size());

		_Bldgs cached = new ObjectCache(maps).getBuildings();
		// Setting LastRefreshed to 0 and writing the object back with Kryo makes the cached list
		// count as old for the next open.
		cached.LastRefreshed = 0;
		Output out = new Output(new FileOutputStream(maps.getFilesDir() + maps.getString(R.string.buildings)));
		new Kryo().writeObject(out, cached);
		out.close();
		// The old list is shown at once and the fresh one is cached for the next time
		maps = open(R.id.CampusBuildings);
		assertEquals(3, column(maps, "name").size());
		assertEquals(3, new ObjectCache(maps).getBuildings().Data.length);
		maps = open(R.id.CampusBuildings);
		// The next open shows only the two buildings left in the stub.
		assertEquals(new HashSet<String>(Arrays.asList("Academic Building", "Recreation Center")), new HashSet<String>(column(maps, "name")));
	}

	@Test
	public void studySpacesOpensPlacesFilteredToThemAndOtherPlacesClearsTheFilter() {
		Activity maps = open(R.id.StudySpaces);

		// Study Spaces opens the places list at index 1, filtered to study spaces.
		assertEquals(1, maps.getActionBar().getSelectedNavigationIndex());
		assertEquals(new HashSet<String>(Arrays.asList("Quiet Study Room", "Group Study Hall")), new HashSet<String>(column(maps, "name")));
		assertEquals(numberedRows(maps), markers(maps));

		maps = open(R.id.OtherPlaces);
		assertEquals(4, column(maps, "name").size());
		// Opening Other Places shows all four places and leaves no saved places filter.
		assertNull(new ObjectCache(maps).getFilter("places"));
	}

	@Test
	public void missingMenusAndMealsAndNoNetworkShowTheirMessages() {
		Activity menu = pick(openMerchant("Corner Market"), 1);
		// A merchant without a menu shows its message.
		assertEquals("Could not find Menu data\n", Host.screenText(menu));

		menu = diningMenu();
		// The second day shows other items at lunch, and the vegetarian choice then finds none.
		choose(menu, R.id.daySelect, ((Spinner) menu.findViewById(R.id.daySelect)).getItemAtPosition(1).toString());
		assertEquals(Arrays.asList("Turkey Club", "Deli"), menuRows(menu));
		((TextView) menu.findViewById(R.id.radio1)).performClick();
		host.settle();
		assertTrue(Host.screenText(menu).startsWith("Could not find Handschumacher Dining Center Menu items for Lunch"));

		host.beforeEachActivity(activity -> shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null));
		// With no active network, the buildings screen shows only the failover message.
		assertEquals(Host.app().getString(R.string.failover_network) + "\n", Host.screenText(open(R.id.CampusBuildings)));
	}
}
