package com.dalrivo.ui;

import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.capricorn.ArcMenu;
import com.dalrivo.R;
import com.dalrivo.data.DrawData;
import com.dalrivo.logic.DrawHandle;
import com.dalrivo.logic.LoadAndSaveExistingDraw;
import com.dalrivo.logic.PicturedClock;
import com.dalrivo.logic.utils.Log;
import com.dalrivo.logic.utils.Utility;
import com.fourmob.colorpicker.ColorPickerDialog;
import com.fourmob.colorpicker.ColorPickerSwatch;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is used to draw new digit.
 * 
 * Communicates with DrawHandle.
 * 
 * At the end of life (end of onDestroy) saves the last colors and the last used width to SharedPreferences.
 */
public class MainActivity extends ActionBarActivity implements ColorPickerView.OnColorChangedListener {
	
	//String for log and tag
	private static final String TAG = "MainActivity" ;
	
	private List<DrawHandle> _drawHandleListeners;
	private DigitView _dv;
	private ImageView _digitPattern;
	private ColorPickerDialog colorPickerDialog;
	private ColorPanelView mNewColorPanelView;
	ColorPickerView mColorPickerView; // used just to know the current color number on color dialog change
	
	private static final int Colors[] = {
			R.drawable.circle_black,
			R.drawable.circle_red,
			R.drawable.circle_yellow,
			R.drawable.circle_blue,
			R.drawable.circle_green
	};
	
	private static final int PenWidth[] = {			// used for arc pens menu
		R.drawable.penwidth1,
		R.drawable.penwidth1,
		R.drawable.penwidth1,
		R.drawable.penwidth1,
		R.drawable.penwidth1
	};
	
	ArcMenu _PenWidthArcMenu;
	
	
	private String _digitToDraw;
	
	private boolean _showPattern;
	private boolean _isEraserMode;
	private boolean _firstRun;
	private boolean _loadImage;
	private boolean _isSaving;	//used to stop user from clicking while saving to prevent pressing two times
								//and also erase/pen button.
	
	private int _lastUsedColor;	//used to know what was this last color before ce-enabling draw mode
								//so its not overwritten by a new color.
	
	private int _defaultBackgroundColor;
	
	private List<Integer> _lastColors;
	
	private SharedPreferences _settings;
	
	// google ads
	AdView adView;
	
	
	/**
	 * Init Everything needed to start drawing the digit.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		_dv = (DigitView)findViewById(R.id.digit_draw);
		_digitPattern = (ImageView)findViewById(R.id.digit_pattern);
		_firstRun = true;
		_loadImage = true;
		_isSaving = false;
		
		_settings = getSharedPreferences("CustomPrefs", MODE_PRIVATE);
		
		_digitToDraw = getIntent().getStringExtra("location");
		
		_PenWidthArcMenu = (ArcMenu)findViewById(R.id.arc_menu1);
		
		_defaultBackgroundColor =  getResources().getInteger(R.integer.background_color);      // default background color
		Log.d("Background color", "BACKGROUND COLOR IS: "+_defaultBackgroundColor);
		
		// Show the designer name and the digit name in the title of activity
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		// The title shows the raw "location" extra, before the mapping below. The intent must
		// carry that extra, because the mapping calls equals() on it.
		getSupportActionBar().setTitle("\""+_digitToDraw+"\""+" (" + _settings.getString("designName", "") + ")");
		
		// Restore last colors from the shared preferences
		_lastColors = getLastColorsFromSharedPreferences();
		_dv.setLastColors(_lastColors);
		
		// get the last width used or load the default if none found
		float lastWidth = _settings.getFloat("last_used_width", -1);
		// When the pattern is shown here, setBackgroundPattern runs before the mapping below. That
		// is why it accepts both ":" and "twoDots", and the other pairs. It also clears _firstRun
		// before the first color callback.
		_showPattern = _settings.getBoolean("show_pattern", false);
		if (_showPattern)
			setBackgroundPattern();
		if (lastWidth != -1)
			_dv.setWidth(lastWidth);
		
		
		// set pen width arc menu
		List<View.OnClickListener> penWidthOnclickList = new ArrayList<View.OnClickListener>();
		// one listener a pen width, as setArcMenuViewPens adds no items when the counts differ
		for (int i = 0; i < PenWidth.length; i++) {
			final int location = i;
			penWidthOnclickList.add(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// Item i sets a width of (i + 1) * 5 dp, so the items give 5, 10, 15, 20 and
					// 25 dp.
					_dv.setWidth(Utility.convertDpToPixels((location + 1) * 5));
				}
				
			});
		}

		setArcMenuViewPens(PenWidth, _PenWidthArcMenu, 180, 270, penWidthOnclickList);
		
		//init colorPicker view
		initColorPicker();

		// These symbols are replaced by names before PicturedClock and the loader are built. Both
		// of them receive the name, never the symbol.
		if(_digitToDraw.equals(":")){
			_digitToDraw = "twoDots";
		}
		if(_digitToDraw.equals("%")){
			_digitToDraw = "percentage";
		}
		if(_digitToDraw.equals(".")){
			_digitToDraw = "dateSeperator";
		}
		
		// draw listeners - pictured clock + loader
		_drawHandleListeners = new ArrayList<DrawHandle>();
		
		PicturedClock pictureClock = new PicturedClock(_settings.getString("designName", "default"),_digitToDraw);
		// Listeners are called in the order they were added, so the clock image is handled before
		// the loader.
		addDrawHandleListener(pictureClock);
		
		// add loader listener and load data handle it to drawView
		LoadAndSaveExistingDraw loader = new LoadAndSaveExistingDraw(_settings.getString("designName", "default"),_digitToDraw);
		addDrawHandleListener(loader);

		List<DrawData> drawData = loader.setExistingDrawData(getApplicationContext());
		// A null result leaves the view empty, ready for a new drawing.
		if (drawData != null)
			_dv.SetPathExternaly(drawData);

		
		
		// Google ads
		adView = (AdView)this.findViewById(R.id.adView);
		// With "nods" set, adView is null from here on. Every later lifecycle call checks for null
		// before using it.
		if (_settings.getBoolean("nods", false)){
			adView.setVisibility(View.GONE);
			adView = null;
		}

		else{
			AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("D7D5423489234516173D86747F8E3E70")
						.build();
			adView.loadAd(adRequest);
      }
	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
		if(adView != null){
			adView.resume();
		}
	}

	@Override
	public void onStop() {
		if(adView != null){
			adView.pause();
		}
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}
	/**
	 * Called when user presses to save drawing.
	 */
	public void saveDraw(){
		// While this flag is set, the clear and undo menu items are ignored.
		_isSaving = true;
		_dv.setNeedToDraw(false); // to block more draws while we save
		
		boolean isSavePictureOk = true;
		// change for preventing crushes on low memory devices
		for (DrawHandle dh : _drawHandleListeners){
			// OutOfMemoryError is caught for each listener separately, so the remaining listeners
			// still run. Any failure switches the toast to the error message.
			try{
				dh.drawFinished(_dv,getApplicationContext());
			} catch (OutOfMemoryError e) {
				// track usage of this function
				EasyTracker easyTracker = EasyTracker.getInstance(this);
				easyTracker.send(MapBuilder
					    .createEvent(TAG,        // Event category (required)
					                 "OOM saving image",  // Event action (required)
					                 "OOM saving image",   // Event label
					                 null)            // Event value
					    .build());
				isSavePictureOk = false;
			}
		}
		// mark the digits as needing refresh
		saveToPreferencesUpdateDigits();
		
		
		// notify to user that the picture was saved successfully
		if (isSavePictureOk)
			Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getApplicationContext(), getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
		// RESULT_OK is set, and the refresh flag written, even when a listener failed.
		setResult(RESULT_OK);
		finish();
	}
	
	
	/**
	 * called when user presses to clear draw menu
	 */
	public void clearDraw(){
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
        	_dv.clear();
          }
        };
	
        Utility.showYesNoDialog(this, getString(R.string.clear_digit_title), getString(R.string.clear_digit_message), 
        		getString(R.string.clear_digit_yes), positiveListener, getString(R.string.clear_digit_no), null);
	
	}
	
	/**
	 * Ask the user before quitting if the current draw has unsaved changes.
	 */
	public void discardChanges(){
		if (_dv.isHaveChanges()){
			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
			{
			  public void onClick(DialogInterface dialog, int which)
			  {
				  finish();
			  }
			};
		
			Utility.showYesNoDialog(this, getString(R.string.quit_witout_saving_title), getString(R.string.quit_witout_saving_message), 
					getString(R.string.quit_witout_saving_yes), positiveListener, getString(R.string.quit_witout_saving_no), null);
		} else
			finish();
	}

	/**
	 * Called when the window focus changes. The ArcMenu view is laid out by then
	 * so we set its side.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// This runs on every focus change, gained or lost. The menu is put back on the right side
		// each time.
		setArcMenuSide(_PenWidthArcMenu, false);
	}
	
	@Override
	public void onBackPressed() {
		
		discardChanges();
		// super is not called; finish() is called by discardChanges() instead.
	}
	
	/**
	 * Place the ArcMenu on the given side.
	 * @param penWidthArcMenu
	 * @param leftSide
	 */
	private void setArcMenuSide(ArcMenu penWidthArcMenu, boolean leftSide) {
		if (leftSide){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Each margin is half of control_layout's size minus half of the menu's size, using
			// int division. For example, a 300 px menu and a 100 px control give -150 + 50 = -100.
			// The menu's centre then sits 50 px from the bottom and side edges.
			float heightMergin = -(penWidthArcMenu.getHeight()/2) + findViewById(R.id.control_layout).getHeight()/2;
			float widthMergin = -(penWidthArcMenu.getWidth()/2) + findViewById(R.id.control_layout).getWidth()/2;
			
			lp.setMargins((int)widthMergin, 0, 0, (int)heightMergin);
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			penWidthArcMenu.setLayoutParams(lp);
		} else {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			float heightMergin = -(penWidthArcMenu.getHeight()/2) + findViewById(R.id.control_layout).getHeight()/2;
			float widthMergin = -(penWidthArcMenu.getWidth()/2) + findViewById(R.id.control_layout).getWidth()/2;

			lp.setMargins(0, 0, (int)widthMergin, (int)heightMergin);
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			penWidthArcMenu.setLayoutParams(lp);
		}
		
	}

	@Override
	protected void onDestroy() {
		
		// Get the last used colors from view to the settings for next use
		
		_lastColors = _dv.getLastColors();
		
		// An empty list is never stored. "[]" would parse to "", and Integer.parseInt would throw
		// when the colors are read back.
		if (_lastColors.size() > 0){
			setLastColorsToSharedPreferences(_lastColors);
			Log.d("lastcolors", "LastColors: " + _lastColors.toString());
		}
		
		// save last used width to settings for next generation drawing
		SharedPreferences.Editor editor = _settings.edit();
		editor.putFloat("last_used_width", _dv.getPenWidth());
		editor.putBoolean("show_pattern", _showPattern);
		// commit() writes synchronously, so the values are stored before the activity goes away.
		editor.commit();
		
		if (adView != null)
			adView.destroy();
		
		super.onDestroy();
	}
	
	/**
	 * setup the arc menu items.
	 * @param items
	 * @param arcMenu
	 */
	private void setArcMenuView(int[] items, ArcMenu arcMenu, float startAngle, float endAngle, List<View.OnClickListener> onClickList) {
		// If the counts differ, the menu is left empty and nothing is reported.
		if (items.length == onClickList.size()){
			arcMenu.setAngles(startAngle, endAngle);

			for (int i = 0; i < items.length; i++){
				ImageView item = new ImageView(this);
				item.setImageResource(items[i]);
				
				arcMenu.addItem(item, onClickList.get(i)); 
			}
		}
	}
	
	/**
	 * set the image menu of tests for the pen width
	 * @param items
	 * @param arcMenu
	 * @param startAngle
	 * @param endAngle
	 * @param onClickList
	 */
	private void setArcMenuViewPens(int[] items, ArcMenu arcMenu, float startAngle, float endAngle, List<View.OnClickListener> onClickList) {
		if (items.length == onClickList.size()){
			arcMenu.setAngles(startAngle, endAngle);

			for (int i = 0; i < items.length; i++){
				// size runs from items.length down to 1. Item 0 gets 15 px of padding and item 4
				// gets 3 px, so thinner pens show smaller icons even though every item uses the
				// same drawable.
				int size = items.length - i;
				ImageView item = new ImageView(this);
				item.setImageResource(items[i]);
				item.setPadding(size * 3, size * 3, size * 3, size * 3);
				arcMenu.addItem(item, onClickList.get(i)); 
			}
		}
	}

	/**
	 * Add a listener that is notified when the draw is finished.
	 * @param listener
	 */
	public void addDrawHandleListener(DrawHandle listener){
		_drawHandleListeners.add(listener);
	}
	
	public void removeDrawHandleListener(DrawHandle listener){
		_drawHandleListeners.remove(listener);
	}
	
	/**
	 * Return last used colors.
	 * @return List<Integer>
	 */
    public List<Integer> getLastColorsFromSharedPreferences(){
    	ArrayList<Integer> lastColors = new ArrayList<Integer>();
    	// The format read here is the List.toString() output written by
    	// setLastColorsToSharedPreferences, and both must change together. For example,
    	// "[-16777216, -65536]" splits into "[-16777216" and "-65536]", and the brackets are then
    	// stripped.
    	String lastColorsString = _settings.getString("last_used_colors", "");
    	if (!lastColorsString.equals("")){
    		String[] colors = lastColorsString.split(", ");
    		for (int i=0; i < colors.length; i++){
    			colors[i] = colors[i].replace("[","");
    			colors[i] = colors[i].replace("]","");
    			lastColors.add(Integer.parseInt(colors[i]));
    		}
    	}
    	return lastColors;
    }
    
    /**
     * Set the last colors used.
     * @param lastColors
     */
    public void setLastColorsToSharedPreferences(List<Integer> lastColors){
    	SharedPreferences.Editor  editor = _settings.edit();
		editor.putString("last_used_colors", lastColors.toString());
		editor.commit();
    }

    public void changePatternState(){
	    	_showPattern = !_showPattern;
			if (_showPattern) {
				_digitPattern.setVisibility(View.VISIBLE);
			} else {
				_digitPattern.setVisibility(View.GONE);
			}

			// This makes onPrepareOptionsMenu swap the menu title between show and hide.
			supportInvalidateOptionsMenu(); 
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.drawmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (_showPattern){
			menu.findItem(R.id.action_show_pattern).setTitle(getString(R.string.hide_pattern));
		} else {
			menu.findItem(R.id.action_show_pattern).setTitle(getString(R.string.show_pattern));
		}
		if (!_isEraserMode){
			menu.findItem(R.id.action_erase).setIcon(R.drawable.ic_action_earse);
			menu.findItem(R.id.action_erase).setTitle(getString(R.string.eraser));
		} else {
			menu.findItem(R.id.action_erase).setIcon(R.drawable.ic_action_draw);
			menu.findItem(R.id.action_erase).setTitle(getString(R.string.draw));

		}
		 // The erase item shows the action it will perform: the eraser icon while drawing, and the
		 // pen icon while erasing.
		 return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	        case R.id.action_erase:
	        	// null means the pen color is taken from the most recent color.
	        	changeEraserOrPenState(null);
	        	break;
        	case R.id.action_recent:
	    		// The recent colors dialog is not opened while a stroke is in progress.
	    		if (_dv != null && !_dv.isDrawingNow()){
	    			setRecentColors();
	    			colorPickerDialog.show(getSupportFragmentManager(), "colorpicker");
	    		}
        		break;
        	case R.id.action_clear:
        		if (!_isSaving)	//prevent next save click after clear click does not clear but save
        			clearDraw();
        		break;
        	case R.id.action_show_pattern:
	        	// The image is loaded first, then changePatternState shows or hides it.
	        	setBackgroundPattern();
	        	changePatternState();
        		break;
        	case R.id.action_undo:
        		if (!_isSaving)	//prevent next save click after undo click does not Undo but save
        			_dv.undoLastLine();
        		break;
        	case R.id.action_save:
        		saveDraw();
	        	break;
           	default:
        		break;
        }
        // true is returned even for items that are not handled.
        return true;
    }
    
	/**
	 * Init the color picker views with the last used color (black if none).
	 */
	private void initColorPicker(){
		int initialColor = Color.BLACK;
		// Index 0 of the recent list is treated as the most recent color.
		if (_lastColors.size() != 0) {
			initialColor = _lastColors.get(0);
		}
		
		mColorPickerView = (ColorPickerView)findViewById(R.id.colorPickerView);
		mNewColorPanelView = (ColorPanelView)findViewById(R.id.colorPanelView);

		mColorPickerView.setOnColorChangedListener(this);
		mColorPickerView.setColor(initialColor, true);
	}
	
    @Override
	public void onColorChanged(int newColor) {
    	// The color is read from the picker view rather than from newColor.
    	int color = mColorPickerView.getColor();
    	Log.d("color","Color Number Is = "+color);
    	// Color.WHITE is -1 (0xFFFFFFFF). It is stored as -2 (0xFFFFFFFE), which looks the same
    	// but is a different value.
    	if (color == Color.WHITE){
    		color--;
    		Log.d("color","Color Is WHITE! change it to: "+color);
    	}
      mNewColorPanelView.setColor(color);
      // The first callback sets the color without adding it to the recent list. Once _firstRun is
      // false, every change is added.
      if (_firstRun){
    	  _dv.setColor(color);	//this will not add to recent
    	  _firstRun = false;
      }
      else {
    	  _dv.setColorAndAddToRecent(color);
      }
      
	  // Picking a color while erasing switches back to the pen with that color.
	  if (_isEraserMode)
		  changeEraserOrPenState(color);
    }

    /**
     * Just restore the last used colors list to a dialog and show them to user.
     */
	public void setRecentColors() {
		int[] colors = new int[_lastColors.size()];
		for (int i = 0; i < colors.length; i++)
			colors[i] = _lastColors.get(i);
		
		// A new dialog is built on every call from the current _lastColors. With no recent colors,
		// black is preselected.
		colorPickerDialog = new ColorPickerDialog();
		int intColor = (colors.length == 0) ?   //make it black if there are no last colors.
				Color.BLACK : colors[0];
		
		colorPickerDialog.initialize(R.string.recent_colors, colors, intColor, 3, 3);
		colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

			@Override
			public void onColorSelected(int color) {
				// Picking the background color does not add it to the recent list.
				if (color != _defaultBackgroundColor) 
					_dv.setColorAndAddToRecent(color);
				else
					_dv.setColor(color);
				mNewColorPanelView.setColor(color);
				mColorPickerView.setColor(color);
				if (_isEraserMode)
					changeEraserOrPenState(color);
			}
		});
	}
	
	public void setLastUsedColorFromRecent(){
		if (_lastColors != null && _lastColors.size() > 0)
			_lastUsedColor = _lastColors.get(0);		//set most recent color
		else		//set it to default color if no recent colors available
			_lastUsedColor = Color.BLACK;
	}
	
	
	/**
	 * Change to eraser mode if in pen mode and pen mode if on eraser mode.
	 * Set the color to _lastUsedColor if no param given or the given color otherwise.
	 * @param color
	 */
	public void changeEraserOrPenState(Integer color){
		// Entering eraser mode keeps the pen color in _lastUsedColor and paints with the
		// background color. Only leaving eraser mode updates the picker view.
		if (!_isEraserMode){
			if (color == null)
				setLastUsedColorFromRecent();
			else 
				_lastUsedColor = color;
			_dv.setColor(_defaultBackgroundColor);
			mNewColorPanelView.setColor(_defaultBackgroundColor);
			_isEraserMode = true;
		}
		else {
			// A color passed in is added to the recent list. Restoring _lastUsedColor is not
			// added.
			if (color != null){
				_lastUsedColor = color;
				_dv.setColorAndAddToRecent(_lastUsedColor);
			}
			else
				_dv.setColor(_lastUsedColor);
			mNewColorPanelView.setColor(_lastUsedColor);
			mColorPickerView.setColor(_lastUsedColor);
			_isEraserMode = false;
		}
		supportInvalidateOptionsMenu(); //updates the icon
	}
	
	
	public void setBackgroundPattern(){
		if(_loadImage){
			
			if(_digitToDraw.equals(":") || _digitToDraw.equals("twoDots")){
				_digitPattern.setImageResource(R.drawable.patterndots);
			}
			else if(_digitToDraw.equals("am") || _digitToDraw.equals("pm") ||
					_digitToDraw.equals("%")   || _digitToDraw.equals("percentage") ||
					_digitToDraw.equals(".") || _digitToDraw.equals("dateSeperator")){
				// no pattern for these
			}
			else{
				// Any other name throws NumberFormatException here. Numbers outside 0–9 leave the
				// image unchanged.
				switch(Integer.parseInt(_digitToDraw)){
					case 0 :{
						_digitPattern.setImageResource(R.drawable.pattern0);
						break;
					}
					case 1 :{
						_digitPattern.setImageResource(R.drawable.pattern1);
						break;
					}
					case 2 :{
						_digitPattern.setImageResource(R.drawable.pattern2);
						break;
					}
					case 3 :{
						_digitPattern.setImageResource(R.drawable.pattern3);
						break;
					}
					case 4 :{
						_digitPattern.setImageResource(R.drawable.pattern4);
						break;
					}
					case 5 :{
						_digitPattern.setImageResource(R.drawable.pattern5);
						break;
					}
					case 6 :{
						_digitPattern.setImageResource(R.drawable.pattern6);
						break;
					}
					case 7 :{
						_digitPattern.setImageResource(R.drawable.pattern7);
						break;
					}
					case 8 :{
						_digitPattern.setImageResource(R.drawable.pattern8);
						break;
					}
					case 9 :{
						_digitPattern.setImageResource(R.drawable.pattern9);
						break;
					}
					default :{
						break;
					}
				}
			}
			// Clearing _firstRun here also affects onColorChanged, which then adds the next color
			// to the recent list.
			_firstRun = false;
		}
	}

	
	/**
	 * save setting refresh_digits=true so the digits get refreshed.
	 */
	public void saveToPreferencesUpdateDigits(){
		SharedPreferences.Editor ed = _settings.edit();
		ed.putBoolean("refresh_digits", true);
		// The flag is committed synchronously, before saveDraw calls finish().
		ed.commit();
		Log.d("Refresh", "Set need to refresh to true");
	}
	

}
