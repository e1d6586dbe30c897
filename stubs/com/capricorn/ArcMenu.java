// Stand-in for the ArcMenu library (com.capricorn.ArcMenu): a toggle whose items fan out on an arc.
package com.capricorn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArcMenu extends ViewGroup {

	private final TextView mToggle;
	private float mFromDegrees = 180, mToDegrees = 270;
	private boolean mExpanded;

	public ArcMenu(Context context) {
		this(context, null);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		int side = dp(48);
		mToggle = new TextView(context);
		mToggle.setText("+");
		mToggle.setTextSize(28);
		mToggle.setTextColor(Color.WHITE);
		mToggle.setGravity(Gravity.CENTER);
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(Color.DKGRAY);
		mToggle.setBackground(circle);
		mToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!mExpanded);
			}
		});
		addView(mToggle, new LayoutParams(side, side));
	}

	/** Items are placed from fromDegrees to toDegrees (0 = right, 90 = down, clockwise on screen). */
	public void setAngles(float fromDegrees, float toDegrees) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		requestLayout();
	}

	/** Adds an item; a tap on it runs the listener and closes the menu. */
	public void addItem(View item, final OnClickListener listener) {
		item.setVisibility(mExpanded ? VISIBLE : INVISIBLE);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				setExpanded(false);
			}
		});
		addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Items appear and vanish at once in this stub, with no animation, unlike the ArcMenu library,
	 * which animates them out along the arc and back.
	 */
	private void setExpanded(boolean expanded) {
		mExpanded = expanded;
		mToggle.setRotation(expanded ? 45 : 0);
		for (int i = 1; i < getChildCount(); i++)
			getChildAt(i).setVisibility(expanded ? VISIBLE : INVISIBLE);
		requestLayout();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private int maxChildSize() {
		int max = 0;
		for (int i = 0; i < getChildCount(); i++)
			max = Math.max(max, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
		return max;
	}

	/** Radius that keeps neighbouring items apart along the arc. */
	private float radius() {
		int max = maxChildSize(), items = getChildCount() - 1;
		float arc = (float) Math.toRadians(Math.abs(mToDegrees - mFromDegrees));
		float spread = items > 1 && arc > 0 ? 1.2f * max * (items - 1) / arc : 0;
		return Math.max(dp(40) + max, spread);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// square with the toggle at its centre and room for the items on the radius
		int side = 2 * (int) radius() + maxChildSize() + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cx = (r - l) / 2, cy = (b - t) / 2;
		float radius = radius();
		int items = getChildCount() - 1;
		for (int i = 0; i <= items; i++) {
			View child = getChildAt(i);
			float x = cx, y = cy;
			if (i > 0) {
				float degrees = items == 1 ? mFromDegrees
						: mFromDegrees + (mToDegrees - mFromDegrees) * (i - 1) / (items - 1);
				x += radius * (float) Math.cos(Math.toRadians(degrees));
				y += radius * (float) Math.sin(Math.toRadians(degrees));
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			child.layout((int) x - w / 2, (int) y - h / 2, (int) x - w / 2 + w, (int) y - h / 2 + h);
		}
	}
}
