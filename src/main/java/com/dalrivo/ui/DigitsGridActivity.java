/*
 * Hosts the design grid screen: an action-bar list of saved design names picks which design's
 * digit and sign images a DigitsGridAdapter shows, and tapping a cell opens MainActivity to edit
 * that character. Design state lives in the "CustomPrefs" preferences, with comma-joined lists
 * under "designs" and "downloadedDesignName", "designName" for the design being viewed and
 * "designNameDisply" for the one applied to widgets. Menu actions create, delete, apply, preview
 * and upload designs. Entering the store and uploading both go through a Facebook or guest login,
 * and the shared _fromUpload flag decides whether a finished login opens the store or starts the
 * upload, which zips the design and saves it as Parse rows off the UI thread.
 */
package com.dalrivo.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.R;
import com.dalrivo.database.TableDraws;
import com.dalrivo.database.TablePromo;
import com.dalrivo.database.TableUsers;
import com.dalrivo.database.TableUsersAndDraws;
import com.dalrivo.logic.IFacebookListener;
import com.dalrivo.logic.utils.Log;
import com.dalrivo.logic.utils.Utility;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionItemTarget;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.supersonicads.sdk.SSAFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list-navigation callback so picking a spinner entry switches the shown design,
 * and IFacebookListener so the Facebook login helper can report success or failure back to this
 * screen.
 */
public class DigitsGridActivity extends AppCompatActivity implements ActionBar.OnNavigationListener, IFacebookListener
{
	private static final String	TAG							= "DigitsGridActivity";
	/**
	 * Extra keys under which the user's id, display name and Parse object id are put on the store
	 * intent; both login paths fill all three.
	 */
	public static final String	USER_FACEBOOK_ID			= "userId";
	public static final String	USER_FACEBOOK_NAME			= "userName";
	public static final String	USER_OBJECT_ID				= "userObjectId";
	public static final String	IS_GUEST					= "is_guest";

	private GridView			_gridView;
	TextView					lastDesignText;
	// This represents the last design that the user selects.
	private String				_designName;
	// This represents the design that the user applies on widget.
	private String				_designToDisplayName;
	private ActionBar			_actionBar;
	private SharedPreferences	_settings;
	private DigitsGridAdapter	_adapter;
	private int					_screenHeight;
	private RelativeLayout		_noDesignsLayout;
	private RelativeLayout		_header;
	/**
	 * Names of all local designs, loaded from the "designs" preference; null or empty switches the
	 * screen to the no-designs layout and hides the delete and set menu items.
	 */
	private List<String>		_designArr	= null;
	/**
	 * Names of designs that came from the store; the currently viewed design is refused for
	 * editing and for upload when it appears here.
	 */
	private List<String>		_downloadedDesignArr	= null;

	private ImageView			createWidgetImage;
	private ImageView			enterStoreImage;

	/**
	 * Characters the current clock settings need, rebuilt in onStart; its order is the grid cell
	 * order, so a clicked cell position indexes straight into it.
	 */
	private List<String>		_digitsAndSigns;

	/**
	 * One progress dialog shared by every login and upload flow; null means none is showing, so
	 * each flow creates it only when null, and every path that finishes dismisses it and sets it
	 * back to null.
	 */
	private ProgressDialog		_progressDialog;

	private String				_selectedLanguage;

	/**
	 * Set false by enterStore and true by the store-name dialog; read once login completes to
	 * choose between opening the store and uploading.
	 */
	private boolean				_fromUpload;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int FROM_MAIN_ACTIVITY	 = 0;
	private static final int FROM_STORE = 1;

	private ArrayList<ActionSpinnerItem>	_navSpinner;
	private SpinnerNavigationAdapter		_spinnerAdapter;

	/**
	 * Name typed for the store upload; blank after trimming means the local design name is used
	 * instead.
	 */
	private String _designStoreName;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SSAFactory.getAdvertiserInstance().reportAppStarted(this);
		setContentView(R.layout.digits_grid_layout);

		_digitsAndSigns = new ArrayList<String>();

		// Keys read here are written back by delete, setDesign and onNavigationItemSelected, so
		// the screen reopens on the same design.
		_settings = this.getSharedPreferences("CustomPrefs", MODE_PRIVATE);
		_designName = _settings.getString("designName", "default");
		// An empty string means no design is currently applied to the widgets.
		_designToDisplayName = _settings.getString("designNameDisply", "");

		lastDesignText = (TextView) findViewById(R.id.last_design_text);
		_noDesignsLayout = (RelativeLayout) findViewById(R.id.intro_wrapper);
		_header = (RelativeLayout) findViewById(R.id.header);

		// Both lists must be loaded before setupUI and checkIfNeedToRecreateImages, which read
		// _designArr.
		_designArr = Utility.getDesigns(this.getApplicationContext(), "designs");
		_downloadedDesignArr = Utility.getDesigns(this.getApplicationContext(), "downloadedDesignName");

		setupUI();

		_gridView = (GridView) findViewById(R.id.gridView1);
		createWidgetImage = (ImageView) findViewById(R.id.new_widget_image);
		createWidgetImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				newDesign();
			}
		});

		enterStoreImage = (ImageView) findViewById(R.id.enter_store_image);
		enterStoreImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				enterStore();
			}
		});

		checkIfNeedToRecreateImages();
		checkIfDrawsNumberCauseUIChange();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen height is handed to every DigitsGridAdapter this class builds.
		_screenHeight = displaymetrics.heightPixels;

		_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
			{
                // The check uses the design selected in the spinner, not the cell, so every cell
                // of a downloaded design is blocked.
                if (_downloadedDesignArr != null && _downloadedDesignArr.contains(_designName)) {
                    Toast.makeText(getApplicationContext(), R.string.cannot_edit_downloaded, Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(DigitsGridActivity.this, MainActivity.class);
                    // Valid only while the adapter is built from this same list, which every
                    // adapter construction in this class ensures.
                    intent.putExtra("location", _digitsAndSigns.get(position));
                    intent.putExtra("designName", _designName);
                    startActivityForResult(intent, FROM_MAIN_ACTIVITY);
                }
			}
		});

		// Remembered so onResume can tell when the device language changed while this screen was
		// away.
		_selectedLanguage=this.getResources().getConfiguration().locale.getLanguage();
		// Runs a background query; the overlay appears later, only if a valid promo is found.
		showPromoSrceenIfNeeded();
	}

	public void showFirstTimeOverlay()
	{
		// Anchors a showcase overlay on the store action item; touching outside dismisses it.
		new ShowcaseView.Builder(this).setTarget(new ActionItemTarget(this, R.id.action_store)).setContentTitle(getResources().getString(R.string.whats_new)).setContentText(getResources().getString(R.string.whats_new_grid)).hideOnTouchOutside().setStyle(R.style.ShowcaseView_Light).build();
	}

	public void showPromoOverlay()
	{
		// Shows the promo overlay with no target, so it is not tied to any menu item.
		new ShowcaseView.Builder(this).setContentTitle(getResources().getString(R.string.promo_header)).setContentText(getResources().getString(R.string.whats_new_promo)).hideOnTouchOutside().setStyle(R.style.ShowcaseView_Light).build();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Cleared first because onStart runs on every return to the screen and would otherwise
		// append the characters again.
		_digitsAndSigns.clear();

		// Rebuilt on each start so changes to clock format, battery or date settings made
		// elsewhere take effect. Example: 24-hour clock with battery shown and no date gives 0 to
		// 9, ":" and "%", 12 cells; a 12-hour clock with both gives 15.
		for (Integer i = 0; i < 10; i++)
		{
			_digitsAndSigns.add(i.toString());
		}

		_digitsAndSigns.add(":");

		if (!Utility.is24clock(getBaseContext()))
		{
			_digitsAndSigns.add("am");
			_digitsAndSigns.add("pm");
		}

		if (Utility.isBatteryPercentageShown(getApplicationContext()))
		{
			_digitsAndSigns.add("%");
		}

		if (Utility.isDateShown(getApplicationContext()))
		{
			_digitsAndSigns.add(".");
		}

		// A fresh adapter is needed because the character list may have changed length.
		_adapter = new DigitsGridAdapter(getApplicationContext(), _digitsAndSigns, _designName, _screenHeight);
		_gridView.setAdapter(_adapter);

		// Paired with activityStop in onStop for analytics screen tracking.
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Restart the activity if the language changed.
		if (!_selectedLanguage.equals(this.getResources().getConfiguration().locale.getLanguage()))
		{
			Intent refresh = new Intent(this, DigitsGridActivity.class);
			startActivity(refresh);
			finish();
		}

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Releases drawable callbacks whenever the screen leaves the foreground.
		cleanBitmaps();
	}

	/**
	 * Detaches each grid image's drawable callback so drawables no longer refer back to their
	 * views. The loop runs to getCount, but getChildAt only returns views for children that exist;
	 * for other positions it returns null, and the exception that follows is swallowed by the
	 * empty catch, ending only that iteration.
	 */
	public void cleanBitmaps()
	{
		if (_gridView != null)
		{
			int count = _gridView.getCount();
			for (int i = 0; i < count; i++)
			{
				try
				{
					ImageView v = ((ImageView) _gridView.getChildAt(i).findViewById(R.id.grid_item_image));
					if (v != null)
					{
						if (v.getDrawable() != null)
						{
							v.getDrawable().setCallback(null);
						}
					}
				}
				catch (Exception e)
				{

				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("onActivityResult", "onActivityResult");

		switch (requestCode)
		{
			case FROM_MAIN_ACTIVITY:
			{
				Log.d("onActivityResult", "onActivityResult1");

				if (resultCode == RESULT_OK)
				{
					Log.d("onActivityResult", "onActivityResult2");
					// Rebuilding the adapter reloads the images just edited, and the widgets are
					// refreshed in case the edited design is the one applied.
					_adapter = new DigitsGridAdapter(getApplicationContext(), _digitsAndSigns, _designName, _screenHeight);
					_gridView.setAdapter(_adapter);
					Utility.updateAllWidgets(getApplicationContext());
				}
			}
			break;

			case FROM_STORE:
			{
				if( data != null )
				{
					Bundle extras = data.getExtras();
					if( extras != null )
					{
						// A missing extra defaults to true, so the lists are reloaded unless the
						// store explicitly reports no downloads.
						boolean haveDownloads = extras.getBoolean( StorePreviewsActivity.HAVE_DOWNLOADS, true );
						if( haveDownloads )
						{
							_designArr = Utility.getDesigns(this.getApplicationContext(), "designs");
							_downloadedDesignArr = Utility.getDesigns(this.getApplicationContext(), "downloadedDesignName");
							// Passing true selects the last entry, where new downloads are
							// appended.
							setupSpinnerItems( true );
							checkIfDrawsNumberCauseUIChange();
						}
					}
				}
			}
			break;

			// Facebook login result.
			case Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE:
			{
				// Hands the result to the Facebook session so the pending login can complete.
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			}
			break;

		}
	}

	/**
	 * Only builds the navigation spinner, selecting the design applied to widgets rather than the
	 * newest.
	 */
	public void setupUI()
	{
		setupSpinnerItems( false );
	}

	/**
	 * Shows the intro layout when there are no designs and the grid and header otherwise;
	 * invalidating the menu reruns onPrepareOptionsMenu so delete and set items follow the same
	 * rule. The second condition always holds when reached, since an empty or null list is handled
	 * first.
	 */
	public void checkIfDrawsNumberCauseUIChange()
	{
		if (_designArr == null || _designArr.size() == 0)
		{
			_noDesignsLayout.setVisibility(View.VISIBLE);
			_gridView.setVisibility(View.GONE);
			_header.setVisibility(View.GONE);
			supportInvalidateOptionsMenu();
		}
		else if (_designArr.size() >= 1)
		{
			_noDesignsLayout.setVisibility(View.GONE);
			_gridView.setVisibility(View.VISIBLE);
			_header.setVisibility(View.VISIBLE);
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Rebuilds the action-bar spinner from _designArr and selects one entry: the index of
	 * _designToDisplayName, or 0 when it is absent, or the last index when jumpToLast is true.
	 * Example: designs a, b, c with b applied give 1, or 2 with jumpToLast.
	 */
	public void setupSpinnerItems( boolean jumpToLast )
	{
		_actionBar = getSupportActionBar();
		_actionBar.setDisplayShowTitleEnabled(false);

		_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// A new list each time, so _navSpinner indexes always match _designArr after additions and
		// deletions.
		_navSpinner = new ArrayList<ActionSpinnerItem>();

		int lastDesign = 0;

		if ( _designArr != null)
		{
			for (int i = 0; i < _designArr.size(); i++)
			{
				if (_designToDisplayName != null && _designToDisplayName.equals(_designArr.get(i))) lastDesign = i;

				_navSpinner.add(new ActionSpinnerItem(_designArr.get(i)));
			}
		}

		// The size check keeps a jump on an empty list from selecting index -1.
		if ( _designArr != null && jumpToLast == true && _designArr.size() > 0 ) lastDesign = _designArr.size() - 1;

		_spinnerAdapter = new SpinnerNavigationAdapter(getApplicationContext(), _navSpinner);

		_actionBar.setListNavigationCallbacks(_spinnerAdapter, this);
		_actionBar.setSelectedNavigationItem(lastDesign);

	}

	/**
	 * Returns a new array holding every entry not equal to deleteMe, in order; all duplicates of
	 * it are dropped. Example: {"a","b","a"} without "a" gives {"b"}. deleteMe must not be null
	 * because equals is called on it.
	 */
	public String[] removeElements(String[] input, String deleteMe)
	{
		ArrayList<String> result = new ArrayList<String>();
		Log.d("removeElements", "deleting: " + deleteMe);
		for (String item : input)
		{
			if (deleteMe.equals(item))
			{
				// DO NOT ADD TO LIST
			}
			else
			{
				Log.d("removeElements", "adding " + item);
				result.add(item);
			}
		}

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Joins the list with commas and no trailing separator, the format the design lists use in
	 * preferences. Example: a, b, c gives "a,b,c"; an empty list gives "".
	 */
	public String listToCommaString(List<String> strings)
	{
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < strings.size(); i++)
		{
			result.append(strings.get(i));
			if (i != strings.size() - 1)
				result.append(",");
		}

		return result.length() > 0 ? result.toString() : "";
	}

	/**
	 * Asks for a design name of at most 20 characters on one line; slashes become underscores
	 * before setNewDesignToDB checks it for duplicates or emptiness.
	 */
	public void newDesign()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.new_design));
		alert.setMessage(getString(R.string.enter_name_for_design));

		final EditText input = new EditText(this);
		input.setSingleLine();
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(20);
		input.setFilters(FilterArray);
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String enteredName = input.getEditableText().toString().replace("/","_");
				setNewDesignToDB(new String[]{enteredName});
			}
		});
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Deletes only after the user confirms, then rechecks whether any designs remain to switch to
	 * the intro layout.
	 */
	public void deleteDesign()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.delete));
		alert.setMessage(getString(R.string.confirm_delete));

		alert.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				delete();
				checkIfDrawsNumberCauseUIChange();
			}
		});
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();

	}

	/**
	 * Removes the currently viewed design: its image files, its entries in both preference lists,
	 * and the widget selection if it was applied. Afterwards the view falls back to "default" and
	 * the spinner is rebuilt. With no designs it does nothing.
	 */
	public void delete()
	{

		if (_designArr == null || _designArr.size() == 0)
		{

		}
		else
		{
			Log.d("delete", "clicked delete");

			String designNameToDelete = _designName;
			// Paths cover every character the app can use, not just the current list, so files of
			// characters hidden by current settings are removed too.
			List<String> paths = Utility.getAllPaths(getApplicationContext(), designNameToDelete, Utility.getAllAvailableDigitsAndSigns());

			for (String path : paths)
			{
				File file = new File(path);
				file.delete();
			}

			Toast.makeText(getApplicationContext(), designNameToDelete + " " + getString(R.string.was_deleted), Toast.LENGTH_SHORT).show();

			// List removal must come before the join below, so the saved string no longer contains
			// the name.
			_designArr.remove(designNameToDelete);

			String commaSepArr = listToCommaString(_designArr);

			Log.d("delete", "ARR" + commaSepArr);

			SharedPreferences.Editor editor = _settings.edit();

			editor.putString("designs", commaSepArr);
			editor.putString("designName", "default");

			if (_downloadedDesignArr.contains(designNameToDelete))
			{
				_downloadedDesignArr.remove(designNameToDelete);
				commaSepArr = listToCommaString(_downloadedDesignArr);
				Log.d("delete", "ARR" + commaSepArr);
				editor.putString("downloadedDesignName", commaSepArr);
			}

			// Read from preferences rather than the field so the comparison uses the saved value.
			String currentChosen = _settings.getString("designNameDisply", "");
			if (designNameToDelete.equals(currentChosen))
			{
				editor.remove("designNameDisply");
				editor.commit(); // the widgets read the removal
				_designToDisplayName = "";
				Utility.updateAllWidgets(getApplicationContext());
			}

			// Writes the list changes when no early commit happened; after an early commit it has
			// nothing left to write.
			editor.commit();

			_designName = "default";

			// The adapter still holds the old list; setupSpinnerItems below replaces it with one
			// built from the updated _designArr.
			_spinnerAdapter.notifyDataSetInvalidated();

			_adapter = new DigitsGridAdapter(getApplicationContext(), _digitsAndSigns, _designName, _screenHeight);
			_gridView.setAdapter(_adapter);

			setupSpinnerItems( false );
		}
	}

	/**
	 * Applies the design shown by the adapter to the widgets only when every character in the
	 * current list has been drawn; otherwise it shows a toast and leaves preferences unchanged.
	 */
	public void setDesign()
	{
		String name = _adapter.getDesignName();
		if (!Utility.checkIfAllDigitsWereDrawn(getApplicationContext(), name, _digitsAndSigns))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.missing_digits_or_signs), Toast.LENGTH_SHORT).show();
		}
		else
		{
			SharedPreferences.Editor editor = _settings.edit();
			editor.putString("designNameDisply", name);
			editor.commit();
			_designToDisplayName = name;
			Utility.updateAllWidgets(getApplicationContext());
		}
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case R.id.action_new:
                  newDesign();
                break;

            case R.id.action_delete:
                  deleteDesign();
                break;

							case R.id.action_store:
								if(Utility.isNetworkAvailable(getApplicationContext()))
								{
									enterStore();
								}
								else
								{
									Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
								}
								break;

            case R.id.action_set:
            case R.id.action_set_with_icon:
                  setDesign();
                  supportInvalidateOptionsMenu();
                break;

						case R.id.action_preview:
						{
							Intent i = new Intent(DigitsGridActivity.this, PreviewActivity.class);
							startActivity(i);
						}
						break;


							case R.id.action_upload:
								if( Utility.isNetworkAvailable(getApplicationContext()) )
								{
										startUpload();
								}
								else
								{
									Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
								}
								break;

							case R.id.action_settings:
							{
								Intent intent = new Intent(DigitsGridActivity.this, PrefsActivity.class);
								startActivity(intent);
							}
								break;

            default:
                break;
        }

        return true;
    }

	/**
	 * Refuses downloaded designs first, then incomplete ones; only a complete local design reaches
	 * the store-name dialog that starts login.
	 */
	public void startUpload()
	{
		if (_downloadedDesignArr != null && _downloadedDesignArr.contains(_designName))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.cannot_upload_downloaded), Toast.LENGTH_LONG).show();
			return;
		}

		if (Utility.checkIfAllDigitsWereDrawn(getApplicationContext(), _designName, _digitsAndSigns))
		{
			newNameDialogForUploadedDesign(R.string.design_store_name_title,R.string.design_store_name);
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.cant_upload_not_all_digit), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Marks the flow as store entry and skips the login chooser once "isF" is true, which
	 * onLoginSucceed sets after a Facebook login.
	 */
	public void enterStore()
	{
		_fromUpload = false;
		boolean isFB = _settings.getBoolean("isF", false);
		if( isFB )
		{
			loginFacebook();
		}
		else
		{
			createLoginDialog();
		}
	}

	/**
	 * Starts the Facebook login and shows a blocking progress dialog unless one is already up; the
	 * dialog stays until onLoginSucceed, onLoginFailed or the upload task dismisses it.
	 */
	public void loginFacebook()
	{
		Utility.facebookLogin(this);

		if (_progressDialog == null)
		{
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setMessage(getString(R.string.loging_in_facebook));
			_progressDialog.setCancelable(false);
			_progressDialog.show();
		}

	}

	/**
	 * Offers Facebook at index 0 and guest at index 1; the click handler's switch relies on this
	 * order. The guest label comes from Utility.getGuestChars when a "g_I" value is stored.
	 */
	public void createLoginDialog()
	{
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_cart_blue);
		builderSingle.setTitle(getString(R.string.fb_login));

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
		arrayAdapter.add(getString(R.string.facebook));

		String gid = _settings.getString( "g_I" , "");
		String guestName = getString(R.string.guest);
		if ( !TextUtils.isEmpty(gid))
		{
			guestName = Utility.getGuestChars( gid );
		}

		arrayAdapter.add(guestName);

		builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
					{
						loginFacebook();
					}
					break;

					case 1:
					{
						loginGuestAndUpload();
					}
					break;
				}

			}
		});
		builderSingle.show();
	}

	/**
	 * Creates or loads a guest user on a new thread, then either uploads or opens the store,
	 * depending on _fromUpload. On the store path it dismisses the dialog here; on the upload path
	 * it leaves it for the upload task, which reuses it with a new message.
	 */
	public void loginGuestAndUpload()
	{
		if (_progressDialog == null)
		{
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setMessage(getString(R.string.please_wait_store));
			_progressDialog.setCancelable(false);
			_progressDialog.show();
		}

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				final ParseObject user = Utility.storeGuestUserOnOurDB(DigitsGridActivity.this);

				if (_fromUpload == true)
				{
					// uploadFileToStore posts its own work to the UI thread, so calling it from
					// this worker thread is fine.
					uploadFileToStore(null, user);
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{

							if (_progressDialog != null)
							{
								_progressDialog.dismiss();
								_progressDialog = null;
							}

							if (user == null)
							{
								Toast.makeText(DigitsGridActivity.this, getString(R.string.failed_create_account), Toast.LENGTH_LONG).show();
							}
							else
							{
								Intent store = new Intent(DigitsGridActivity.this, StorePreviewsActivity.class);
								store.putExtra(USER_FACEBOOK_ID, user.getString(TableUsers.FACEBOOK_ID));
								store.putExtra(USER_FACEBOOK_NAME, user.getString(TableUsers.USERNAME));
								store.putExtra(USER_OBJECT_ID, user.getObjectId());
								startActivityForResult(store, FROM_STORE);
							}

						}
					});
				}
			}
		});

		thread.start();

	}

	/**
	 * Packs the viewed design and saves it as a store entry. The dialog is reused if a login left
	 * one showing. The background step builds a preview of all characters, zips the image and JSON
	 * files, saves a draw row, then a row linking the uploader to the new draw's id. Any exception
	 * or out-of-memory error shows a toast, and the dialog is closed either way.
	 */
	public void creatZipFileOfGridAndUpload(final GraphUser facebookUser, final ParseObject userObject, final String drawName)
	{
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				if (_progressDialog == null)
				{
					_progressDialog = new ProgressDialog(DigitsGridActivity.this);
					_progressDialog.setMessage(getString(R.string.uploading_draw));
					_progressDialog.setCancelable(false);
					_progressDialog.show();
				}
				else
				{
					_progressDialog.setMessage(getString(R.string.uploading_draw));
				}
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					String imgPath = Utility.createImageOfAllDigits(getApplicationContext(), _designName, _digitsAndSigns);

					List<String> paths = Utility.getAllImagesPaths(getApplicationContext(), _designName, _digitsAndSigns);
					List<String> pathsJson = Utility.getAllJsonPaths(getApplicationContext(), _designName, _digitsAndSigns);

					String zipFilePath = Utility.createZip(getApplicationContext(), paths, "firstone");
					String zipFilePathJson = Utility.createZip(getApplicationContext(), pathsJson, "secondone");

					Bitmap bmp = BitmapFactory.decodeFile(imgPath);
					// The thumbnail is derived from the full preview with Utility.getResizedBitmap
					// and 300; both are uploaded as PNG.
					Bitmap thumbnailBitmap = Utility.getResizedBitmap(bmp, 300);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					ParseFile parsefile = new ParseFile("previewImage.png", byteArray);

					ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
					thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream1);
					byte[] byteArrayThumbnail = stream1.toByteArray();
					ParseFile parsefileThumbnail = new ParseFile("previewThumbnail.png", byteArrayThumbnail);

					File zipFile = new File(zipFilePath);
					File zipFileJson = new File(zipFilePathJson);
					byte[] byteArrayOfZip = Utility.readBytesFromFile(zipFile);
					ParseFile parsefileZip = new ParseFile("draws.zip", byteArrayOfZip);
					byte[] byteArrayOfZipJson = Utility.readBytesFromFile(zipFileJson);
					ParseFile parsefileZipJson = new ParseFile("json.zip", byteArrayOfZipJson);

					String fbId;
					String fbName;

					// The guest path passes no GraphUser, so id and name come from the stored user
					// row instead.
					if (facebookUser == null)
					{
						fbId = userObject.getString(TableUsers.FACEBOOK_ID);
						fbName = userObject.getString(TableUsers.USERNAME);
					}
					else
					{
						fbId = facebookUser.getId();
						fbName = facebookUser.getName();
					}

					TableDraws td = new TableDraws(false);
					td.addValue(TableDraws.PREVIEW_IMAGE, parsefile);
					td.addValue(TableDraws.UPLOADED_DRAWS, parsefileZip);
					td.addValue(TableDraws.UPLOADED_JSON, parsefileZipJson);
					td.addValue(TableDraws.PREVIEW_THUMBNAIL, parsefileThumbnail);
					td.addValue(TableDraws.FACEBOOK_ID, fbId);
					td.addValue(TableDraws.UPLOAD_USER, userObject);
					// These flags record which optional characters the zips contain, matching how
					// onStart built _digitsAndSigns.
					td.addValue(TableDraws.CLOCK24, Utility.is24clock(getApplicationContext()));
					td.addValue(TableDraws.HAVE_BATTERY, Utility.isBatteryPercentageShown(getApplicationContext()));
					td.addValue(TableDraws.HAVE_DATE, Utility.isDateShown(getApplicationContext()));
					td.addValue(TableDraws.DRAW_NAME, drawName);
					td.addValue(TableDraws.DOWNLOAD_COUNT, 0);
					td.addValue(TableDraws.USERNAME, fbName);
					td.addValue(TableDraws.IS_FEATURED, false);

					// The draw row must be saved first because its object id is stored in the link
					// row.
					String drawId = td.saveDataToDb().getObjectId();

					TableUsersAndDraws usersAndDraws = new TableUsersAndDraws(true);
					usersAndDraws.addValue(TableUsersAndDraws.FACEBOOK_ID, fbId);
					usersAndDraws.addValue(TableUsersAndDraws.IS_UPLOADED, true);
					usersAndDraws.addValue(TableUsersAndDraws.DRAW_ID, drawId);
					usersAndDraws.addValue(TableUsersAndDraws.USER_OBJECT_ID, userObject);
					usersAndDraws.saveDataToDb();

					// Reached only after both saves succeed; any earlier exception skips these
					// deletes.
					if (zipFile != null)
						zipFile.delete();
					if (zipFileJson != null)
						zipFileJson.delete();

				}
				catch (Exception e)
				{
					e.printStackTrace();

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), getString(R.string.cant_upload_problem), Toast.LENGTH_SHORT).show();
						}
					});
				} catch ( OutOfMemoryError e)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), getString(R.string.cant_upload_problem), Toast.LENGTH_SHORT).show();
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				if (_progressDialog != null)
				{
					_progressDialog.dismiss();
					_progressDialog = null;
				}

				super.onPostExecute(result);
			}

		};

		asyncTask.execute();

	}

	/**
	 * Stores the app's version name; if the package lookup fails it stores "", which
	 * checkIfNeedToRecreateImages treats as never recorded.
	 */
	public void writeVersionNumberToPreferences()
	{
		String versionName = "";
		try
		{
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		if (_settings != null)
		{
			_settings.edit().putString("versionName", versionName).commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		_designName = _navSpinner.get(itemPosition).getTitle();
		Log.d("lastDesign", "chosen " + _designName);

		SharedPreferences.Editor editor = _settings.edit();
		editor.putString("designName", _designName);
		editor.commit();

		// Old drawables are released before the adapter they belong to is replaced.
		cleanBitmaps();

		_adapter = new DigitsGridAdapter(getApplicationContext(), _digitsAndSigns, _designName, _screenHeight);
		_gridView.setAdapter(_adapter);
		supportInvalidateOptionsMenu();

		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		if( _designArr == null || _designArr.size() == 0)
		{
			menu.findItem(R.id.action_delete).setVisible( false );
			menu.findItem(R.id.action_set).setVisible( false );
			menu.findItem(R.id.action_set_with_icon).setVisible( false );
		}
		else
		{
			menu.findItem(R.id.action_delete).setVisible( true );
			menu.findItem(R.id.action_set).setVisible( true );
			menu.findItem(R.id.action_set_with_icon).setVisible( true );

			String currentDesign = _settings.getString("designNameDisply", "");
			if (currentDesign.equals(_designName))
			{
				menu.findItem(R.id.action_set_with_icon).setIcon(R.drawable.ic_action_important);
			}
			else
			{
				menu.findItem(R.id.action_set_with_icon).setIcon(R.drawable.ic_action_not_important);
			}
		}

		if ( _settings.getString("designNameDisply", "").equals("") )
		{
			menu.findItem(R.id.action_preview).setVisible(false);
		}
		else
		{
			menu.findItem(R.id.action_preview).setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Removes the share image file that shareGrid writes.
		Utility.deleteShareImage(getApplicationContext());
		super.onDestroy();
	}

	/**
	 * Renders the grid to a bitmap, saves it as share.png in app storage, registers that path with
	 * MediaStore and opens a send chooser for the returned content URI. A failure during insert or
	 * launch ends in a toast.
	 */
	public void shareGrid()
	{
		if (_gridView != null)
		{
			Bitmap appImage = Utility.getBitmapFromView(_gridView);

			Utility.storeBitmapToPrivateStorage(appImage, "share.png", this, false, false);

			String path = this.getFilesDir().toString();
			path = path + "/share.png";

			ContentValues values = new ContentValues(2);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATA, path);

			try
			{
				Uri contentUriFile = this.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, contentUriFile);

				startActivity(Intent.createChooser(intent, "title"));
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.cant_share), Toast.LENGTH_SHORT).show();
			}

		}
	}

	public void createResizeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable and offers only OK, so once shown the user must run the resize.
		builder.setMessage(getResources().getString(R.string.dialog_message)).setTitle(getResources().getString(R.string.dialog_title)).setCancelable(false);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				ResizeImageTask task = new ResizeImageTask();
				EasyTracker easyTracker = EasyTracker.getInstance(DigitsGridActivity.this);
				easyTracker.send(MapBuilder.createEvent("DigitsGridActivity", "Resize", "Update", null).build());
				task.execute();
			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * A missing "versionName" marks the first run of this check. With saved designs the resize
	 * dialog is shown, and the version is written when the task starts; without designs it is
	 * written at once. After a non-empty version is stored, this never triggers again.
	 */
	public void checkIfNeedToRecreateImages()
	{
		if (_settings.getString("versionName", "").equals(""))
		{
			if( _designArr.size() > 0 )
			{
				createResizeDialog();
			}
			else
			{
				writeVersionNumberToPreferences();
			}
		}

	}

	/**
	 * Resizes every saved design's images in the background behind a non-cancelable progress
	 * dialog.
	 */
	private class ResizeImageTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			// Writing the version before resizing means an interrupted or failed resize is not
			// offered again.
			writeVersionNumberToPreferences();
			dialog = new ProgressDialog(DigitsGridActivity.this);
			dialog.setMessage(getResources().getString(R.string.please_wait));
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (dialog.isShowing())
				dialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Read from preferences rather than _designArr, so it works on the saved list.
			List<String> designs = Utility.getDesigns(getApplicationContext(), "designs");

			try
			{
				for (int i = 0; i < designs.size(); i++)
				{
					Utility.resizeDesignOnInternalStorage(DigitsGridActivity.this, designs.get(i));
				}
			}
			catch (OutOfMemoryError e)
			{
				Log.d("Resize images", "OUT OF MEMORY WHILE RESIZING!!!");
				EasyTracker easyTracker = EasyTracker.getInstance(DigitsGridActivity.this);
				easyTracker.send(MapBuilder.createEvent("DigitsGridActivity", "Resize OOM", "Resize OOM", null).build());
			}

			return null;
		}
	}

	/**
	 * Reads the first row of the promo table and shows the promo overlay only when PromoValid is
	 * true and the current time lies strictly between PromoStart and PromoEnd, both parsed as
	 * millisecond numbers. Example: start 1000, end 5000, now 3000 shows it; now 5000 does not.
	 * Query errors and empty results show nothing.
	 */
	private void showPromoSrceenIfNeeded()
	{
		ParseQuery<ParseObject> query = ParseQuery.getQuery(TablePromo.getSuitableDbName());
		query.findInBackground(new FindCallback<ParseObject>()
		{
			@Override
			public void done(List<ParseObject> objects, ParseException e)
			{
				if (e == null)
				{
					if ( objects.size() > 0 )
					{
						String promoStart = objects.get(0).getString( TablePromo.PromoStart );
						String promoEnd = objects.get(0).getString( TablePromo.PromoEnd );
						long currentTime = System.currentTimeMillis();
						boolean promoValid = objects.get(0).getBoolean( TablePromo.PromoValid );

						if( Long.valueOf( promoStart ) < currentTime && Long.valueOf( promoEnd ) > currentTime && promoValid == true )
						{
							// The callback result is posted to the UI thread before the overlay is
							// built.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									showPromoOverlay();
								}
							});
						}
					}
				}

			}
		});
	}

	/**
	 * Adds each name in turn, stopping the whole loop at the first name that is a duplicate or
	 * empty; the duplicate check runs first. Each accepted name is saved, becomes the viewed
	 * design and is appended to _designArr before the spinner is rebuilt. Because jumpToLast is
	 * true, the new entry is selected.
	 */
	private void setNewDesignToDB(String[] arr)
	{
		for (int i = 0; i < arr.length; i++)
		{
			String enteredName = arr[i];

			if (_designArr.contains(enteredName))
			{
				String nameInUse = getString(R.string.name_already_in_use, enteredName);
				Toast.makeText(getApplicationContext(), nameInUse, Toast.LENGTH_LONG).show();
				break;
			} else if ( enteredName.equals( "" ) )
			{
				Toast.makeText(getApplicationContext(), getString(R.string.please_enter_name), Toast.LENGTH_LONG).show();
				break;
			}

			Utility.addDesignToSharedPref(getApplicationContext(), enteredName, "designs");

			_designName = enteredName;

			_adapter = new DigitsGridAdapter(getApplicationContext(), _digitsAndSigns, _designName, _screenHeight);
			_gridView.setAdapter(_adapter);

			_designArr.add( _designName );
			setupSpinnerItems( true );
			checkIfDrawsNumberCauseUIChange();
		}
	}

	/**
	 * Asks for the store name, limited to 20 characters, then marks the flow as upload and runs
	 * the same Facebook-or-chooser login choice as enterStore.
	 */
	private void newNameDialogForUploadedDesign(int title, int description)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(title));
		alert.setMessage(getString(description));

		final EditText input = new EditText(this);
		input.setSingleLine();
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(20);
		input.setFilters(FilterArray);
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				_designStoreName = input.getEditableText().toString();
				_fromUpload = true;

				boolean isFB = _settings.getBoolean("isF", false);
				if( isFB )
				{
					loginFacebook();
				}
				else
				{
					createLoginDialog();
				}
			}
		});
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Runs on the UI thread because its callers are worker threads and creatZipFileOfGridAndUpload
	 * starts an AsyncTask. A null user or a blocked user closes the dialog with a message.
	 * Otherwise the store name is cleaned, or the design name is used when the store name is
	 * blank. Example: "My,clock/v2" becomes "My clock_v2".
	 */
	public void uploadFileToStore(final GraphUser user, final ParseObject userDetails)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (userDetails == null)
				{
					Toast.makeText(DigitsGridActivity.this, getString(R.string.failed_create_account), Toast.LENGTH_LONG).show();
					if (_progressDialog != null)
					{
						_progressDialog.dismiss();
						_progressDialog = null;
					}
				}
				else
				{
					boolean blockedUser = userDetails.getBoolean(TableUsers.BLOCKED_USER);

					if( blockedUser == true )
					{
						Toast.makeText( DigitsGridActivity.this , R.string.blocked_user_msg, Toast.LENGTH_LONG).show();
						if (_progressDialog != null)
						{
							_progressDialog.dismiss();
							_progressDialog = null;
						}
					}
					else if ( _designStoreName.trim().equals( "" ) )
					{
						creatZipFileOfGridAndUpload(user, userDetails, _designName.replace("/","_"));
					}
					else
					{
						_designStoreName = _designStoreName.replace(",", " ").replace("/","_");
						creatZipFileOfGridAndUpload(user, userDetails, _designStoreName);
					}
				}
			}
		});
	}

	@Override
	public void onLoginSucceed(final GraphUser user)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final ParseObject userDetails = Utility.storeUserOnOurDB(user, DigitsGridActivity.this);

				SharedPreferences.Editor editor = _settings.edit();
				editor.putBoolean("isF", true);
				editor.commit();

				if (_fromUpload == true)
				{
					uploadFileToStore(user, userDetails);
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (_progressDialog != null)
							{
								_progressDialog.dismiss();
								_progressDialog = null;
							}
							if (userDetails == null)
							{
								Toast.makeText(DigitsGridActivity.this, getString(R.string.failed_create_account), Toast.LENGTH_LONG).show();
							}
							else
							{
								Intent store = new Intent(DigitsGridActivity.this, StorePreviewsActivity.class);
								store.putExtra(USER_FACEBOOK_ID, user.getId());
								store.putExtra(USER_FACEBOOK_NAME, user.getName());
								store.putExtra(USER_OBJECT_ID, userDetails.getObjectId());
								startActivityForResult(store, FROM_STORE);
							}

						}
					});
				}
			}
		});

		thread.start();
	}

	@Override
	public void onLoginFailed( final boolean withMessage )
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (_progressDialog != null)
				{
					_progressDialog.dismiss();
					_progressDialog = null;
				}
				if ( withMessage )
				{
					Toast.makeText(getApplicationContext(), getString(R.string.please_sign_in_to_facebook_upload), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Posts a JPEG thumbnail of all characters to the user's photos with a fixed message, only
	 * when the active session already holds publish_actions. Image building runs on the calling
	 * thread; the request runs asynchronously, its response is only logged, and the activity
	 * finishes right after the request starts.
	 */
	private void postImageToFacebook()
	{

		Session session = Session.getActiveSession();
		if (session.isPermissionGranted("publish_actions"))
		{
			Bundle param = new Bundle();
			String imgPath = Utility.createImageOfAllDigits(getApplicationContext(), _designName, _digitsAndSigns);
			Bitmap bmp = BitmapFactory.decodeFile(imgPath);
			Bitmap thumbnailBitmap = Utility.getResizedBitmap(bmp, 300);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] byteArrayData = stream.toByteArray();

			param.putByteArray("picture", byteArrayData);
			param.putString("message", "Checkout this clock!");

			Request request = new Request(session, "me/photos", param, HttpMethod.POST, new Request.Callback()
			{
				public void onCompleted(Response response)
				{
					Log.d(TAG, "onCompleted:    " + response.toString());
				}
			}, null);

			RequestAsyncTask asyncTask = new RequestAsyncTask(request);
			asyncTask.execute();

			finish();
		}

	}

}
