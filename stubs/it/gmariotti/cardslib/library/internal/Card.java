// Stand-in for the cardslib library's Card (it.gmariotti.cardslib): a card with an inner layout, a thumbnail and click areas.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class Card {

	public static final int CLICK_LISTENER_THUMBNAIL_VIEW = 1;
	public static final int CLICK_LISTENER_CONTENT_VIEW = 10;

	public interface OnCardClickListener {
		void onClick(Card card, View view);
	}

	private final int mInnerLayout;
	private CardThumbnail mThumbnail;
	private final SparseArray<OnCardClickListener> mPartialListeners = new SparseArray<OnCardClickListener>();

	/**
	 * The context is not kept here, unlike cardslib's Card, which stores it.
	 */
	public Card(Context context, int innerLayout) {
		mInnerLayout = innerLayout;
	}

	/** Called by the adapter with the inflated inner layout, to fill its views. */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}

	public void addCardThumbnail(CardThumbnail thumbnail) {
		mThumbnail = thumbnail;
	}

	/** Listener for one area of the card (CLICK_LISTENER_THUMBNAIL_VIEW or CLICK_LISTENER_CONTENT_VIEW). */
	public void addPartialOnClickListener(int area, OnCardClickListener listener) {
		synchronized (mPartialListeners) {
			mPartialListeners.put(area, listener);
		}
	}

	int getInnerLayout() {
		return mInnerLayout;
	}

	CardThumbnail getCardThumbnail() {
		return mThumbnail;
	}

	OnCardClickListener getPartialOnClickListener(int area) {
		synchronized (mPartialListeners) {
			return mPartialListeners.get(area);
		}
	}
}
