/*
 * Shows the draws stored in the Parse backend as a paged list of cards that can be filtered and
 * searched, and sells or grants download credit. doDrawsQuery builds each request from shared
 * fields: filters, sort order, search text, user filter and skip count. pageCallback passes the
 * results to _loadDrawsCallback, which builds the cards on a worker thread and hands them to the
 * adapter on the UI thread. The scroll listener asks for later pages with the same fields, but the
 * first page is requested only once getAllMyFreeDraws has collected the ids of the draws the user
 * may take free. Credit comes from Google Play purchases through IabHelper, Supersonic rewarded
 * videos and Batch offers. Every path ends in updateCredit, and the options menu shows the saved
 * value.
 */
package com.dalrivo.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.batch.android.Resource;
import com.dalrivo.R;
import com.dalrivo.billingutils.IabHelper;
import com.dalrivo.billingutils.IabResult;
import com.dalrivo.billingutils.Inventory;
import com.dalrivo.billingutils.Purchase;
import com.dalrivo.database.TableDraws;
import com.dalrivo.database.TablePurchases;
import com.dalrivo.database.TableUsers;
import com.dalrivo.database.TableUsersAndDraws;
import com.dalrivo.logic.IFacebookListener;
import com.dalrivo.logic.IdownloadListener;
import com.dalrivo.logic.utils.Log;
import com.dalrivo.logic.utils.Utility;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.RefreshCallback;
import com.parse.SaveCallback;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardThumbnail;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is also the listener for Facebook login, card downloads, rewarded video and Batch
 * unlock callbacks, so cards and SDKs call straight back into it.
 */
public class StorePreviewsActivity extends ActionBarActivity implements ActionBar.OnNavigationListener, IFacebookListener,
		IdownloadListener, RewardedVideoListener, BatchUnlockListener {

	/**
	 * Page size for every store query. It is also the step by which _numberToSkip grows after each
	 * page, even a page with fewer rows.
	 */
	public static final int NUMBER_OF_DRAWS_TO_FETCH = 20;

	/**
	 * Result extra key that tells the caller whether any download started while the store was
	 * open. Every exit path sets it.
	 */
	public static final String HAVE_DOWNLOADS = "haveDownloads";

	public static final String NUM_OF_DOWNLOADED_DRAWS = "numberOfDownloadedDraws";

	public static final String DOWNLOADED_DRAWS = "downloadedDraws";

	/**
	 * Request code given to the purchase flow. onActivityResult routes results with this code to
	 * mHelper.
	 */
	public static final int GOOGLE_IAP_REQUEST_CODE = 19;

	/**
	 * Null from the start of a new query until that query's first page arrives. _loadDrawsCallback
	 * creates it from the first page and appends later pages to it.
	 */
	private StorePreviewGridAdapter _adapter = null;

	private TextView _noDrawsTV;

	private CardListView _listView;

	private SharedPreferences _settings;

	/**
	 * Loading row at the end of the list. It counts in the item total that the scroll listener
	 * compares against.
	 */
	View _footerView;

	private ProgressDialog _progressDialog;

	private String _facebookId;

	/**
	 * Becomes true once any download starts, and is returned to the caller under HAVE_DOWNLOADS.
	 */
	private boolean _didDownload;

	/**
	 * User row found by Facebook id in getUserObject. While it is null, getCredit reports -1 and
	 * the credit menu item stays hidden.
	 */
	private ParseObject _user;

	/**
	 * Object ids of draws the user may download free, filled by getAllMyFreeDraws. Cards for these
	 * draws get a " (Free)" name suffix and are marked as owned.
	 */
	private List<String> _myDrawsIds;

	/**
	 * User filter that carries over from page to page. A new query clears it, a non-null
	 * facebookId argument sets it, and each later page reuses it.
	 */
	private String _requestedUserFBID;

	public static final int CONTEXT_MENU_DOWNLOAD = 11;

	public static final int CONTEXT_MENU_MORE = 12;

	public static final int CONTEXT_MENU_DETAILS = 13;

	public static final int SHOW_12_CLOCK_ONLY = 0;

	public static final int SHOW_WITH_BATTERY_ONLY = 1;

	public static final int SHOW_WITH_DATE_ONLY = 2;

	/**
	 * Card whose content area was clicked last. The context menu and its item handler act on this
	 * card.
	 */
	private StoreCard _chosenCard = null;

	/**
	 * Item count at which the scroll listener last asked for a page, so that reaching the end of
	 * the list sends one request. A new limited query resets it to 0.
	 */
	private int _preLast;

	/**
	 * Submitted search text. Queries use it only while _clickedOnSearch is true.
	 */
	private String _searchString = null;

	private boolean _clickedOnSearch = false;

	private RelativeLayout mPlayRewardedVideo;

	/**
	 * Tracks whether the footer is attached, so doDrawsQuery adds it back only after an empty page
	 * has removed it.
	 */
	boolean _isFoterViewVisible;

	boolean _showOnlyMyDraws;

	boolean _showOnlyFeatured;

	/**
	 * When true, the next end-of-list scroll is ignored instead of fetching a page. It is also
	 * cleared by a scroll that happens while _adapter is null.
	 */
	private boolean _dummyScroll;

	/**
	 * Offset of the next page. It grows by NUMBER_OF_DRAWS_TO_FETCH after each successful page and
	 * goes back to 0 on a new limited query.
	 */
	int _numberToSkip;

	/**
	 * Filter switches keyed by the SHOW_* constants. The keys equal the positions of the choices
	 * in the filter dialog.
	 */
	private HashMap<Integer, Boolean> _selectedFilters;

	boolean _isSpecificUserDraws;

	private AlertDialog _sortdialog = null;

	private String _username;

	/**
	 * True sorts by download count, then by newest. False sorts by newest only.
	 */
	boolean _sortByPopular = true;

	SearchView _searchView;

	private boolean mInitSupersonic = false;

	/**
	 * Set in onPrepareOptionsMenu once credit reaches UNILIMITED_DOWNLOAD_VALUE. While true it
	 * keeps the video banner hidden and stops the credit item from opening a purchase.
	 */
	private boolean _haveUnlimitedDownloads = false;

	private ActionMode mActionMode;

	/**
	 * Number of draws received for the current query. Card titles are numbered from it, so the
	 * numbers run on across pages.
	 */
	int _totaldraws = 0;

	/** Counts the new queries, so that a page asked for by an earlier one is dropped. */
	private int _queryNumber = 0;

	/**
	 * Object id of the user row, used by getUserData to look the row up when it is not cached.
	 */
	private String _UserObjectId;

	private ParseObject _userData;

	/**
	 * Credit at or above this value is shown as unlimited. The unlimited purchase adds 99999, so
	 * any earlier balance ends above this line.
	 */
	public static final int UNILIMITED_DOWNLOAD_VALUE = 9999;

	/**
	 * Product ids queried and bought through IabHelper. The purchase listener turns each one into
	 * the credit it grants.
	 */
	protected static final String SKU_SEVEN_CREDITS = "seven_credits_purchase";

	protected static final String SKU_UNLIMITED_CREDITS = "unlimited_credit_purchase";

	protected static final String SKU_THREE_CREDITS = "three_credits_purchase";

	IabHelper mHelper;

	private Supersonic mMediationAgent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_card_list);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		// Creates mHelper here. buyCredit, purchaseThisItem and onActivityResult use it without
		// waiting for setup to finish.
		setupStoreConnection();

		// The extras carry the user's Facebook id, name and object id. Without extras these fields
		// stay null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_facebookId = extras.getString(DigitsGridActivity.USER_FACEBOOK_ID);
			_username = extras.getString(DigitsGridActivity.USER_FACEBOOK_NAME);
			_UserObjectId = extras.getString(DigitsGridActivity.USER_OBJECT_ID);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		_footerView = inflater.inflate(R.layout.wait_circle, null, false);

		_selectedFilters = new HashMap<Integer, Boolean>();

		_myDrawsIds = new ArrayList<String>();

		_requestedUserFBID = null;

		// The 12-hour filter starts on when the device is not set to 24-hour time. The battery and
		// date filters copy the device's own display settings.
		if (Utility.is24clock(getApplicationContext()))
			_selectedFilters.put(SHOW_12_CLOCK_ONLY, false);
		else
			_selectedFilters.put(SHOW_12_CLOCK_ONLY, true);

		_selectedFilters.put(SHOW_WITH_BATTERY_ONLY, Utility.isBatteryPercentageShown(getApplicationContext()));
		_selectedFilters.put(SHOW_WITH_DATE_ONLY, Utility.isDateShown(getApplicationContext()));

		_didDownload = false;

		_showOnlyMyDraws = false;
		_dummyScroll = false;
		_showOnlyFeatured = false;

		_listView = (CardListView) findViewById(R.id.cardGrid);

		// The footer is added before any adapter is set, so it shows as a loading row until an
		// empty page removes it.
		_listView.addFooterView(_footerView);
		_isFoterViewVisible = true;

		_isSpecificUserDraws = false;

		_noDrawsTV = (TextView) findViewById(R.id.no_draws_found);

		_listView.setOnScrollListener(_gridScrollListener);

		_settings = getSharedPreferences("CustomPrefs", MODE_PRIVATE);

		// This call ends by sending the first store query, so the list waits until the free-draw
		// ids have arrived. If that lookup fails, no list is requested.
		getAllMyFreeDraws();

		// Loads _user in the background. When it arrives, the menu is rebuilt and the credit item
		// appears.
		getUserObject();

		// The flag is written once, on the first visit to the store.
		boolean overlayAlreadyShown = _settings.getBoolean("store_first_enter", false);

		if (!overlayAlreadyShown) {
			_settings.edit().putBoolean("store_first_enter", true).commit();
		}

		// Sets up rewarded video and the video banner that sits above the list.
		prepareSupersonic();

	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
		// Registers this activity for Batch offer redemptions on every start, before Batch.onStart
		// runs.
		Batch.Unlock.setUnlockListener(this);
		Batch.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
		Batch.onStop(this);
	}

	/**
	 * Fetches the next page when the last list item, footer included, comes into view.
	 */
	AbsListView.OnScrollListener _gridScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Example: with 20 cards plus the footer, totalItemCount is 21. When items 12 to 20
			// are visible, 12 plus 9 gives 21, so the end is reached, _preLast becomes 21 and one
			// page is requested. Later scroll events at 21 do nothing until the list grows to 41.
			final int lastItem = firstVisibleItem + visibleItemCount;
			if (_adapter == null) { // a new query's first page has not arrived: the old list's end asks for no page
				_dummyScroll = false;
			} else if (lastItem == totalItemCount) {
				if (_preLast != lastItem) { // to avoid multiple calls for
											// last item
					_preLast = lastItem;
					if (!_dummyScroll) {
						// Passes isNewQuery false, so the skip count, user filter and adapter are
						// kept. The search text, filters and sort come from the fields.
						doDrawsQuery(false, true, false, null, false, _showOnlyFeatured);
					} else {
						_dummyScroll = false;
					}
				}
			}

		}
	};

	private final SearchView.OnQueryTextListener mSearchViewOnQueryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {

			// Starts a new query with the stored text. _clickedOnSearch makes doDrawsQuery filter
			// by draw name and lets an empty first page show the no-results text.
			_searchString = query;
			_clickedOnSearch = true;
			doDrawsQuery(true, true, true, null, false, false);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Returning false leaves text changes to the SearchView's default handling. Only a
			// submitted query starts a search.
			return false;
		}
	};


	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {

		return false;
	}

	@Override
	public void onBackPressed() {

		// Back first leaves a search, then a narrowed view (one user's draws, free draws or
		// featured draws). Only after that does it close the activity.
		if (!TextUtils.isEmpty(_searchString)) {
			_searchString = null;
			_clickedOnSearch = false;
			doDrawsQuery(true, true, true, null, false, false);
			getSupportActionBar().setTitle(R.string.drawtime_store);
			_isSpecificUserDraws = false;
			_dummyScroll = true;
		} else {
			// The result is set before the narrowed-view check, so HAVE_DOWNLOADS is in place in
			// both branches.
			Intent resultIntent = new Intent();
			resultIntent.putExtra(HAVE_DOWNLOADS, _didDownload);
			setResult(RESULT_OK, resultIntent);
			if (_isSpecificUserDraws || _showOnlyMyDraws || _showOnlyFeatured) {
				// _dummyScroll stays true only when leaving one user's draws alone. Leaving free
				// or featured views clears it again.
				_dummyScroll = true;
				if (_isSpecificUserDraws)
					_isSpecificUserDraws = false;
				if (_showOnlyMyDraws) {
					_showOnlyMyDraws = false;
					_dummyScroll = false;
				}
				if (_showOnlyFeatured) {
					_showOnlyFeatured = false;
					_dummyScroll = false;
				}
				doDrawsQuery(true, true, true, null, false, false);
				getSupportActionBar().setTitle(R.string.drawtime_store);
				// Rebuilding the menu brings back the items that featured mode hid.
				supportInvalidateOptionsMenu();
			} else
				super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Facebook login results go to the active session and purchase results go to mHelper.
		// Results mHelper does not handle, and all other codes, fall through to the default
		// handling.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		} else if (requestCode == GOOGLE_IAP_REQUEST_CODE) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public String getFacebookId() {
		return _facebookId;
	}

	@Override
	public ParseObject getCurrentUser() {
		return _user;
	}

	@Override
	public List<String> getMyDrawsObjectIds() {
		return _myDrawsIds;
	}

	@Override
	public ParseObject getUserData() {

		// Returns the cached row if there is one. Otherwise it looks the row up by _UserObjectId,
		// synchronously on the calling thread. A failed lookup returns null, and an empty result
		// leaves the cache null, so the next call queries again.
		if (_userData != null)
			return _userData;
		else {
			TableUsers tu = new TableUsers(false);
			List<ParseObject> objects = null;
			try {
				objects = tu.makeQueryWhere("objectId", _UserObjectId);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
			if (objects != null && objects.size() > 0)
				_userData = objects.get(0);

			return _userData;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.store_menu, menu);

		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		_searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
		_searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		_searchView.setOnQueryTextListener(mSearchViewOnQueryTextListener);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		Session session = Session.getActiveSession();
		if (session == null && _settings.getBoolean("s_a_g", false)) {
		}

		// Logout is visible only when the "isF" preference is set. The login item is always hidden
		// here.
		boolean isFB = _settings.getBoolean("isF", false);
		MenuItem item = null;

		if (isFB)
			menu.findItem(R.id.logoutFacebook).setVisible(true);
		else
			menu.findItem(R.id.logoutFacebook).setVisible(false);

		menu.findItem(R.id.login_facebook).setVisible(false);

		item = menu.findItem(R.id.credit_amount);

		int creditNum = getCredit();

		// getCredit returns -1 while _user is null, so either condition hides the credit item
		// until the user row arrives.
		if (_user == null || creditNum <= -1) {
			item.setVisible(false);
		} else {

			// Example: a credit of 4 shows the credit text followed by 4. After the unlimited
			// purchase the value is at least 99999, which is above 9999, so the title shows
			// unlimited and the buy item and the video banner go away.
			if (creditNum < UNILIMITED_DOWNLOAD_VALUE) {
				_haveUnlimitedDownloads = false;
				item.setTitle(getString(R.string.credit) + " " + creditNum);
				// The "nods" preference mirrors whether downloads are unlimited.
				_settings.edit().putBoolean("nods", false).commit();
			} else {
				item.setTitle(getString(R.string.credit) + " " + getString(R.string.unlimited));
				_haveUnlimitedDownloads = true;
				if (mPlayRewardedVideo == null)
					mPlayRewardedVideo = (RelativeLayout) findViewById(R.id.play_rewarded_video);

				mPlayRewardedVideo.setVisibility(View.GONE);
				menu.findItem(R.id.buy_credit).setVisible(false);
				_settings.edit().putBoolean("nods", true).commit();
			}
		}

		// Featured mode hides every other browsing action, so back is the way out of it.
		if (_showOnlyFeatured) {
			menu.findItem(R.id.featured_draws).setVisible(false);
			menu.findItem(R.id.filter_draws).setVisible(false);
			menu.findItem(R.id.sort_draws).setVisible(false);
			menu.findItem(R.id.my_uploads).setVisible(false);
			menu.findItem(R.id.all_my_free).setVisible(false);
			menu.findItem(R.id.search).setVisible(false);
		} else {
			menu.findItem(R.id.featured_draws).setVisible(true);
			menu.findItem(R.id.filter_draws).setVisible(true);
			menu.findItem(R.id.sort_draws).setVisible(true);
			menu.findItem(R.id.my_uploads).setVisible(true);
			menu.findItem(R.id.all_my_free).setVisible(true);
			menu.findItem(R.id.search).setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.buy_credit :

				buyCredit();
				break;

			case R.id.featured_draws : {

				// Choosing featured again while already in featured mode does nothing.
				if (!_showOnlyFeatured) {
					getSupportActionBar().setTitle(R.string.featured_draws);
					doDrawsQuery(true, true, true, null, false, true);
					supportInvalidateOptionsMenu();
				}
				break;
			}

			case R.id.sort_draws : {
				createSortDialog();
				break;
			}

			// onlyMyDraws true sends this query, and the pages after it, to showListOfMyFreeDraws.
			case R.id.all_my_free: {
				_showOnlyMyDraws = true;
				getSupportActionBar().setTitle(R.string.my_free_draws);
				doDrawsQuery(true, true, true, _facebookId, true, false);
				break;
			}

			case R.id.filter_draws : {
				createFilterDialog();
				break;
			}

			// Shows the user's own uploads: a new query filtered by their Facebook id. The filter
			// stays for later pages until the next new query.
			case R.id.my_uploads : {
				doDrawsQuery(true, true, true, _facebookId, false, false);
				getSupportActionBar().setTitle(R.string.my_upload_draws);
				_isSpecificUserDraws = true;
				break;
			}

			case R.id.login_facebook : {
				Utility.facebookLogin(this);
				break;
			}

			// Logging out closes the session and clears the "isF" flag, then closes the store with
			// the same result as back.
			case R.id.logoutFacebook : {
				if (Session.getActiveSession() != null)
					Session.getActiveSession().closeAndClearTokenInformation();
				Session.setActiveSession(null);
				SharedPreferences.Editor editor = _settings.edit();
				editor.putBoolean("isF", false);
				editor.commit();
				Intent resultIntent = new Intent();
				resultIntent.putExtra(HAVE_DOWNLOADS, _didDownload);
				setResult(RESULT_OK, resultIntent);
				finish();
				break;
			}

			case R.id.help: {
				showHelpOverlay();
				break;
			}

			case R.id.credit_amount: {

				// Tapping the credit count opens the purchase flow unless downloads are unlimited.
				if (!_haveUnlimitedDownloads) {
					buyCredit();
				}
				break;
			}

			case android.R.id.home : {
				Intent resultIntent = new Intent();
				resultIntent.putExtra(HAVE_DOWNLOADS, _didDownload);
				setResult(RESULT_OK, resultIntent);
				finish();
				break;
			}

			default :
				break;
		}

		// Returns true for every item, including the ones that go to the default case.
		return true;
	}

	public void showHelpOverlay() {

		EasyTracker easyTracker = EasyTracker.getInstance(StorePreviewsActivity.this);
		easyTracker.send(MapBuilder.createEvent("Store Activity", "Help", "Help Overlay Opened", null).build());

		new ShowcaseView.Builder(this).setContentTitle(getResources().getString(R.string.store_help))
				.setContentText(getResources().getString(R.string.help_overlay_body)).hideOnTouchOutside()
				.setStyle(R.style.ShowcaseView_Light).build();

	}

	/**
	 * Posts to the UI thread, so worker threads can call it. A dialog that is already showing is
	 * kept, so overlapping calls show a single dialog with the first caller's message and cancel
	 * setting.
	 */
	public void showProgressDialog(final int message, final boolean isCancelable) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (_progressDialog == null || (_progressDialog != null && !_progressDialog.isShowing())) {
					_progressDialog = new ProgressDialog(StorePreviewsActivity.this);
					_progressDialog.setMessage(getString(message));
					_progressDialog.setCancelable(isCancelable);
					_progressDialog.show();
				}
			}
		});
	}

	/**
	 * Dropping the reference lets the next showProgressDialog build a fresh dialog.
	 */
	public void dismissProgressDialog() {

		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	@Override
	public void onLoginSucceed(final GraphUser user) {
		// Runs Utility.storeUserOnOurDB on a new thread, off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// check if new facebook or existing in our db
				Utility.storeUserOnOurDB(user, StorePreviewsActivity.this);
			}
		}).start();
	}

	@Override
	public void onLoginFailed(boolean withMessage) {
	}

	/**
	 * Shows a dialog that cannot be cancelled and records that a download happened, for the
	 * HAVE_DOWNLOADS result.
	 */
	@Override
	public void onStartDownload() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog(R.string.downloading_draw, false);
			}
		});

		_didDownload = true;
	}

	/**
	 * Redraws the cards, then reloads _user from the server so the credit item shows the server's
	 * value. The menu is rebuilt only if the refresh succeeds.
	 */
	@Override
	public void onDownloadFinished() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				if (_adapter != null)
					_adapter.notifyDataSetChanged();
			}
		});
		if (_user != null)
			_user.refreshInBackground(new RefreshCallback() {

				@Override
				public void done(ParseObject object, ParseException e) {
					if (e == null) {
						supportInvalidateOptionsMenu();
					}

				}
			});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// The menu is built only while a card click has set _chosenCard. The entry showing the
		// download count is added only for cards whose isMyDraw is true.
		if (_chosenCard != null) {
			menu.setHeaderTitle(R.string.options);

			menu.add(0, CONTEXT_MENU_DOWNLOAD, 0, R.string.download);
			menu.add(0, CONTEXT_MENU_MORE, 0, String.format(getString(R.string.more_draws_from), _chosenCard.getUsername()));

			if (_chosenCard.isMyDraw()) {
				menu.add(0, CONTEXT_MENU_DETAILS, 0, "#downloads: " + _chosenCard.getDownloadCount());
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case CONTEXT_MENU_DOWNLOAD : {
				// Downloads only when a network connection is available. _chosenCard is cleared
				// either way.
				if (_chosenCard != null) {
					if (Utility.isNetworkAvailable(getApplicationContext())) {
						_chosenCard.download();
					} else
						Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
					_chosenCard = null;
				}
				break;
			}

			case CONTEXT_MENU_MORE : {
				// Shows the chosen uploader's draws as a new query. Its Facebook id filter
				// persists for later pages.
				doDrawsQuery(true, true, true, _chosenCard.getFacebookId(), false, false);
				getSupportActionBar().setTitle(_chosenCard.getUsername() + " draws");
				_isSpecificUserDraws = true;
				break;
			}

			case CONTEXT_MENU_DETAILS : {
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.was_downloaded_toast, _chosenCard.getDownloadCount()), Toast.LENGTH_LONG)
						.show();
			}

			default :
				break;

		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Receives every page of draws. It updates counters and visibility on the calling thread,
	 * builds one StoreCard per row on a worker thread, then hands the cards to the adapter on the
	 * UI thread.
	 */
	public FindCallback<ParseObject> _loadDrawsCallback = new FindCallback<ParseObject>() {

		@Override
		public void done(final List<ParseObject> parseObjects, ParseException e) {

			if (e == null) {
				Log.d("LOADSTORE", "start load first bulk");
				final ArrayList<Card> cards = new ArrayList<Card>();
				// Captures the query number and the count before this page. Example: a second page
				// of 7 rows after 20 gives firstNumber 20, cards titled "21." to "27.",
				// _totaldraws 27 and _numberToSkip 40.
				final int queryNumber = _queryNumber;
				final int firstNumber = _totaldraws;
				_totaldraws += parseObjects.size();
				_numberToSkip = _numberToSkip + NUMBER_OF_DRAWS_TO_FETCH;
				// The no-results text shows only for a search whose page is empty while no adapter
				// exists or the adapter holds no cards.
				if (_clickedOnSearch && (parseObjects.size() == 0) && (_adapter != null && _adapter.getCount() == 0 || _adapter ==
						null)) {
					_noDrawsTV.setVisibility(View.VISIBLE);
				}

				if (parseObjects.size() > 0) {
					_noDrawsTV.setVisibility(View.GONE);
				}

				// An empty page marks the end of the results, so the loading footer is removed.
				// The next new query adds it back.
				if (parseObjects.size() == 0) {
					_listView.removeFooterView(_footerView);
					_isFoterViewVisible = false;
				}

				// The work moves off the UI thread because preview thumbnails are fetched with
				// ParseFile.getData, which blocks.
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < parseObjects.size(); i++) {

							final String header = parseObjects.get(i).getString(TableDraws.DRAW_NAME);
							final int downloadCount = parseObjects.get(i).getInt(TableDraws.DOWNLOAD_COUNT);
							final String facebookId = parseObjects.get(i).getString(TableDraws.FACEBOOK_ID);
							final StoreCard card = new StoreCard(StorePreviewsActivity.this, StorePreviewsActivity.this,
									StorePreviewsActivity.this, (firstNumber + i + 1) + "." + header, "", downloadCount, facebookId);
							final String drawObjectId = parseObjects.get(i).getObjectId();
							String name = parseObjects.get(i).getString(TableDraws.USERNAME);

							// Rows with no stored uploader name fetch the linked user row in the
							// background. The card gets its name and ownership when that fetch
							// returns, which may be after the card is already shown.
							if (name == null) {
								parseObjects.get(i).getParseObject(TableDraws.UPLOAD_USER)
										.fetchIfNeededInBackground(new GetCallback() {
											@Override
											public void done(Object obj, Throwable throwable) {
												// the SDK calls this form: hand it to the typed one
												done((ParseObject) obj, (ParseException) throwable);
											}

											public void done(ParseObject obj, ParseException e) {
												if (e == null) {
													String name = obj.getString(TableUsers.USERNAME);
													String tableFacbookId = obj.getString(TableUsers.FACEBOOK_ID);
													// A draw listed in _myDrawsIds gets " (Free)" added
													// to its name and is marked as owned.
													if (_myDrawsIds.contains(drawObjectId)) {
														name = name.concat(" (Free)");
														card.setUsername(name, tableFacbookId);
														card.setOwnership(true);
													} else {
														card.setUsername(name, tableFacbookId);
														card.setOwnership(false);
													}
												}
											}
										});
							} else {
								if (_myDrawsIds.contains(drawObjectId)) {
									name = name + " (Free)";
									card.setUsername(name, facebookId);
									card.setOwnership(true);
								} else {
									card.setUsername(name, facebookId);
									card.setOwnership(false);
								}
							}

							cards.add(card);

							card.setParseObject(parseObjects.get(i));

							// A missing thumbnail, or one whose fetch fails, falls back to the app
							// icon.
							ParseFile previewImage = (ParseFile) parseObjects.get(i).get(TableDraws.PREVIEW_THUMBNAIL);
							byte[] prevDrawImage = null;
							try {
								if (previewImage != null)
									prevDrawImage = previewImage.getData();
							} catch (ParseException e1) {
								e1.printStackTrace();
							}

							if (prevDrawImage != null) {
								StoreCard.StorePreviewThumb thumbnail = card.new StorePreviewThumb(StorePreviewsActivity.this, prevDrawImage);
								card.addCardThumbnail(thumbnail);
								final ParseObject currentCard = parseObjects.get(i);
								// a click on the thumbnail opens the full preview image
								card.addPartialOnClickListener(Card.CLICK_LISTENER_THUMBNAIL_VIEW, new Card.OnCardClickListener() {
									@Override
									public void onClick(Card card, View view) {

										// The full preview image is fetched on another thread only
										// when the thumbnail is clicked, not while the list loads.
										showProgressDialog(R.string.one_moment, true);
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													ParseFile previewImage = (ParseFile) currentCard.get(TableDraws.PREVIEW_IMAGE);
													byte[] imgData = previewImage.getData();
													// Null image data only closes the dialog. A failed
													// fetch also shows the download error toast.
													if (imgData != null) {
														Intent imagePreview = new Intent(StorePreviewsActivity.this,
																StoreDrawImagePreviewActivity.class);
														imagePreview.putExtra(StoreDrawImagePreviewActivity.DRAW_IMAGE, imgData);
														imagePreview.putExtra(StoreDrawImagePreviewActivity.DRAW_NAME, header);
														startActivity(imagePreview);
													}
													dismissProgressDialog();
												} catch (ParseException e) {
													e.printStackTrace();
													dismissProgressDialog();
													downloadFaildMessage();
												}
											}
										}).start();
									}
								});
							} else {
								CardThumbnail thumb = new CardThumbnail(getBaseContext());
								thumb.setDrawableResource(R.drawable.icon);
								card.addCardThumbnail(thumb);
							}

							// a click on the card area opens the options context menu
							card.addPartialOnClickListener(Card.CLICK_LISTENER_CONTENT_VIEW, new Card.OnCardClickListener() {
								@Override
								public void onClick(Card card, View view) {
									// Registers the clicked view each time, so openContextMenu can
									// show the menu built from _chosenCard.
									_chosenCard = (StoreCard) card;
									registerForContextMenu(view);
									openContextMenu(view);
								}
							});
						}

						// the list and its adapter change on the UI thread alone, where a new query drops them
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Example: a page from query 3 that finishes building after the
								// sort changed and started query 4 is discarded here.
								if (queryNumber != _queryNumber)
									return;
								// A query's first page creates the adapter and sets it on the
								// list. Later pages append both their rows and their cards.
								if (_adapter == null) {
									_adapter = new StorePreviewGridAdapter(StorePreviewsActivity.this, parseObjects, _facebookId, _username,
											cards);

									if (_listView != null && _adapter != null) {
										_listView.setAdapter(_adapter);
									}
								} else {
									_adapter.addCards(cards, parseObjects);
									_adapter.notifyDataSetChanged();
								}

								Log.d("LOADSTORE", "end load first bulk");
								dismissProgressDialog();
							}
						});
					}
				}).start();

			} else {
				// On failure the counters are left as they were, and the progress dialog is
				// closed.
				Log.d("parseError", "ERORR!!!!  =   " + e.getCause() + " , " + e.getCode());
				dismissProgressDialog();

			}
		}

	};

	/** Hands a page to _loadDrawsCallback unless a new query has started since the page was asked for. */
	private FindCallback<ParseObject> pageCallback() {
		// The number is captured when the page is requested. This drops pages that arrive after a
		// new query has started; the check in the UI step catches pages that arrive earlier but
		// finish later.
		final int queryNumber = _queryNumber;
		return new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> parseObjects, ParseException e) {
				if (queryNumber == _queryNumber)
					_loadDrawsCallback.done(parseObjects, e);
			}
		};
	}

	/**
	 * Builds and runs one page request. isNewQuery starts over: it drops pending pages and the
	 * adapter, clears the user filter, puts back the footer and sets free-draws mode. With
	 * limitQuery it also resets the paging counters. facebookId and showFeatured only add to the
	 * stored state; featured mode is turned off only in onBackPressed.
	 */
	public void doDrawsQuery(boolean isNewQuery, boolean limitQuery, boolean showProgressBar, String facebookId,
							 boolean onlyMyDraws, boolean showFeatured) {

		// check if we need to clear previous draws
		if (isNewQuery) {

			_queryNumber++;
			_adapter = null;

			_requestedUserFBID = null;

			if (!_isFoterViewVisible) {
				_listView.addFooterView(_footerView);
				_isFoterViewVisible = true;
			}

			_showOnlyMyDraws = onlyMyDraws;
		}

		// The paging counters reset only when the new query is also limited. Every caller shown
		// passes limitQuery true.
		if (isNewQuery && limitQuery) {
			_numberToSkip = 0;
			_totaldraws = 0;
			_preLast = 0;
		}

		ParseQuery<ParseObject> query = ParseQuery.getQuery(TableDraws.getSuitableDbName());
		query.include("Users");

		// Each filter becomes an equality constraint: battery and date require those flags to be
		// true, and the 12-hour filter requires CLOCK24 to be false.
		if (_selectedFilters.get(SHOW_WITH_BATTERY_ONLY))
			query.whereEqualTo(TableDraws.HAVE_BATTERY, true);

		if (_selectedFilters.get(SHOW_WITH_DATE_ONLY))
			query.whereEqualTo(TableDraws.HAVE_DATE, true);

		if (_selectedFilters.get(SHOW_12_CLOCK_ONLY))
			query.whereEqualTo(TableDraws.CLOCK24, false);

		if (showFeatured) {
			query.whereEqualTo(TableDraws.IS_FEATURED, true);
			_showOnlyFeatured = true;
			_dummyScroll = false;
		}

		if (facebookId != null) {
			_requestedUserFBID = facebookId;
		}

		if (_requestedUserFBID != null) {
			query.whereEqualTo(TableDraws.FACEBOOK_ID, _requestedUserFBID);
		}

		if (limitQuery) {
			query.setLimit(NUMBER_OF_DRAWS_TO_FETCH);
			query.setSkip(_numberToSkip);
			Log.d("SKIP", "number to skip = " + _numberToSkip);
			Log.d("SKIP", "SORT BY :" + (_sortByPopular ? "popular" : "newest"));
		}

		if (_clickedOnSearch) {
			query.whereContains(TableDraws.DRAW_NAME, _searchString);
		}

		// Popular sorts by download count with creation date breaking ties. Newest uses creation
		// date alone.
		if (_sortByPopular) {
			query.orderByDescending(TableDraws.DOWNLOAD_COUNT);
		}

		query.addDescendingOrder(TableDraws.CREATED_AT);


		if (showProgressBar)
			showProgressDialog(R.string.please_wait_while_loading_draws, false);

		// Free-draws mode uses a separate query by object id, which ignores the filters, sort and
		// search built above. Both paths deliver their results through pageCallback.
		if (!_showOnlyMyDraws)
			query.findInBackground(pageCallback());
		else
			showListOfMyFreeDraws();

	}

	public void createFilterDialog() {

		final CharSequence[] items = {getString(R.string.show_12_only), getString(R.string.show_with_bat_only),
				getString(R.string.show_with_date_only)};
		// A copy of the switches is kept so that Cancel can put them back. Checkbox clicks write
		// straight into _selectedFilters.
		final HashMap<Integer, Boolean> oldSelectedStates = new HashMap<Integer, Boolean>(_selectedFilters);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.set_filters));

		boolean[] checked = new boolean[] {_selectedFilters.get(SHOW_12_CLOCK_ONLY), _selectedFilters.get(SHOW_WITH_BATTERY_ONLY),
				_selectedFilters.get(SHOW_WITH_DATE_ONLY)};

		builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
						// indexSelected equals the SHOW_* key because the items array lists the
						// choices in key order.
						_selectedFilters.put(indexSelected, isChecked);
					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// OK reloads from the first page with the switches now set.
						doDrawsQuery(true, true, true, null, false, false);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						_selectedFilters = oldSelectedStates;
					}
				});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	public void createSortDialog() {

		final CharSequence[] items = {getString(R.string.most_popular), getString(R.string.newest)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sort_draws_by);

		// Preselects 0 for popular and 1 for newest.
		int sort_preffered = 0;

		if (!_sortByPopular)
			sort_preffered = 1;

		builder.setSingleChoiceItems(items, sort_preffered, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0 :
						// Picking the order already in use only closes the dialog. A change resets
						// the title and reloads from the first page.
						if (!_sortByPopular) {
							_sortByPopular = true;
							getSupportActionBar().setTitle(R.string.drawtime_store);
							doDrawsQuery(true, true, true, null, false, false);
						}
						break;

					case 1 :
						if (_sortByPopular) {
							_sortByPopular = false;
							getSupportActionBar().setTitle(R.string.drawtime_store);
							doDrawsQuery(true, true, true, null, false, false);
						}
						break;

					default :
						break;
				}

				// The listener closes the dialog through the _sortdialog field, which is set just
				// after the builder creates it.
				_sortdialog.dismiss();

			}
		});

		// Create the alert dialog using builder class
		_sortdialog = builder.create();
		// Display the alert dialog on screen
		_sortdialog.show();
	}

	public void getAllMyFreeDraws() {

		// Collects the free-draw ids recorded under the Facebook id, and also under the id held in
		// the "g_I" preference when it is not empty. The two lookups are combined into one OR
		// query.
		List<ParseQuery<ParseObject>> ORqueries = new ArrayList<ParseQuery<ParseObject>>();

		ParseQuery<ParseObject> FBIDquery = ParseQuery.getQuery(TableUsersAndDraws.getSuitableDbName());
		FBIDquery.whereEqualTo(TableUsersAndDraws.FACEBOOK_ID, _facebookId);
		ORqueries.add(FBIDquery);

		String guestId = _settings.getString("g_I", "");
		if (!TextUtils.isEmpty(guestId)) {
			ParseQuery<ParseObject> guestIDquery = ParseQuery.getQuery(TableUsersAndDraws.getSuitableDbName());
			guestIDquery.whereEqualTo(TableUsersAndDraws.FACEBOOK_ID, guestId);
			ORqueries.add(guestIDquery);
		}

		ParseQuery<ParseObject> mainQuery = ParseQuery.or(ORqueries);

		// At most 1000 rows are read, in a single request.
		mainQuery.setLimit(1000);
		mainQuery.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				if (e == null) {
					for (int i = 0; i < objects.size(); i++) {
						String drawId = objects.get(i).getString(TableUsersAndDraws.DRAW_ID);
						// Ids that appear under both user ids are added once.
						if (!_myDrawsIds.contains(drawId)) {
							_myDrawsIds.add(drawId);
						}
					}
					// This is the first store listing. Until it runs, the list shows only the
					// footer.
					doDrawsQuery(true, true, true, null, false, false);
				}
			}
		});
	}

	public void showListOfMyFreeDraws() {

		// Pages through the draws whose object ids are in _myDrawsIds, with the same page size and
		// skip count as doDrawsQuery.
		ParseQuery<ParseObject> query = ParseQuery.getQuery(TableDraws.getSuitableDbName());
		query.setLimit(NUMBER_OF_DRAWS_TO_FETCH);
		query.setSkip(_numberToSkip);
		query.whereContainedIn("objectId", _myDrawsIds);

		query.findInBackground(pageCallback());
	}

	public void getUserObject() {
		ParseQuery<ParseObject> user = ParseQuery.getQuery(TableUsers.getSuitableDbName());
		// Takes the first user row with the Facebook id, then rebuilds the menu so the credit item
		// appears.
		user.whereEqualTo(TableUsers.FACEBOOK_ID, _facebookId);
		user.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				if (e == null && objects != null && !objects.isEmpty()) {
					_user = objects.get(0);
					supportInvalidateOptionsMenu();
				}
			}
		});
	}

	public int getCredit() {
		// -1 means no user row is loaded yet. onPrepareOptionsMenu hides the credit item on it.
		return _user != null ? _user.getInt(TableUsers.DOWNLOAD_CREDIT) : -1;
	}

	public void updateWatchedVideo() {

		// With _user known, the count is added to and saved in the background. Otherwise the row
		// is looked up and saved synchronously on the calling thread.
		if (_user != null) {
			_user.increment(TableUsers.VIDEOES_COMPLETED, 1);
			_user.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
				}
			});
		} else {
			TableUsers users = new TableUsers(false);
			try {
				_user = users.makeQueryWhere(TableUsers.FACEBOOK_ID, getFacebookId()).get(0);
				_user.increment(TableUsers.VIDEOES_COMPLETED, 1);
				_user.save();
				_user.refreshInBackground(new RefreshCallback() {
					@Override
					public void done(ParseObject object, ParseException e) {
					}
				});
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	public void updateCredit(final int amount) {

		if (_user != null) {
			// increment records the change as a delta, so grants add to the stored credit. With
			// _user known, the background save rebuilds the menu when it ends, whatever the
			// outcome.
			_user.increment(TableUsers.DOWNLOAD_CREDIT, amount);
			_user.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					supportInvalidateOptionsMenu();
				}
			});
		} else {
			TableUsers users = new TableUsers(false);
			try {
				// Without _user, the row is fetched and saved synchronously on the calling thread.
				// The menu is rebuilt after a successful refresh.
				_user = users.makeQueryWhere(TableUsers.FACEBOOK_ID, getFacebookId()).get(0);
				_user.increment(TableUsers.DOWNLOAD_CREDIT, amount);
				_user.save();
				_user.refreshInBackground(new RefreshCallback() {
					@Override
					public void done(ParseObject object, ParseException e) {
						if (e == null)
							supportInvalidateOptionsMenu();
					}
				});
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Billing is disposed of before Batch is shut down, and mHelper is set to null afterwards.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

		Batch.onDestroy(this);
	}



	public void setupStoreConnection() {

		String base64EncodedPublicKey = generateKey();

		// Creates mHelper with the key from generateKey and starts setup. A failed setup is only
		// logged, and later purchase calls still go to the same helper.
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d("setupStoreConnection", "Problem setting up In-app Billing: " + result);
				}
			}
		});

	}

	public String generateKey() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		return base64EncodedPublicKey;
	}


	public void createBuyerDialog(Inventory inventory) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_cart_blue);

		builderSingle.setTitle(R.string.buy_credit);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

		// Lists the products the inventory has details for, each with its price. A video entry
		// follows when Supersonic has a video ready.
		if (inventory.hasDetails(SKU_THREE_CREDITS)) {
			arrayAdapter.add(getResources().getString(R.string.three_credits) + " : "
					+ inventory.getSkuDetails(SKU_THREE_CREDITS).getPrice());
		}

		if (inventory.hasDetails(SKU_SEVEN_CREDITS)) {
			arrayAdapter.add(getResources().getString(R.string.seven_credits) + " : "
					+ inventory.getSkuDetails(SKU_SEVEN_CREDITS).getPrice());
		}

		if (inventory.hasDetails(SKU_UNLIMITED_CREDITS)) {
			arrayAdapter.add(getResources().getString(R.string.unlimited) + " : "
					+ inventory.getSkuDetails(SKU_UNLIMITED_CREDITS).getPrice());
		}

		if (mMediationAgent != null && mMediationAgent.isRewardedVideoAvailable())
			arrayAdapter.add(getResources().getString(R.string.watch_video_for_credit_menu));


		builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The clicked position, not the label, picks the action: 0 buys three credits, 1
				// seven, 2 unlimited, and 3 plays a rewarded video.
				switch (which) {
					case 0 :
						purchaseThisItem(SKU_THREE_CREDITS, GOOGLE_IAP_REQUEST_CODE, null);
						break;
					case 1 :
						purchaseThisItem(SKU_SEVEN_CREDITS, GOOGLE_IAP_REQUEST_CODE, null);
						break;
					case 2 :
						purchaseThisItem(SKU_UNLIMITED_CREDITS, GOOGLE_IAP_REQUEST_CODE, null);
						break;
					case 3 : {
						EasyTracker easyTracker = EasyTracker.getInstance(StorePreviewsActivity.this);
						easyTracker.send(MapBuilder.createEvent("Store Activity", "Video Popup", "Show Video Clicked", null).build());
						mMediationAgent.showRewardedVideo();

						break;
					}

					default :
						break;

				}
				dialog.dismiss();
			}
		});

		builderSingle.show();
	}

	@Override
	public void buyCredit() {

		// Asks Play for inventory details of the three products. The dialog opens from
		// mQueryFinishedListener only when that query succeeds; a failure shows nothing.
		EasyTracker easyTracker = EasyTracker.getInstance(StorePreviewsActivity.this);
		easyTracker.send(MapBuilder.createEvent("Store Activity", "Credit", "Buy Credit Clicked", null).build());
		ArrayList<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(SKU_THREE_CREDITS);
		additionalSkuList.add(SKU_SEVEN_CREDITS);
		additionalSkuList.add(SKU_UNLIMITED_CREDITS);
		if (mHelper != null)
			mHelper.flagEndAsync();
		mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
	}

	private void purchaseThisItem(String neededItemSku, final int REQUEST_CODE, String nameToShow) {
		// Starts the Play purchase flow. The result comes back through onActivityResult with
		// GOOGLE_IAP_REQUEST_CODE and ends in mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(StorePreviewsActivity.this, neededItemSku, REQUEST_CODE, mPurchaseFinishedListener, nameToShow);
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {
				return;
			} else {
				createBuyerDialog(inventory);
			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.d("onIabPurchaseFinished", "Error purchasing: " + result);
				return;
			} else {

				// Each product grants its credit, then a purchase row is stored. The 99999 for
				// unlimited lifts the balance above UNILIMITED_DOWNLOAD_VALUE.
				if (purchase.getSku().equals(SKU_THREE_CREDITS)) {
					updateCredit(3);
					storePurchaseDetails(3, purchase.getOrderId());
				} else if (purchase.getSku().equals(SKU_SEVEN_CREDITS)) {
					updateCredit(7);
					storePurchaseDetails(7, purchase.getOrderId());
				} else if (purchase.getSku().equals(SKU_UNLIMITED_CREDITS)) {
					updateCredit(99999);
					storePurchaseDetails(99999, purchase.getOrderId());
				}
				// Consuming the purchase lets the same product be bought again, the unlimited one
				// included.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (result.isSuccess()) {
			}
		}
	};

	public void storePurchaseDetails(int amount, String orderId) {

		// Saves the Facebook id, amount and order id synchronously on the calling thread. A failed
		// save is only logged.
		TablePurchases tp = new TablePurchases(true);
		tp.addValue(TablePurchases.FACEBOOK_ID, _facebookId);
		tp.addValue(TablePurchases.AMOUNT, amount);
		tp.addValue(TablePurchases.GOOGLE_ORDER_ID, orderId);
		try {
			tp.saveDataToDb();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void showInfoOverlay(String title, String body) {
		new ShowcaseView.Builder(this).setContentTitle(title)
				.setContentText(body)
				.hideOnTouchOutside()
				.setStyle(R.style.ShowcaseView_Light)
				.build();
	}

	@Override
	public boolean showDownloadRange() {
		return true;
	}

	@Override
	public void downloadFaildMessage() {
		// Posts the toast to the UI thread, so worker threads such as the preview-image loader can
		// call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), getString(R.string.download_img_err), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onRewardedVideoAdClosed() {
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		// give the user one credit
		updateWatchedVideo();
		// The video count is updated before the credit, and each saves on its own.
		updateCredit(1);
		Toast.makeText(this, R.string.got_credit_from_video, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRewardedVideoInitFail(SupersonicError error) {
	}

	@Override
	public void onRewardedVideoInitSuccess() {
	}

	@Override
	public void onRewardedVideoShowFail(SupersonicError error) {
	}

	@Override
	public void onVideoAvailabilityChanged(final boolean videoAvailable) {

		// Posted to the UI thread because it changes a view. The banner shows only when a video is
		// ready and downloads are not unlimited.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (videoAvailable && !_haveUnlimitedDownloads) {
					mPlayRewardedVideo.setVisibility(View.VISIBLE);
				} else {
					mPlayRewardedVideo.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onVideoEnd() {
	}

	@Override
	public void onVideoStart() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Supersonic is told about resume and pause only once prepareSupersonic has created the
		// agent.
		if (mMediationAgent != null)
			mMediationAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMediationAgent != null)
			mMediationAgent.onPause(this);
	}

	protected void prepareSupersonic() {

		// Sets up the rewarded-video agent once per activity instance, with this activity as
		// listener and the Facebook id as the user id.
		if (!mInitSupersonic) {
			mInitSupersonic = true;
			// get installed supersonic sdk
			mMediationAgent = SupersonicFactory.getInstance();

			mMediationAgent.setRewardedVideoListener(this);

			// init a rewarded video
			mMediationAgent.initRewardedVideo(this, "YOUR_SUPERSONIC_APP_KEY", _facebookId);
		}

		if (mPlayRewardedVideo == null)
			mPlayRewardedVideo = (RelativeLayout) findViewById(R.id.play_rewarded_video);

		// A banner click asks Supersonic to show a video, and the click is logged to analytics.
		mPlayRewardedVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SupersonicFactory.getInstance().showRewardedVideo();
				EasyTracker easyTracker = EasyTracker.getInstance(StorePreviewsActivity.this);
				easyTracker.send(MapBuilder.createEvent("Store Activity", "Video Banner", "Show Video Clicked", null).build());
			}
		});

		// This runs from onCreate, before the options menu is prepared, so _haveUnlimitedDownloads
		// is normally still false here. onPrepareOptionsMenu hides the banner later for users with
		// unlimited downloads.
		if (mMediationAgent.isRewardedVideoAvailable() && !_haveUnlimitedDownloads)
			mPlayRewardedVideo.setVisibility(View.VISIBLE);
	}


	@Override
	public void onRedeemAutomaticOffer(Offer offer) {

		for (Feature feature : offer.getFeatures()) {
			feature.getReference();
			feature.getValue();
		}

		// Only resources whose reference matches the expected one grant credit. Their quantity is
		// added to the credit, and the offer's title and reward message parameters are shown in an
		// overlay.
		for (Resource resource : offer.getResources()) {
			if (resource.getReference().equals("frcrdt")) {
				int quantity = resource.getQuantity();
				String msg = (String) offer.getOfferAdditionalParameters().get("reward_message");
				String title = (String) offer.getOfferAdditionalParameters().get("title");
				updateCredit(quantity);
				showInfoOverlay(title, msg);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Forwards each new intent to Batch before the default handling.
		Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}
}
