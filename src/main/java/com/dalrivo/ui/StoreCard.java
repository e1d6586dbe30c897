/*
 * Presents one store drawing as a card with its title, author name, download count and a cart icon
 * for ownership, and runs the credit-checked download flow for it. setParseObject must supply the
 * drawing before download or downloadDraw runs, and the views exist only after
 * setupInnerViewElements binds them. download picks a path from the current user's credit, block
 * flag and owned-drawing list, and downloadDraw fetches, unpacks and records the drawing, then
 * charges credit on the UI thread. All progress and failures go out through the IdownloadListener.
 */
package com.dalrivo.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.R;
import com.dalrivo.database.TableDraws;
import com.dalrivo.database.TableUsers;
import com.dalrivo.database.TableUsersAndDraws;
import com.dalrivo.logic.IdownloadListener;
import com.dalrivo.logic.utils.Utility;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Class for customize {@link Card} and {@link CardHeader}
 */
public class StoreCard extends Card {

	private ImageView _cartImage;

	TextView title;
	private TextView _subtitle;

	/** Store object associated with the Card */
	ParseObject _drawObject = null;
	Context context;
	private String _cardHeader = "";
	private String _userName = "";
	private String _userFacebookId = "";
	private TextView _downloadCounter;
	public ProgressDialog _progressDialog;
	private IdownloadListener _downloadListener;
	private int _downloadCount;
	/**
	 * Starts false and is set by setOwnership or after a completed download; it decides the cart
	 * icon and whether a download charges credit.
	 */
	private boolean _ownThisDraw;
	private CardHeader _header;
	private ActionBarActivity _activity;

	/**
	 * This constructor leaves header, user name and count at their defaults, and _activity stays
	 * null.
	 */
	public StoreCard(Context context, int innerLayout,
			IdownloadListener downloadListener) {
		super(context, innerLayout);
		this.context = context;
		this._downloadListener = downloadListener;

		init();

	}

	public StoreCard(Context context, IdownloadListener listener,
			ActionBarActivity activity, String cardHeader, String userName,
			int downloadCount, String UserFacebookId) {
		super(context, R.layout.store_card_inner_layout);
		this.context = context;
		this._downloadListener = listener;
		this._activity = activity;
		this._cardHeader = cardHeader;
		this._userName = userName;
		this._downloadCount = downloadCount;
		this._ownThisDraw = false;
		this._userFacebookId = UserFacebookId;
		init();
	}

	private void init() {
	}

	/**
	 * Needs setupInnerViewElements to have run first, since title is only assigned there.
	 */
	public void setHeaderText(String cardHeaderText) {
		title.setText(cardHeaderText);
	}

	/**
	 * Binds the title, user name, download counter and cart image of the
	 * inner layout
	 */
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {

		title = (TextView) view
				.findViewById(R.id.carddemo_gplay_main_inner_title);
		title.setText(_cardHeader);

		_subtitle = (TextView) view
				.findViewById(R.id.carddemo_gplay_main_inner_subtitle);
		_subtitle.setText(_userName);

		// The listener chooses between a bucketed range from getCountRange and the exact number.
		_downloadCounter = (TextView) view.findViewById(R.id.downloadCounter);
		// set download count depending on its value
		if (_downloadListener.showDownloadRange()) {

			_downloadCounter.setText("#downloads: "
					+ getCountRange(_downloadCount));

		} else {
			_downloadCounter.setText("#downloads: " + _downloadCount);
		}

		_cartImage = (ImageView) view.findViewById(R.id.cart);

		// The icon reflects ownership at bind time only; later changes need another setCartImage
		// call.
		setCartImage(getOwnership());

	}

	/*
	 * This method check if the selected object owned by me then download
	 * directly, else show confirmation dialog
	 */
	public void download() {
		boolean myDraw = false;
		try {

			// With no cached current user, the user table is queried by the listener's Facebook id
			// and the first match is taken.
			ParseObject user = _downloadListener.getCurrentUser();
			if (user == null) {
				TableUsers tableUsers = new TableUsers(false);
				List<ParseObject> userResult = tableUsers.makeQueryWhere(
						TableUsers.FACEBOOK_ID,
						_downloadListener.getFacebookId());
				user = userResult.get(0);
			}

			int downloadCredit = user.getInt(TableUsers.DOWNLOAD_CREDIT);
			boolean blockedDownload = user
					.getBoolean(TableUsers.BLOCKED_USER_DOWNLOAD);
			String drawObjectId = _drawObject.getObjectId();

			// check if its one of my drawings
			List<String> MyDrawsIds = _downloadListener.getMyDrawsObjectIds();

			// A drawing already in the user's list skips the credit and block checks below,
			// because that branch is tested first.
			for (String drawId : MyDrawsIds) {
				if (drawId.equals(drawObjectId)) {
					myDraw = true;
					break;
				}
			}

			if (myDraw) {
				_downloadListener.onStartDownload();
				downloadDraw();
			} else if (downloadCredit <= 0) {
				// With no credit left, the pending download is closed and the user is sent to buy
				// credit.
				_downloadListener.onDownloadFinished();
				Toast.makeText(context, "No Credit", Toast.LENGTH_LONG).show();
				_downloadListener.buyCredit();
			} else if (blockedDownload) {

				// Blocked users only get an analytics event labelled with their object id, plus a
				// toast.
				EasyTracker easyTracker = EasyTracker.getInstance(context);

				easyTracker
						.send(MapBuilder
								.createEvent("Store Activity",
										"Download Blocked", user.getObjectId(),
										null).build());

				Toast.makeText(context, "Your user has been blocked",
						Toast.LENGTH_LONG).show();

			} else {
				// ask confirmation to download
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.confirm_download));
				builder.setMessage(R.string.download_message)
						.setPositiveButton(context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// Without a network, tapping OK does nothing further.
										if (Utility.isNetworkAvailable(context)) {

											_downloadListener.onStartDownload();
											downloadDraw();
										}

									}
								})
						.setNegativeButton(context.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										_downloadListener.onDownloadFinished();
									}
								});

				AlertDialog downloadDialog = builder.create();
				downloadDialog.show();
			}

		} catch (ParseException e) {

			// A failed user query is only logged.
			e.printStackTrace();
		}

	}

	/**
	 * Downloads the draw's zip file, unzips it and records the download
	 */
	public void downloadDraw() {
		try {
			ParseFile zipfile = (ParseFile) _drawObject
					.get(TableDraws.UPLOADED_DRAWS);
			final String drawObjectId = _drawObject.getObjectId();
			final String drawName = _drawObject
					.getString(TableDraws.DRAW_NAME);
			// The Parse fetch ends in a callback, and the file work is then moved to an AsyncTask
			// so writing and unzipping stay off the UI thread while onPostExecute handles credit
			// and the card's views.
			zipfile.getDataInBackground(new GetDataCallback() {

				@Override
				public void done(final byte[] data, final ParseException e) {
					// download zip
					new AsyncTask<Void, Void, Void>() {

						protected Void doInBackground(Void... args) {

							if (e == null) {

								// The archive always goes to the same name in the app's files
								// directory and is deleted once it has been unzipped.
								String zipFolder = context.getFilesDir()
										.toString()
										+ "/"
										+ "downloadedZip".concat(".zip");

								try {
									FileOutputStream fos = new FileOutputStream(
											zipFolder);
									fos.write(data);
									fos.close();
									// unzip file started
									String designName = Utility.unzip(context, zipFolder,
											context.getFilesDir().toString()
													+ "/", drawName);

									// unzip done

									// delete file after unzipping
									File file = new File(zipFolder);
									file.delete();

									// check if its not in my designs list
									if (!_downloadListener
											.getMyDrawsObjectIds().contains(
													drawObjectId)) {

										// add the draw to the db (my drawings)
										TableUsersAndDraws userAndDrawTable = new TableUsersAndDraws(
												true);
										// A drawing not yet in the user's list gets a
										// users-and-draws row and is added to the in-memory list,
										// so a repeat download skips this block, and its store
										// download count is incremented.
										userAndDrawTable.addValue(
												TableUsersAndDraws.USER_OBJECT_ID,
												_downloadListener.getUserData());
										userAndDrawTable
												.addValue(
														TableUsersAndDraws.IS_UPLOADED,
														false);
										userAndDrawTable
												.addValue(
														TableUsersAndDraws.FACEBOOK_ID,
														_downloadListener
																.getFacebookId());
										userAndDrawTable
												.addValue(
														TableUsersAndDraws.DRAW_ID,
														drawObjectId);
										userAndDrawTable.saveDataToDb();

										// add the draw to my drawings
										// list
										_downloadListener
												.getMyDrawsObjectIds().add(
														drawObjectId);

										// increment the draw download count
										_drawObject.increment(TableDraws.DOWNLOAD_COUNT);
										_drawObject.saveInBackground();

									}

									// Both shared-preference lists receive the unzipped design
									// name even when the drawing was already in the user's list.
									Utility.addDesignToSharedPref(context,
											designName, "designs");

									// list it as a downloaded design

									Utility.addDesignToSharedPref(context,
											designName,
											"downloadedDesignName");

								} catch (FileNotFoundException e) {
									e.printStackTrace();
									// Any failure while writing or unzipping ends the download and
									// shows the failure message.
									_downloadListener.onDownloadFinished();
									_downloadListener.downloadFaildMessage();

								} catch (IOException e) {
									e.printStackTrace();
									_downloadListener.onDownloadFinished();
									_downloadListener.downloadFaildMessage();
								} catch (Exception exc) {
									_downloadListener.onDownloadFinished();
									_downloadListener.downloadFaildMessage();
								}

							}

							return null;
						}

						protected void onPostExecute(Void result) {
							// if i didn't own this draw, reduce the credit by 1; a failed fetch downloaded nothing
							if (e != null) {
								_downloadListener.downloadFaildMessage();
							} else if (!_ownThisDraw) {
								ParseObject user = _downloadListener
										.getCurrentUser();
								// Credit at or above the unlimited value is left untouched; below
								// it one credit is taken, so 3 becomes 2.
								int downloadCredit = user
										.getInt(TableUsers.DOWNLOAD_CREDIT);
								if (downloadCredit < StorePreviewsActivity.UNILIMITED_DOWNLOAD_VALUE) {
									user.increment(TableUsers.DOWNLOAD_CREDIT,
											-1);
									user.saveInBackground();
								}
								// Marking the card owned makes later downloads free of charge and
								// appends " (Free)" to the shown name, which getUsername strips
								// again.
								_ownThisDraw = true;
								setUsername(_userName.concat(" (Free)"), null);
							}

							_downloadListener.onDownloadFinished();
							super.onPostExecute(result);

						}
					}.execute();
				}

			});

		} catch (Exception ex) {
			// Exceptions or OutOfMemoryError raised before the fetch starts, such as a null file
			// field, just end the download.
			ex.printStackTrace();
			_downloadListener.onDownloadFinished();

		} catch (OutOfMemoryError e) {
			_downloadListener.onDownloadFinished();
		}

	}

	public void setParseObject(ParseObject parseobject) {
		_drawObject = parseobject;
	}

	/**
	 * When owned, returns the text before the last "(Free)" marker added after a download.
	 */
	public String getUsername() {
		String ret = "";
		if (_ownThisDraw)
			ret = _userName.substring(0, _userName.lastIndexOf("(Free)"));
		else
			ret = _userName;

		return ret;
	}

	public String getFacebookId() {
		return _userFacebookId;
	}

	/*
	 * sets username for the Card
	 * 
	 * @return if the Name has changed successfully
	 */
	public boolean setUsername(String username, String facebookId) {
		// Returns true only once the subtitle is bound; before that the name is still stored and
		// is shown at the next bind.
		boolean ret = false;
		_userName = username;
		if (facebookId != null) {
			_userFacebookId = facebookId;
		}
		if (_subtitle != null) {
			_subtitle.setText(_userName);
			ret = true;
		}
		return ret;
	}

	public void setCartImage(boolean ownthis) {
		// Does nothing until the inner view has been bound.
		if (_cartImage != null)
			if (ownthis)
				_cartImage.setImageResource(R.drawable.ic_cart_green_v);
			else
				_cartImage.setImageResource(R.drawable.ic_cart_blue);
	}

	public void setOwnership(boolean ownthis) {
		_ownThisDraw = ownthis;

	}

	public boolean getOwnership() {
		return _ownThisDraw;
	}

	/**
	 * Each bucket includes its upper bound: 5 gives 0-5, 7 gives 5-10 and 1000 gives 500-1K; zero
	 * and negative counts land in 0-5, and anything above 5,000,000 yields an empty string.
	 */
	public String getCountRange(int count) {

		String rangeText = "";
		if (count <= 5) {
			rangeText = "0-5";
		} else if (count <= 10) {
			rangeText = "5-10";
		} else if (count <= 50) {
			rangeText = "10-50";
		} else if (count <= 100) {
			rangeText = "50-100";
		} else if (count <= 500) {
			rangeText = "100-500";
		} else if (count <= 1000) {
			rangeText = "500-1K";
		} else if (count <= 5000) {
			rangeText = "1K-5K";
		} else if (count <= 10000) {
			rangeText = "5K-10K";
		} else if (count <= 50000) {
			rangeText = "10K-50K";
		} else if (count <= 100000) {
			rangeText = "50K-100K";
		} else if (count <= 500000) {
			rangeText = "100K-500K";
		} else if (count <= 1000000) {
			rangeText = "500K-1M";
		} else if (count <= 5000000) {
			rangeText = "1M-5M";
		}
		return rangeText;
	}

	public int getDownloadCount() {
		return _downloadCount;
	}

	/**
	 * Compares the viewer's Facebook id with the card author's, which is separate from ownership
	 * by download; without a listener the result is false.
	 */
	public boolean isMyDraw() {
		if (_downloadListener != null) {
			return _downloadListener.getFacebookId().equals(_userFacebookId);
		}
		return false;
	}

	/**
	 * Writes mName into the title view when its layout is bound.
	 */
	class StoreCardHeader extends CardHeader {

		String mName;
		String mSubName;

		public StoreCardHeader(Context context, int innerLayout) {
			super(context, innerLayout);
		}

		@Override
		public void setupInnerViewElements(ViewGroup parent, View view) {

			// Retrieve the header's text view elements
			TextView txName = (TextView) view
					.findViewById(R.id.carddemo_gplay_main_inner_title);
			txName.setText(mName);

		}
	}

	/**
	 * Thumbnail that shows a preview decoded from image bytes.
	 */
	public class StorePreviewThumb extends CardThumbnail {

		private byte[] _data;

		/**
		 * The bitmap is decoded again from the stored bytes each time the card library asks for
		 * it, and getTag gives null.
		 */
		public StorePreviewThumb(Context context, byte[] data) {
			super(context);
			_data = data;

			super.setCustomSource(new CustomSource() {

				@Override
				public String getTag() {
					return null;
				}

				@Override
				public Bitmap getBitmap() {
					return BitmapFactory.decodeByteArray(_data, 0,
							_data.length);
				}
			});
		}

		@Override
		public void setupInnerViewElements(ViewGroup parent, View viewImage) {
			// Setup thumbnail element
			if (viewImage != null && parent != null
					&& parent.getResources() != null) {

				DisplayMetrics metrics = parent.getResources()
						.getDisplayMetrics();
				// A 98 dp square: at density 2.0 that is 196 pixels, which is also the fixed size
				// used when no metrics are available.
				if (metrics != null) {
					viewImage.getLayoutParams().width = (int) (98 * metrics.density);
					viewImage.getLayoutParams().height = (int) (98 * metrics.density);
				} else {
					viewImage.getLayoutParams().width = 196;
					viewImage.getLayoutParams().height = 196;
				}
			}
		}
	}
}
