// Stand-in for the cardslib library's CardThumbnail (it.gmariotti.cardslib): the image on a card's left.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CardThumbnail {

	/** Supplies the thumbnail's bitmap. */
	public interface CustomSource {
		String getTag();

		Bitmap getBitmap();
	}

	private CustomSource mCustomSource;
	private int mDrawableResource;
	private Bitmap mBitmap;

	public CardThumbnail(Context context) {
	}

	public void setCustomSource(CustomSource customSource) {
		mCustomSource = customSource;
		mBitmap = null;
	}

	public void setDrawableResource(int drawableResource) {
		mDrawableResource = drawableResource;
	}

	/** Called with the thumbnail's ImageView once its image is set. */
	public void setupInnerViewElements(ViewGroup parent, View imageView) {
	}

	/** Puts the custom source's bitmap (made once) or the drawable into the view. */
	void showIn(ImageView view) {
		if (mCustomSource != null) {
			if (mBitmap == null)
				mBitmap = mCustomSource.getBitmap();
			view.setImageBitmap(mBitmap);
		} else if (mDrawableResource != 0)
			view.setImageResource(mDrawableResource);
	}
}
