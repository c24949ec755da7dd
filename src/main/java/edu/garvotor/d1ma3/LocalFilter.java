package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Arrays;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Models._LocalFilter;
import edu.garvotor.d1ma3.Models._PlaceCategories;

/**
 * Dialog-style screen for choosing place categories and campus for one location type, passed in as
 * the "activeLocation" extra.
 */
public class LocalFilter extends Activity {

	private Context context = this;

	private String activeLocation;
	public static final String CLASS_NAME = "Local Filters";
	private ObjectCache cache;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Get activity extras
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The activity must be started with extras; without them getExtras() returns null and this
		// throws.
		activeLocation = this.getIntent().getExtras().getString("activeLocation");

		setContentView(R.layout.local_filter);
		getFilter();
	}

	// Save filters
	public void setFilter(View v) {

		LinearLayout categoryLayout = (LinearLayout) findViewById(R.id.local_filter_category_Ll);
		int tagCount = categoryLayout.getChildCount();
		String activeFilters = "";

		for (int ii = 0; ii < tagCount; ii++) {

			// Filter all of the relevant checkboxes
			View child = categoryLayout.getChildAt(ii);

			if (child instanceof CheckBox) {

				CheckBox cb = (CheckBox) child;

				// Get the active filter list
				if (cb.isChecked()) {

					// Checked tags are joined with commas, e.g. "Food,Parks," before the trailing
					// comma is cut.
					activeFilters += child.getTag().toString() + ",";
				}
			}
		}

		// Save filters
		if (activeFilters.length() > 0) {

			// Remove trailing comma
			activeFilters = activeFilters.substring(0, activeFilters.length() - 1);
		}

		// Store filter values locally
		saveFilter(activeFilters);

		// Store filters on caller page
		SharedPreferences settings = getSharedPreferences("d1ma3", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("localDashboard_updatedFilter", activeFilters);

		// Get campus filter
		Spinner spinner = (Spinner) findViewById(R.id.campusSpinner);
		String activeCampus = spinner.getSelectedItem().toString();

		if (!spinner.equals(activeCampus)) {

			// Store campus on caller page
			editor.putString("localDashboard_updatedCampus", activeCampus);
		}

		editor.commit();

		// Return to previous page
		onBackPressed();
	}

	// Populate filters
	private void getFilter() {

		cache = new ObjectCache(context);

		SharedPreferences settings = getSharedPreferences("d1ma3", 0);

		// Initialize campus filter options
		String activeCampus = settings.getString("localDashboard_updatedCampus", "");

		// Set default campus
		if (activeCampus.length() == 0) {

			activeCampus = "University City";
		}

		// Set Spinner options
		Spinner spinner = (Spinner) findViewById(R.id.campusSpinner);

		// Campus names map to spinner positions 0 to 2; any other saved name selects position 3.
		if (activeCampus.equals("University City")) {

			spinner.setSelection(0);

		} else if (activeCampus.equals("Center City")) {

			spinner.setSelection(1);

		} else if (activeCampus.equals("Queen Lane")) {

			spinner.setSelection(2);

		} else {

			spinner.setSelection(3);
		}

		// Get campus places object
		_PlaceCategories cats = cache.getPlaceCategories();
		// Outside the try, so the cached categories and their list must be non-null or onCreate
		// throws.
		Log.i(CLASS_NAME + ".getFilter", TextUtils.join(", ", cats.Categories));

		try {

			// Fetch current selected filters
			_LocalFilter filters = cache.getFilter(activeLocation);

			// Populate filters
			LinearLayout categoryLayout = (LinearLayout) findViewById(R.id.local_filter_category_Ll);

			for (String cat : cats.Categories) {

				final CheckBox c = new CheckBox(getApplicationContext());
				c.setText(cat);
				c.setTag(cat);
				// With no saved filter every category starts checked.
				c.setChecked(true);

				// Update filters
				if (filters != null) {

					// Whole-entry match on the comma-separated saved categories.
					if (Arrays.asList(filters.filters.split(",")).contains(cat)) {

						c.setChecked(true);

					} else {

						c.setChecked(false);
					}
				}

				categoryLayout.addView(c);
			}

		} catch (Exception ex) {

			// Log error
			Log.e(CLASS_NAME + ".getFilter", "ERROR: " + ex.toString());
		}
	}

	// Save filters
	private void saveFilter(String activeFilters) {

		// Initialize filter object
		_LocalFilter filters = new _LocalFilter();
		filters.locationType = activeLocation;
		filters.filters = activeFilters;

		// Write filter to local cache
		cache = new ObjectCache(context);
		cache.storeFilter(filters);
	}
}
