/*
 * Builds the Welcome Week session list screen. It reads sessions, tracks, colleges, locations,
 * registrations, full sessions and the orientation from ObjectCache, filters the sessions by the
 * chosen day, track and college, and shows each match as a one-row list that opens WWSession when
 * tapped. The chosen day, track and college are kept in the "d1ma3" shared preferences rather than
 * in fields, so each spinner listener writes its choice there and calls updatePage(), which
 * re-inflates the layout and reads everything again. loadDateSpinner must run before the day
 * filter because it supplies the active day and, through getDaysBetweenDates, sets the static
 * defaultDay. Picking another section in the action bar list, the refresh item and the back key
 * all hand control to WWSplash.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Tag;
import edu.garvotor.d1ma3.Models._Tags;
import edu.garvotor.d1ma3.Models._WWFullSession;
import edu.garvotor.d1ma3.Models._WWFullSessions;
import edu.garvotor.d1ma3.Models._WWLocation;
import edu.garvotor.d1ma3.Models._WWLocations;
import edu.garvotor.d1ma3.Models._WWOrientation;
import edu.garvotor.d1ma3.Models._WWRegistration;
import edu.garvotor.d1ma3.Models._WWRegistrations;
import edu.garvotor.d1ma3.Models._WWSession;
import edu.garvotor.d1ma3.Models._WWSessions;
import edu.garvotor.d1ma3.Models._WWUserCollege;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on D1Activity for the user passed to every ObjectCache and for failover(), which is
 * called whenever the page can't be built.
 */
public class WWSessions extends D1Activity {
	
	public static final String REQUEST_TYPE = "AUTH_WW_GET";
	public static final String ACTIVITY_NAME = "Welcome Week Sessions";
	public static final String CLASS_NAME = "WWSessions";

	/**
	 * Passed to failover() when onCreate or updatePage ends in an exception, or when the sessions
	 * have no Data.
	 */
	private final String FAILOVER_MSG = "Could not load Welcome Week Sessions at this time. Try hitting the refresh button in the upper right corner.";
	/**
	 * Position in the action bar section list. onCreate sets 2, the entry that keeps this screen,
	 * and the navigation callback overwrites it on each counted selection.
	 */
	private int selectedItem;
	/**
	 * Track name that switches the page to College and School Day mode. updatePage matches it
	 * exactly when filtering and forcing the day, but uses contains() when deciding whether to
	 * show the college picker.
	 */
	private static final String collegeDayStr = "College and School Day";
	/**
	 * First entry of the college picker for users who are shown every college, and the stored
	 * value meaning no college has been picked.
	 */
	private static final String defaultCollege = "SELECT YOUR COLLEGE";
	/**
	 * First entry of the track picker and the stored value meaning no track filter. The trailing
	 * space is part of the value, so a stored track equals it only if the space is there too.
	 */
	private static final String defaultTrack = "ALL SESSIONS ";
	/**
	 * Static, so every instance shares it. getDaysBetweenDates overwrites it with the earliest
	 * session day, and loadDateSpinner uses it as the fallback when no day is stored.
	 */
	private static String defaultDay = "";
	/**
	 * Id of the College and School Day track, recorded by loadTrackSpinner while it builds the
	 * track list.
	 */
	private String collegeDayTrackId = "";
	/**
	 * Number of navigation selections to swallow before one counts as a user choice, compared with
	 * mNavInitializedCount in the action bar callback. Both counters start at zero.
	 */
	private int mNavCount = 0;
	private int mNavInitializedCount = 0;
	/**
	 * The activity itself, kept so the anonymous listeners and the ObjectCache calls can use it as
	 * their Context.
	 */
	private Context context = this;
    private FirebaseAnalytics mFirebaseAnalytics;

	//Opens the selected session
	private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			try {

				v.setClickable(false);

				// Get the item that was clicked
				Object o = l.getItemAtPosition(position);

				// Each row's item is the HashMap built in updatePage; its "id" key holds the
				// session id, which is passed on as the sessionId extra.
				@SuppressWarnings("unchecked")
				HashMap<String, String> sessionInfo = (HashMap<String, String>) o;

				Log.d("WWSessions.clickHandler.onItemClick", "Selected result is: " + sessionInfo.get("id"));

				Intent intent = new Intent().setClass(context, WWSession.class);
				intent.putExtra("sessionId", sessionInfo.get("id"));

				startActivity(intent);

			} catch (Exception e) {

				// Any failure, such as a row item that is not that map, is only logged, and the
				// tap opens nothing.
				Log.e("WWSessions.clickHandler", "ERROR: " + e.toString());

			}

		}

	};

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    
	    super.onCreateOptionsMenu(menu);
	    
	    try {

			// The refresh action runs reloadData and is shown in the action bar when there is
			// room.
			menu.add("refresh").setOnMenuItemClickListener(reloadData).setIcon(R.drawable.ic_action_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			
			// The progress indicator starts hidden. The spinner listeners turn it on before a
			// rebuild, and updatePage turns it off at its end.
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		    
	    }
	    
	    catch (Exception e) {
	    	
	    	Log.e("WWSessions.onCreateOpt", "ERROR: " + e.toString());
	    	
	    }
	    
		return true;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs a select_content analytics event naming this screen each time the activity is
        // created.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.welcome_week_schedule_sessions_en));
        params.putString (FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        try {

      	    Integer default_spinner = R.layout.sm_txt_spinner;
			// The section list comes from the welcome_week_sections array resource, shown in the
			// small spinner layout. Its positions drive the callback below.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.welcome_week_sections, default_spinner);
			selectedItem = 2;

			ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

			ActionBar.OnNavigationListener callback = new ActionBar.OnNavigationListener() {

				@Override
				public boolean onNavigationItemSelected(int itemPosition, long itemId) {

					// While selections are still being swallowed, only the counter moves; nothing
					// is saved or started.
					if (mNavInitializedCount < mNavCount) {
						Log.d("WWSessions.onNavigationItemSelected", "Increment mNavInitializedCount instead of switching feed");
						mNavInitializedCount++;
					}
					else {
						selectedItem = itemPosition;

						Log.d("WWSessions.onNavigationItemSelected", "Switch section");
						// The chosen position is stored under ww_nav_spinner_selectedItem before
						// any navigation happens.
						SharedPreferences prefs = getSharedPreferences("d1ma3", 0);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("ww_nav_spinner_selectedItem", itemPosition);
						editor.commit();

						Intent intent = new Intent().setClass(context, WWSplash.class);
						setProgressBarIndeterminateVisibility(Boolean.TRUE);

						// Position 0 opens WWSplash with no route and position 1 sends it on to
						// WWSchedule. Any other position, such as the 2 selected in onCreate, only
						// hides the progress indicator and keeps this screen.
						if (itemPosition == 0) {
							startActivity(intent);
						} else if (itemPosition == 1) {
							//Go to WWSchedule
							intent.putExtra("route", "WWSchedule");
							startActivity(intent);
						} else {
							setProgressBarIndeterminateVisibility(Boolean.FALSE);
						}
					}
					return true;
				}
			};
			actionBar.setListNavigationCallbacks(adapter, callback);

			//Set selected item in the dropdown menu
			actionBar.setSelectedNavigationItem(selectedItem);

			// The title is the upper-cased name of the orientation for the role stored in
			// preferences. A null orientation throws here and is handled by the catch below.
			_WWOrientation wwOrientation = getOrientation();
			actionBar.setTitle(wwOrientation.Name.toUpperCase());
			
			//Get and Update Data
			loadSessions();

	    }
	    
	    catch (Exception e) {
	    	
	    	// Any failure while setting up the action bar or building the first page shows the
	    	// failover message instead.
	    	Log.e("WWSessions.onCreate", "ERROR: " + e.toString());
	    	failover(FAILOVER_MSG);
	    	
	    }
		
	}
	
	@Override
	public void onResume() {

	    super.onResume();
    
		Log.d("WWSessions.onResume", "Resume Sessions display");
	    // onResume also follows onCreate, so a fresh start builds the page twice. On each later
	    // return the list is rebuilt from whatever the cache holds at that moment.
	    loadSessions();
	    
	}

	/**
	 * Used by the spinner listeners after they store a new choice. It reads the sessions from the
	 * cache again and rebuilds the whole page from the stored choices.
	 */
	public void updatePage() {

		Log.d("WWSessions.updatePage", "called with no params");
		updatePage(getSessions());

	}

	/**
	 * Builds the page in this order: the track spinner, the day spinner (which yields the active
	 * day), the college picker, then one single-row ListView for each session that passes the day,
	 * mandatory, track and college filters, or a message when none pass. A null sessions argument
	 * throws on the first check and lands in the catch, which shows the failover message just as
	 * empty Data does.
	 */
	public void updatePage(_WWSessions sessions) {

		Log.d("WWSessions.updatePage", "called with WWSessions");
		try {
			
			if (sessions.Data  == null) {
				
				failover(FAILOVER_MSG);
				
			}
			
			else {

		    	Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/futura_dem.otf");
					
		    	// Re-inflating the layout on every call discards the previous rows and spinners,
		    	// so the listeners set below are attached to fresh views each time.
		    	setContentView(R.layout.ww_sessions);
			
		    	LinearLayout results = (LinearLayout) findViewById(R.id.results);
							    	
		    	// Converts ten density-independent pixels to device pixels, rounded. At density
		    	// 2.0 this is 10 * 2.0 + 0.5 = 20.5, cast to 20.
		    	int pixels = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
							    	
		    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    	layoutParams.setMargins(0, 0, 0, 0);
							    	
		    	LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    	innerParams.setMargins(0, pixels, pixels, 0);
			    
				String activeDay;
				Boolean contentRendered = false;
		    	SharedPreferences prefs = getSharedPreferences("d1ma3", 0);
				
				//Set up sessions list		
		    	String thisTrackId;
				// The current filters come only from preferences: the track defaults to ALL
				// SESSIONS, the college to SELECT YOUR COLLEGE, and the college code to empty.
				String role = prefs.getString("ww_role", "");
			    String allDefault = defaultTrack;
				String savedTrack  = prefs.getString("ww_sessions_active_track", allDefault);
				String collegeDefault = defaultCollege;
		        String savedCollege = prefs.getString("ww_sessions_active_college", collegeDefault);
		        String userCollegeCode = prefs.getString("ww_sessions_active_college_code", "");
		        HashMap<String,String> trackNames = new HashMap<String, String>();
		    	HashMap<String, String> collegeNames = new HashMap<String, String>();

		        _Tags tracks = getTracks();
		        _Tags allColleges = getColleges();
				_WWLocations locations = getLocations();
				_WWRegistrations registrations = getRegistrations();
				_WWOrientation wwOrientation = getOrientation();
		        _WWFullSessions fullSessions = getFullSessions();

				if ( tracks != null && tracks.Data.length > 0) {

					// loadTrackSpinner returns a map from track name to id and back, so this turns
					// the stored track name into its id. For ALL SESSIONS, or a name not in the
					// list, the id is null, which matters only to the per-track filter further
					// down.
					trackNames = loadTrackSpinner(tracks, savedTrack);
					thisTrackId = trackNames.get(savedTrack);

				} else {

					thisTrackId = "";

				}
				
				if ( sessions != null) {

					// Builds the days spinner and returns the stored day, or defaultDay when none
					// is stored. Sessions are shown only when their start formats to this exact
					// string.
					activeDay = loadDateSpinner(sessions);

				}

				else {

					activeDay = "";

				}
								
				String selectedCollegeId = "";
				String selectedCollegeCode = "";
				// The college picker is set up only when colleges exist. Otherwise
				// selectedCollegeId and selectedCollegeCode stay empty, and a null colleges object
				// skips this whole block.
				if (allColleges != null && allColleges.Data.length > 0) {

					//Store the college code of the user's college when one is found
					_WWUserCollege wwUserCollege = getUserCollege();
					if (wwUserCollege != null) {

						if (wwUserCollege.CollegeCode != null) {
							// A college code found for the user replaces the stored one and is
							// written back, so the track listener and later calls see it even when
							// the cache returns no user college.
							userCollegeCode = wwUserCollege.CollegeCode;
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("ww_sessions_active_college_code", userCollegeCode);
							editor.commit();
						}

					} else {

						Log.d("WWSessions.onCreate", "No College Code found for " + role + " user");

					}

					Spinner dropdown = (Spinner)findViewById(R.id.colleges_spinner);		

					List<String> list = new ArrayList<String>();

					//If UGRAD user who is associated with a college, pre-select the college
					if (!userCollegeCode.isEmpty() && role.toLowerCase().contains("ug")) {

						// An undergraduate with a college code sees only their own college. The
						// list gets the name of each college whose code matches, ignoring case
						// (stored "eng" matches Code "ENG"), and both selected values take that
						// college's Id, so selectedCollegeCode holds an Id too.
						for (_Tag college : allColleges.Data) {

							if (college.Code != null) {

								if (college.Code.toLowerCase().equals(userCollegeCode.toLowerCase())) {

									selectedCollegeCode = college.Id;
									selectedCollegeId = college.Id;
									savedCollege = college.Name;
									list.add(college.Name);
									selectedCollegeCode = college.Id;

								}

							}

						}

					} else {

						// Everyone else gets every college name, sorted, after the default entry.
						// collegeNames maps names to ids and ids to names, so the stored college
						// name gives selectedCollegeId, which is null when the default is stored.
						for (_Tag college : allColleges.Data) {

							list.add(college.Name);
							//Into the hash map we go!
							collegeNames.put(college.Name, college.Id);
							collegeNames.put(college.Id, college.Name);

						}

						Collections.sort(list); 
						list.add(0, defaultCollege);
						selectedCollegeId = collegeNames.get(savedCollege);

					}

					ArrayAdapter<String> cA = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
					cA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// Index 0 is the default entry, or for an undergraduate with a code, their
					// only college. Any other stored college is looked up by name in the adapter.
					int college_idx = 0;
					if (savedCollege.equals(collegeDefault) == false) {
						college_idx = cA.getPosition(savedCollege);	 
					}
					dropdown.setAdapter(cA);
					dropdown.setSelection(college_idx);

					// Only roles containing "gr" can change college. A choice that differs from
					// the stored one is saved, and the page is rebuilt with it.
					if ( role.toLowerCase().contains("gr")) {

						dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

									SharedPreferences prefs = getSharedPreferences("d1ma3", 0);
									String currentCollege = prefs.getString("ww_sessions_active_college", collegeDefault);

									String thisCollege = parentView.getItemAtPosition(position).toString();

									if (thisCollege.equals(currentCollege) == false) {

										setProgressBarIndeterminateVisibility(Boolean.TRUE);

										SharedPreferences.Editor editor = prefs.edit();
										editor.putString("ww_sessions_active_college", thisCollege);
										editor.commit();

										Log.d("WWSessions.onSelected", "calling updatePage");
										updatePage(); //Actually changes colleges

									}

								}

								@Override
								public void onNothingSelected(AdapterView<?> parentView) {
								}

						});

					}

		        	//Show college picker only if track is set to College and School Day and user is grad, or ugrad with a college code
		        	if (    (savedTrack.contains(collegeDayStr) && role.toLowerCase().contains("gr")) ||
                            (savedTrack.contains(collegeDayStr) && role.toLowerCase().contains("ug") && !userCollegeCode.isEmpty())  ) {

                        // In every other case the picker keeps the visibility given by the layout.
                        dropdown.setVisibility(Spinner.VISIBLE);

		        	}

		        }

				//College Filter start
		        //Loop through all sessions to render
		        Boolean sessionInTrack;
				int retrievedTracksCount;

		        // In College and School Day mode the day is not the user's choice. It is forced to
		        // the orientation's college day, and the days spinner is moved to that day.
		        if (savedTrack.equals(collegeDayStr)) {

		        	//Set days dropdown and get active day
		        	Spinner dropdown = (Spinner)findViewById(R.id.days_spinner);	
		        	//Set active day to the college day date
		        	activeDay = Utils.formatIsoDate(wwOrientation.CollegeDayDate);
		        	// getSelectedIndex falls back to 0, the earliest day, when the college day is
		        	// not in the list.
		        	dropdown.setSelection(getSelectedIndex(dropdown, activeDay));

					//Need to store this stated since not relying on the dropdown
					SharedPreferences.Editor editor = prefs.edit();
					// The day listener compares the selected day with the stored one. When the
					// college day is in the list, storing it here means the listener sees no
					// change and does not rebuild the page again.
					editor.putString("ww_sessions_active_day", activeDay);
					editor.commit();

			        
		        }
		        
		        for (_WWSession session : sessions.Data) {

		        	String tmpSessionDate;
		        	sessionInTrack = false; //Reset for each session
		        	retrievedTracksCount = 0; //Reset track count state for each retrieved filtered session
		        	
		        	// A missing start date formats as empty, so such a session matches only an
		        	// empty active day.
		        	if (session.StartDate == null) {
		        		
		        		tmpSessionDate = "";
		        		
	        		}
	        		
	        		else {

	        			tmpSessionDate = Utils.formatIsoDate(session.StartDate);
		        		
	        		}
		        	
		        	//Filter based on dropdown date
		        	if (tmpSessionDate.equals(activeDay)) {
		    			        		
		        		// Mandatory sessions tied to no college are never listed.
		        		// getDaysBetweenDates applies the same rule when building the day range.
		        		if ( (session.IsMandatory != null) && (session.IsMandatory == true) && (session.CollegeId == null) ) {
		        			
		        			continue;      
		        			
		        		}
		        		    		
		    			if (savedTrack.equals(collegeDayStr)) {
		    				
		    				// A session is dropped when the user is an undergraduate and it is not
		    				// their college's, or when a college is picked and it is not that one.
		    				// A session with no CollegeId fails both id comparisons. With no
		    				// college picked, a user who is not an undergraduate sees every
		    				// session of that day.
		    				if ((role.toLowerCase().contains("ug") && !selectedCollegeCode.equals(session.CollegeId)) || (!savedCollege.equals(collegeDefault) && !selectedCollegeId.equals(session.CollegeId))) {
		    					
		    					continue;
		    					
		    				}
		    				
		    			}
		    			
		    			//If ALL SESSIONS selected and user is ugrad, then only show orientation sessions (ie specific college and general items (ie CSS))
		    			else if (savedTrack.equals(allDefault)) {
		    				
		    				// Under ALL SESSIONS an undergraduate still sees sessions with no
		    				// college, but not those of another college.
		    				if (role.toLowerCase().contains("ug") && session.CollegeId != null && !selectedCollegeCode.equals(session.CollegeId)) {

		    					continue;
		    					
		    				}
		    				
		    			}

		    			//Filter by selected track
		    			else {

	    					// With a specific track chosen, a session with no track ids is
	    					// skipped. Otherwise it is kept only if one of its ids equals the
	    					// chosen track's id.
	    					if ( session.TrackIds.length > 0 ) {

		    					for (String sessionTrackId : session.TrackIds) {
		    						
		    						if (sessionTrackId.equals(thisTrackId)) {

			    						sessionInTrack = true;
		    							break;
		    							
		    						}
		    						
		    					}

								// A session that has tracks but not the chosen one leaves the
								// count at 1, which keeps it out of the rendering below. For
								// example, with chosen id t5, track ids [t2, t5] render and [t2]
								// do not.
								if (!sessionInTrack) {

									//Increment state and Continue to get next saved/loaded session
		    						retrievedTracksCount++;

								}

	    					}

	    					else {

		    					continue;
		    					
		    				}		    					
		    						    					
		    			}

	    				// Only sessions that passed every filter get here. Each gets its own
	    				// ListView holding a single row, added under the results layout.
	    				if (retrievedTracksCount == 0) {

	    			    	ListView workingList = new ListView(this);
					    
	    			    	HashMap<String, String> resultsMap = null;

						    //Prep data for list view
					    	ArrayList<HashMap<String, String>> sessionsList = new ArrayList<HashMap<String, String>>();
					    	
					    	//Get track names
					    	String timeArr = Utils.formatIsoTime(session.StartDate).trim() + " - " + Utils.formatIsoTime(session.EndDate).trim();

	    					String trackNamesArr = "";
	    					// Every session with no track ids stops here, so even under ALL
	    					// SESSIONS or College and School Day such sessions are not listed.
	    					if ( session.TrackIds.length > 0 ) {
		    					for (String sessionTrackId : session.TrackIds) {    							

		    						String sessionTrackName = trackNames.get(sessionTrackId);
		    						trackNamesArr += sessionTrackName + ", ";
		    						
		    					}
					    	
		    					trackNamesArr.substring(0, trackNamesArr.length() - 2);
	    					}

	    					else {

	    						//Sessions without tracks are not shown
	    						continue;

	    					}
					    	
	    					Boolean userAlreadyWaitlistedForSession = false;
	    					Boolean userAlreadyRegisteredForSession = false;
							Boolean fullSessionBool = false;
							// Status comes from the user's registrations for this session, matched
							// against the status text in string resources. A later matching
							// registration can set the other flag as well; the display below
							// prefers registered over waitlisted.
							if (registrations != null && registrations.Data.length > 0) {

								for (_WWRegistration registration : registrations.Data) {

									if ( registration.SessionId.equals(session.Id) ) {

										if ( registration.Status.equals(getString(R.string.ww_registration_status_user_registered)) ) {

											userAlreadyRegisteredForSession = true;

										} else if ( registration.Status.equals(getString(R.string.ww_registration_status_user_waitlisted)) ) {

											userAlreadyWaitlistedForSession = true;

										}

									}

								}

							}

							// A session counts as full when its id appears in the full sessions
							// list.
							if (fullSessions != null && fullSessions.Data != null) {

								for (_WWFullSession fullSession : fullSessions.Data) {

									if (fullSession.Id.equals(session.Id)) {

										fullSessionBool = true;
										break;

									}

								}

							}

							//Set up list adapter
					    	SimpleAdapter adapter = null;

					    	workingList.setBackgroundColor(Color.WHITE);

					    	int lpWidth = LinearLayout.LayoutParams.MATCH_PARENT;
					    	int lpHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
					    	
					    	LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(lpWidth, lpHeight);
					    	workingList.setLayoutParams(listParams);
							String statusMsg = "";
					    	// Sessions with no status use the three-column row. The others use the
					    	// four-column row, which also binds the status text.
					    	if (!userAlreadyRegisteredForSession && !userAlreadyWaitlistedForSession && !fullSessionBool) {

						    	String[] from = new String[] {"time", "title", "locationName"};
						    	int[] to = new int[] {R.id.time, R.id.title, R.id.location};
						    	adapter = new SimpleAdapter(this, sessionsList, R.layout.ww_sessions_3_row, from, to);

					    	} else {

					    		String[] from = new String[] {"time", "title", "locationName", "status"};
						    	int[] to = new int[] {R.id.time, R.id.title, R.id.location, R.id.status};
						    	adapter = new SimpleAdapter(this, sessionsList, R.layout.ww_sessions_4_row, from, to);

								if (userAlreadyRegisteredForSession) {

									statusMsg = getString(R.string.ww_registration_status_user_sessions_display_registered);
									// Registered sessions also get their own background tint.
									workingList.setBackgroundColor(Color.parseColor("#EAE5C7"));

								} else if (userAlreadyWaitlistedForSession) {

									statusMsg = getString(R.string.ww_registration_status_user_display_waitlisted);

								} else {

									// Only full sessions reach this branch. They show the full
									// message, but a session that allows a waitlist shows the
									// waitlist message instead.
									statusMsg = fullSessionBool ? getString(R.string.ww_registration_status_session_display_full) : "";
									statusMsg = (session.AllowsWaitlist)? getString(R.string.ww_registration_status_session_display_full_allows_waitlist) : statusMsg;

								}

					    	}

					    	workingList.setAdapter(adapter);

					    	// This map's keys match the adapters' from arrays, and "id" is what
					    	// clickHandler reads to open the session.
					    	resultsMap = new HashMap<String, String>();
						
						    resultsMap.put("id", session.Id);
						    resultsMap.put("time", timeArr);
						    resultsMap.put("title", session.Title);
						    resultsMap.put("status", statusMsg);
						
						    //Set location name
						    if (locations != null && locations.Data.length > 0) {

								// The first location whose id equals the session's LocationId
								// names it. With no match, no locationName is put, and that column
								// gets no text from this map.
								for (_WWLocation locationObj : locations.Data) {

									if (locationObj.Id.equals(session.LocationId) ) {

										resultsMap.put("locationName", locationObj.Name);
										break;

									}

								}

							}
						    
						    sessionsList.add(resultsMap);

						    //Handle onItemClick events
						    workingList.setLayoutParams(layoutParams);
						    workingList.setSelector(android.R.color.transparent);
					    
				    	    workingList.setOnItemClickListener(clickHandler);

				    		results.addView(workingList);

					    	contentRendered = true;
				    
	    				}
					    
		        	}
		    				        		
		        }

				Log.d("WWSessions.updatePage", "finished setting up session map");

				// When no session passed the filters, one single-row list shows the
				// no-sessions-for-track message instead, and it gets no click handler.
				if (! contentRendered) {

					HashMap<String, String> adhocResultsMap = new HashMap<String, String>();
					ArrayList<HashMap<String, String>> adhocResultsList = new ArrayList<HashMap<String, String>>();
					String[] from = new String[] {"title"};
					int[] to = new int[] {R.id.title};
					SimpleAdapter adapter = new SimpleAdapter(this, adhocResultsList, R.layout.ww_single_row_msg, from, to);
					ListView workingList = new ListView(this);
					LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					workingList.setLayoutParams(listParams);
					workingList.setBackgroundColor(Color.WHITE);
					workingList.setAdapter(adapter);	
				    adhocResultsMap.put("title", getString(R.string.ww_registration_status_app_display_no_sessions_for_track));
				    adhocResultsList.add(adhocResultsMap);
					results.addView(workingList);

				}

				Log.d("WWSessions.updatePage", "finished loading adapter and rendering sessions");
				
			}
							
	    }
	    
	    catch (Exception e) {
	    	
	    	Log.e("WWSessions.updatePage", "ERROR: " + e.toString());
	    	failover(FAILOVER_MSG);
	    	
	    }

	    // This runs after both the normal path and the catch, so the indicator a listener turned
	    // on is hidden when the rebuild ends either way.
	    setProgressBarIndeterminateVisibility(Boolean.FALSE);
		
	}

	//Index of the last spinner item equal to the given value, 0 if none
    private int getSelectedIndex(Spinner spinner, String savedValue){
        int index = 0;
        // Items are compared with equals, so the value must match the item text exactly. With
        // items [d1, d2, d1] and value d1 the result is 2.
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(savedValue)){
                index = i;
            }
        }
        return index;
    }
    
    
    /**
     * Fills the days spinner with each day from the earliest to the latest session start and
     * returns the stored day, falling back to defaultDay. With no parsable dates the spinner is
     * hidden, and the stored or fallback value is still returned.
     */
    private String loadDateSpinner(_WWSessions sessions) {
    	
    	Spinner dropdown = (Spinner)findViewById(R.id.days_spinner);	
    	ArrayList<String> list = new ArrayList<String>();
    	// Computing the days first sets defaultDay to the earliest day, so whenever any date was
    	// found the fallback below is the first spinner entry.
    	List<String> alldates = getDaysBetweenDates(sessions);
    	
        int day_idx = 0;
        SharedPreferences prefs = getSharedPreferences("d1ma3", 0);
		String s = prefs.getString("ww_sessions_active_day", defaultDay);

		if (alldates.size() > 0) {
			    
        	ArrayAdapter<String> dA = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, alldates);
        	dA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	// A stored day is found by exact text. The default needs no lookup because it is the
        	// first entry, index 0.
        	if (s.equals(defaultDay) == false) {
        		day_idx = dA.getPosition(s);	    
        	} 
        	dropdown.setAdapter(dA);
        	dropdown.setSelection(day_idx);
    		
        	//Listener
            dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            	@Override
            	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            		
                    SharedPreferences prefs = getSharedPreferences("d1ma3", 0);
                    String currentDay = prefs.getString("ww_sessions_active_day", defaultDay);
                		            	
		        	String thisDay = parentView.getItemAtPosition(position).toString();
		        	Log.d("WWSessions.loadDateSpinner.onItemSelected", "selected day: " + thisDay);
				    
		        	// The rebuilt page reads the day from preferences, so the day is written
		        	// before updatePage runs. Comparing with the stored day keeps the rebuilt
		        	// spinner's own initial selection from starting yet another rebuild.
		        	if (thisDay.equals(currentDay) == false) {

	        			setProgressBarIndeterminateVisibility(Boolean.TRUE);
		        		
		        		SharedPreferences.Editor editor = prefs.edit();
			        	editor.putString("ww_sessions_active_day", thisDay);
			    		editor.commit();
			    		
			    		updatePage(); //Actually changes days
                		
		        	}

            	}
            
            	@Override
        		public void onNothingSelected(AdapterView<?> parentView) {
        	    }
            
            });			
		    
		} else {
			
			dropdown.setVisibility(Spinner.GONE);
			
		}

    	Log.d("WWSessions.loadDateSpinner", "finished days spinner");
    	return s;
    	
    }
    
    /**
     * Finds the earliest and latest parsable start among the listed sessions and returns each
     * calendar day between them as Utils.formatDate text; it also stores the earliest day in
     * defaultDay. A null result, or one with no usable dates, gives an empty list and leaves
     * defaultDay unchanged.
     */
    public static List<String> getDaysBetweenDates(_WWSessions result) {
    	
        Date earliestDate = null;
        Date latestDate = null;
 
        if (result != null && result.Data != null) {
		    	
			for (_WWSession entry : result.Data) {
		    	
		        // Skips the same mandatory, college-less sessions that the list hides, so they
		        // cannot widen the range.
		        if ( (entry.IsMandatory != null) && (entry.IsMandatory == true) && (entry.CollegeId == null) ) {

		            continue;
		        }
		
			    if(entry.StartDate == null || entry.StartDate.isEmpty()) {
		   			    	
		    	} else {
		        
		        	try {
			        	// Parsed in the device's default time zone. A start that does not fit this
			        	// pattern is printed and ignored, and the loop goes on.
			        	Date currentDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(entry.StartDate);
			            if (earliestDate != null) {
			                if (currentDate.before(earliestDate)) {
			                    earliestDate = (Date) currentDate.clone();
			                }
			            } else {
			                earliestDate = (Date) currentDate.clone();
			            }
			            if (latestDate != null) {
			                if (currentDate.after(latestDate)) {
			                    latestDate = (Date) currentDate.clone();
			                }
			            } else {
			            	latestDate = (Date) currentDate.clone();
			            }
		        	} catch (ParseException e) {
		        		e.printStackTrace();
		        	}
			   }
			   
		    }
			
		}
   
		//Use the earliest date for the default day
		if (earliestDate != null) {
			defaultDay = Utils.formatDate(earliestDate.getTime());
		}

        List<String> dates = new ArrayList<String>();
        if (earliestDate != null) {
	        Calendar calendar = new GregorianCalendar();
	        calendar.setTime(earliestDate);
	        // The range runs one day at a time from the earliest start's day through the latest
	        // start's day, whatever the time of day of either.
	        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
	        // For example, an earliest start at 14:00 on one day and a latest start at 09:00 two
	        // days later give three entries: midnight of the last day is not after 09:00, but the
	        // next midnight is.
	        while (!calendar.getTime().after(latestDate)) {
	        	// These strings must equal what Utils.formatIsoDate gives for a session start on
	        	// the same day, because updatePage filters by string equality.
	        	dates.add(Utils.formatDate(calendar.getTimeInMillis()));
	            calendar.add(Calendar.DATE, 1);
	        }
        }
        
    	Log.d("WWSessions.getDaysBetweenDates", "finished getting days between dates");
        return dates;
        
    }
    
    /**
     * Fills the track spinner with the sorted non-mandatory track names after ALL SESSIONS and
     * selects the stored track. It returns one map holding both name-to-id and id-to-name entries,
     * which updatePage uses to find the chosen track's id and to look up names for a session's
     * track ids.
     */
    private HashMap<String, String> loadTrackSpinner(_Tags tracks, String selectedTrack) {
		    
    	HashMap<String, String> tracksHash = new HashMap<String, String>();
		Spinner dropdown = (Spinner)findViewById(R.id.tracks_spinner);		
	    List<String> list = new ArrayList<String>(); 

	    for (_Tag track : tracks.Data) {
	
	    	//Do not display Mandatory tracks.
	    	if ( track.Name.contains("Mandatory") ) {

	    		continue;

	    	}
			    	    	
	    	list.add(track.Name);
    		tracksHash.put(track.Name, track.Id);
			tracksHash.put(track.Id, track.Name);

			//Store for quick lookup later
    		if (track.Name.equals(collegeDayStr)) {

    			collegeDayTrackId = track.Id;
    			Log.d("WWSessions.loadTrackSpinner", "collegeDayTrackId: " + collegeDayTrackId);

    		}
		    
	    }
	    
        Collections.sort(list); 
		list.add(0, defaultTrack);
		ArrayAdapter<String> dA = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		int idx = 0;
		if (selectedTrack.equals(defaultTrack) == false) {
				   try {
					   idx = dA.getPosition(selectedTrack);  
				   } catch(Exception e) {
					   Log.e("WWSessions.loadTrackSpinner", "tried to load track: " + e.getMessage());
				   }
		}
		dropdown.setAdapter(dA);
		dropdown.setSelection(idx);
		
        //Listener
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        
        	@Override
        	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
        	{
        		SharedPreferences prefs = getSharedPreferences("d1ma3", 0);
    		    String savedTrack  = prefs.getString("ww_sessions_active_track", defaultTrack);
                	        	
	        	String thisTrack = parentView.getItemAtPosition(position).toString();
				String role = prefs.getString("ww_role", "");
				String user_college_code = prefs.getString("ww_sessions_active_college_code", "");

				// An undergraduate without a college code who picks College and School Day is
				// shown WWMessage, but the choice is still stored and the page rebuilt below.
				if(thisTrack.equals("College and School Day") && user_college_code.isEmpty() && role.toLowerCase().contains("ug") ){
					Intent intent = new Intent().setClass(context, WWMessage.class);
					startActivity(intent);
				}
					
	        	Log.d("WWSessions.loadTrackSpinner.onItemSelected", "selected track: " + thisTrack);
			    
	        	// Only a change from the stored track triggers a rebuild, so the fresh spinner's
	        	// initial selection after setContentView does not loop.
	        	if (thisTrack.equals(savedTrack) == false) {
	        		
	        		setProgressBarIndeterminateVisibility(Boolean.TRUE);
	        		
	        		SharedPreferences.Editor editor = prefs.edit();
		        	editor.putString("ww_sessions_active_track", thisTrack);
		    		editor.commit();
		    		
		    		updatePage(); //Actually changes tracks

	        	}

        	}
        
        	@Override
    		public void onNothingSelected(AdapterView<?> parentView) {
    	    }
        
        });			
		
    	Log.d("WWSessions.loadTrackSpinner", "finished loading track spinner");
		return tracksHash;
    
    }
    
    
    /**
     * Builds the page from the cached sessions; onCreate and onResume both call it.
     */
    private void loadSessions() {
		    
		updatePage(getSessions());
    	Log.d("WWSessions.loadSessions", "finished loading sessions");
    		
    }

	/**
	 * Each getter below opens a new ObjectCache for this context and the inherited user and
	 * returns one cached object, which may be null. updatePage tests tracks, colleges, locations,
	 * registrations and full sessions for null before use.
	 */
	private _WWSessions getSessions() {

		ObjectCache objectCache = new ObjectCache(context, user);
		_WWSessions sessions = objectCache.getSessions();
		Log.d("WWSessions.getSessions", "finished getting sessions");
		return sessions;

	}

	private _Tags getColleges() {

		ObjectCache objectCache = new ObjectCache(context, user);
        _Tags colleges = objectCache.getColleges();
		Log.d("WWSessions.getColleges", "finished getting colleges");
		return colleges;

	}
    
    private _WWFullSessions getFullSessions() {
    	
    	ObjectCache objectCache = new ObjectCache(context, user);
        _WWFullSessions fullSessions = objectCache.getFullSessions();
		Log.d("WWSessions.getFullSessions", "finished getting full sessions");
		return fullSessions;

	 }
	
	private _WWRegistrations getRegistrations() {
		
		ObjectCache objectCache = new ObjectCache(context, user);
        _WWRegistrations registrations = objectCache.getRegistrations();
		Log.d("WWSessions.getRegistrations", "finished getting registrations");
		return registrations;
        
	}
	
	private _Tags getTracks() {
		
		ObjectCache objectCache = new ObjectCache(context, user);
        _Tags tracks = objectCache.getTracks();
		Log.d("WWSessions.getTracks", "finished getting tracks");
		return tracks;

	}

	private _WWUserCollege getUserCollege() {

		ObjectCache objectCache = new ObjectCache(context, user);
		_WWUserCollege wwUserCollege = objectCache.getUserCollege();

		return wwUserCollege;

	}

	private _WWLocations getLocations() {
		
		ObjectCache objectCache = new ObjectCache(context, user);
        _WWLocations locations = objectCache.getLocations();
		Log.d("WWSessions.getLocations", "finished getting locations");
		return locations;
        
	}
    
	/**
	 * The orientation depends on the role stored in preferences, so it is looked up for that role.
	 */
	private _WWOrientation getOrientation() {

		String role;
		SharedPreferences prefs = getSharedPreferences("d1ma3", 0);
		role = prefs.getString("ww_role", "");

		ObjectCache objectCache = new ObjectCache(context, user);
        _WWOrientation orientation = objectCache.getOrientation(role);
		Log.d("WWSessions.getOrientation", "finished getting orientation");
		return orientation;
        
	}
	
    /**
     * Starts WWSplash with a route extra naming this screen and forceReload set to true. This
     * activity itself is not finished here.
     */
    private final MenuItem.OnMenuItemClickListener reloadData = new MenuItem.OnMenuItemClickListener() {
	    
	    @Override
	    public boolean onMenuItemClick(MenuItem item) {

		   	Intent intent = new Intent().setClass(context, WWSplash.class);
		   	intent.putExtra( "route", "WWSessions" );
	        intent.putExtra( "forceReload", true );
	        startActivity(intent);
		    return true;
	        
	    }
	    
	};
		
	/**
	 * Back opens WWSplash instead of calling super, so the default back handling, which would
	 * finish this activity, does not run.
	 */
	@Override
	public void onBackPressed() {

		try {

			Intent intent = new Intent().setClass(this, WWSplash.class);
			startActivity(intent);

		} catch(Exception e) {

			Log.e("WWSessions.onBack", "ERROR: " + e.toString());

		}

	}
	
}
