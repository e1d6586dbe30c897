// Stand-in for the cardslib library's CardArrayAdapter (it.gmariotti.cardslib): shows Cards in a list.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {

	public CardArrayAdapter(Context context, List<Card> cards) {
		super(context, 0, cards);
	}

	/** Builds the card: thumbnail on the left, the card's inner layout on the right. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This stub ignores convertView and builds a new view for every row, while the library's
		// adapter reuses recycled card views.
		Card card = getItem(position);
		Context context = getContext();
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		LinearLayout cardView = new LinearLayout(context);
		cardView.setGravity(Gravity.CENTER_VERTICAL);
		cardView.setPadding(pad, pad, pad, pad);

		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageParams.rightMargin = pad;
		cardView.addView(image, imageParams);
		CardThumbnail thumbnail = card.getCardThumbnail();
		if (thumbnail == null)
			image.setVisibility(View.GONE);
		else {
			thumbnail.showIn(image);
			thumbnail.setupInnerViewElements(cardView, image);
		}

		FrameLayout content = new FrameLayout(context);
		cardView.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		View inner = LayoutInflater.from(context).inflate(card.getInnerLayout(), content, false);
		content.addView(inner);
		card.setupInnerViewElements(content, inner);

		setAreaListener(card, Card.CLICK_LISTENER_THUMBNAIL_VIEW, image);
		setAreaListener(card, Card.CLICK_LISTENER_CONTENT_VIEW, inner);
		return cardView;
	}

	private static void setAreaListener(final Card card, int area, View view) {
		final Card.OnCardClickListener listener = card.getPartialOnClickListener(area);
		if (listener != null)
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(card, v);
				}
			});
	}
}
