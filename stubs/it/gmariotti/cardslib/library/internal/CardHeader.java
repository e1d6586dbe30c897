// Stand-in for the cardslib library's CardHeader (it.gmariotti.cardslib): a header with its own inner layout.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {

	/**
	 * Both arguments are ignored in this stub.
	 */
	public CardHeader(Context context, int innerLayout) {
	}

	/** Called with the inflated header layout, to fill its views. */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}
}
