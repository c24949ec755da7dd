/*
 * Shows the user's card transactions as a vertical column of single-row lists, with a date header
 * before each new day, and opens a detail screen when a row is tapped. loadTransactions first
 * reads a per-user Kryo cache file through getTransactions. With no cache it only calls
 * makeApiCall. With an expired cache it starts a refresh and renders the stale data meanwhile;
 * otherwise it renders the cache. The JSON overload of updatePage parses the response, rewrites
 * the same cache file in deserializeTransactions, then renders. The object overload builds the
 * views, and clickHandler forwards the tapped row's stored fields.
 */
package edu.garvotor.d1ma3;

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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._DragonCardTransaction;
import edu.garvotor.d1ma3.Models._DragonCardTransactions;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/******************************************************************************
 * DragoncardTransactions Activity
 * -------------------------------
 * This is the child task activity that displays the
 * DragonCard transactions of the user, grouped by date.
 *****************************************************************************/
public class DragoncardTransactions extends D1Activity
{
	// -- CONSTANTS --
	// ===============
	private static final String CLASS_NAME = "Transactions";
	/**
	 * Shown through failover when parsing or view building throws, or when the data is null.
	 */
	private final String FAILOVER_MSG = "Could not load Transactions";
	/**
	 * Shown through failover when the transaction array is present but empty.
	 */
	private final String NO_DATA_MSG = "Could not find Transactions data";
	public static final String REQUEST_TYPE = "AUTH_GET";

	// -- VARIABLES --
	// ===============
	private Context context = this;
    /**
     * Assigned in onCreate and only used there, to log one event per screen open.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Initialize the activity (Analytics, Load transactions...)
     * @param savedInstanceState - passed in by Android OS
     */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A select-content event is logged with this screen's title before any data is loaded, so
        // it is recorded even if loading later fails.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.dragoncard_transactions_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Display the content
        loadTransactions();
	}


	/**
	 * Display the Transactions data to the user.
	 */
	public void loadTransactions()
	{
			// Load cached Transactions data
			_DragonCardTransactions transactions = this.getTransactions();

			// getTransactions returns null on any read error, including a missing file, so a first
			// visit or a corrupt cache both take the network-only branch.
			if( transactions != null )
			{
				String cachePolicy = getString(R.string.transactions_cache_policy);
				// The cache policy is a string resource parsed as an integer here, and
				// LastRefreshed is the millisecond timestamp written in deserializeTransactions.
				if(Utils.isCacheExpired(transactions.LastRefreshed, Integer.parseInt(cachePolicy)))
				{
					// The request starts before the stale data is drawn, so cached rows stay
					// visible while the refresh runs.
					this.makeApiCall();
					this.updatePage(transactions);
					// updatePage always hides the spinner, undoing the one makeApiCall showed, so
					// it is shown again here, but only when a connection exists and a request is
					// really in flight.
					NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
					setProgressBarIndeterminateVisibility(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
				}
				else
				{
					this.updatePage(transactions);
				}
			}
			else
			{
				// Without a cache there is nothing to draw, so when offline the user sees only
				// makeApiCall's network failover message.
				this.makeApiCall();
			}
	}


	/**
	 * Make a call to the API to retrieve Transactions info
	 */
	protected void makeApiCall()
	{
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when no network is active, so both checks are needed
		// before a request is made.
		if( networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED )
		{
			String apiPath = getResources().getString(R.string.API_d1m);
			String apiMethod = getResources().getString(R.string.API_DragonCardTransactions_URI);
			AuthGetRequest authGetRequest = new AuthGetRequest();
			// The request URL is the base API path resource followed by the transactions method
			// resource.
			authGetRequest.execute(apiPath + apiMethod);
			setProgressBarIndeterminateVisibility(true);
		}
		else
		{
			setProgressBarIndeterminateVisibility(false);
            this.failover(getResources().getString(R.string.failover_network));
		}
	}


	/**
	 * Retrieves the cached file containing Transactions information
	 * @return The cached Transactions, or null if they could not be read
	 */
	public _DragonCardTransactions getTransactions()
	{
		Kryo kryo = new Kryo();
		// The path is files dir, then user, an underscore and the transactions resource name, for
		// example files/u1_tx; it must match the one built in deserializeTransactions or the cache
		// is never found.
		String filePath = this.getFilesDir() + "/" +
					      this.user + "_" +
					      getResources().getString(R.string.transactions);

		_DragonCardTransactions transactions = null;

		try
		{
			Input input = new Input(new FileInputStream(filePath));
			try
			{
				transactions = kryo.readObject(input, _DragonCardTransactions.class);
			}
			finally
			{
				input.close();
			}
		}
		catch( Exception ex )
		{
			// Every read failure is only logged, so callers must treat null as "no cache".
			Log.e(CLASS_NAME + ".getTrans", "ERROR: " + ex.toString());
		}

		return transactions;
	}


	/**
	 * Deserializes JSON content and caches the result
	 */
	private _DragonCardTransactions deserializeTransactions(String content)
	{
		// Created before the try so a parse failure still returns an object; its Transactions
		// array is then null, and updatePage turns that into the generic failover.
		_DragonCardTransactions response = new _DragonCardTransactions();

		try
		{
			Type collectionType = new TypeToken<_DragonCardTransaction[]>(){}.getType();
			Gson gson = new Gson();
			// The JSON must be a top-level array of transaction objects.
			response.Transactions = gson.fromJson(content, collectionType);
			response.LastRefreshed = Calendar.getInstance().getTimeInMillis();

			Kryo kryo = new Kryo();
			kryo.register(_DragonCardTransactions.class);
			String writeFile = this.getFilesDir() + "/" + this.user + "_" + getResources().getString(R.string.transactions);
			// Opening the output stream replaces any earlier cache file for this user.
			Output output = new Output(new FileOutputStream(writeFile));
			try
			{
				kryo.writeObject(output, response);
			}
			finally
			{
				// Closed in finally so the file handle is released even when writing throws.
				output.close();
			}

			return response;
		}
		catch( Exception ex )
		{
			// If parsing worked but writing failed, the parsed data is still returned and shown,
			// while the old cache stays on disk.
			Log.e(CLASS_NAME + ".deserial", "ERROR: " + ex.toString());
		}

		return response;
	}


	/**
	 * Update the Transactions page with Transactions data
	 * @param transactions - Transactions data
	 */
	public void updatePage(_DragonCardTransactions transactions)
	{
		// Hidden first so that every outcome, including failover, stops the spinner.
		this.setProgressBarIndeterminateVisibility(false);

		try
		{
			// A null object or array throws here and is caught below as FAILOVER_MSG; only a real
			// empty array gives NO_DATA_MSG.
			if(transactions.Transactions.length > 0)
			{
				setContentView(R.layout.dragoncard_transactions);
				LinearLayout layout = (LinearLayout) this.findViewById(R.id.dragoncardTransactionsRoot);

                // Converts 10 dp to pixels, rounding to nearest: at density 2.0, 10 * 2 + 0.5 =
                // 20.5, truncated to 20 px.
                final float scale = getResources().getDisplayMetrics().density;
                int listMargin = (int) (10 * scale + 0.5f);
                int headerMargin = (int) (10 * scale + 0.5f);

				// lp is shared by every list and gives it a right margin; hp gives each date
				// header left, top and right margins.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, listMargin, 0);
				LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				hp.setMargins(headerMargin, headerMargin, headerMargin, 0);

				LinearLayout transactionsLayout = new LinearLayout(this);
				transactionsLayout.setOrientation(LinearLayout.VERTICAL);

				// Empty means no header has been drawn yet.
				String currentDateViewed = "";
				Typeface futuraBold = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

				for( _DragonCardTransaction trans : transactions.Transactions )
				{
					TextView view = new TextView(this);
					String d = Utils.formatDate(trans.TransactionDate);
					// contains("") is always true, so the length test is what forces the first
					// header. Only consecutive transactions share a header, so a date that comes
					// back later in the array gets a second header.
					if (!d.contains(currentDateViewed) || currentDateViewed.length() == 0)
					{
						view.setTypeface(futuraBold);
						// Past dates drop the last six characters of the formatted date before
						// upper-casing, so a formatted date shorter than six characters throws and
						// ends in the outer failover.
						if( Utils.isToday(trans.TransactionDate) )
							view.setText("TODAY");
						else
							view.setText(d.substring(0, d.length() - 6).toUpperCase());
						view.setTextColor(Color.parseColor("#686868"));
						view.setTextSize(14);
						view.setLayoutParams(hp);
						transactionsLayout.addView(view);
					}

					// Each transaction gets its own ListView whose adapter holds one row.
					ListView listView = new ListView(this);
					listView.setLayoutParams(lp);

					HashMap<String, String> map = new HashMap<>();
					ArrayList<HashMap<String, String>> keys = new ArrayList<>();
					// Only these three keys are bound to the row layout; Balance and both dates
					// are kept in the map for clickHandler.
					String[] from = {"LocationDescription", "TransactionAmount", "PlanDescription"};
					int[] to;
					SimpleAdapter adapter;

					try
					{
						// from and to pair by position, so LocationDescription fills balanceType,
						// the amount fills balanceAmt and the plan fills balanceDesc.
						to = new int[] { R.id.balanceType , R.id.balanceAmt, R.id.balanceDesc };

						// The adapter keeps the keys list it was given, so the map added below
						// becomes its single row.
						adapter = new SimpleAdapter(this, keys, R.layout.dragoncard_row,
								from, to);

						// Currency formatter
						NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.US);

						map.put("LocationDescription", trans.LocationDescription);
						// US currency formatting, so 5.5 becomes "$5.50".
						map.put("TransactionAmount", fmt.format(trans.TransactionAmount));
						map.put("PlanDescription", trans.PlanDescription);
						map.put("Balance", fmt.format(trans.Balance));
						map.put("TransactionDate", Utils.formatDate(trans.TransactionDate));
						map.put("PostDate", Utils.formatDate(trans.PostDate));
						keys.add(map);
					}
					catch (Exception exception)
					{
						// Returning stops the loop, and since layout.addView is skipped, none of
						// the rows built so far are shown.
						failover(FAILOVER_MSG);
						Log.e(CLASS_NAME + ".updatePage", "ERROR: " + exception.toString());
						return;
					}

					listView.setAdapter(adapter);
					listView.setOnItemClickListener(clickHandler);
				    transactionsLayout.addView(listView);
				    // Stored after the row so the next transaction is compared against this one's
				    // date.
				    currentDateViewed = Utils.formatDate(trans.TransactionDate);
				}
				// The whole column is attached once, after every transaction has been added.
				layout.addView(transactionsLayout);
			}
			else
			{
				failover(NO_DATA_MSG);
			}
		}
		catch(Exception ex)
		{
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".updatePage", "ERROR: " + ex.toString());
		}
	}


	/**
	 * Handle json interpretation
	 */
	@Override
	public void updatePage(String json)
	{
		// The parsed result is rendered even when writing the cache failed.
		_DragonCardTransactions response = deserializeTransactions(json);
		updatePage(response);
	}


	/**
	 * When user clicks on list view item change the activity
     * More info for the selected entry is loaded
	 */
	private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener()
	{
		// Each item is the HashMap built in updatePage. All six fields, formatted as strings, are
		// passed as extras to DragoncardTransaction, and its keys must match the names that
		// activity reads.
		@Override
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				HashMap<String, String> temp = (HashMap<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent().setClass(context, DragoncardTransaction.class);

				intent.putExtra("DragonCardTransaction_LocationDescription", temp.get("LocationDescription"));
				intent.putExtra("DragonCardTransaction_TransactionAmount", temp.get("TransactionAmount"));
				intent.putExtra("DragonCardTransaction_PlanDescription", temp.get("PlanDescription"));
				intent.putExtra("DragonCardTransaction_Balance", temp.get("Balance"));
				intent.putExtra("DragonCardTransaction_TransactionDate", temp.get("TransactionDate"));
				intent.putExtra("DragonCardTransaction_PostDate", temp.get("PostDate"));

				startActivity(intent);
			}
			catch (Exception e)
			{
				Log.e(".clickHandler", "ERROR: " + e.toString());
			}
		}
	};
}
