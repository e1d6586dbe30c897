// Stand-in for the ColorPickerView library's ColorPanelView: a panel filled with one colour.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {

	private int mColor = Color.BLACK;

	public ColorPanelView(Context context) {
		this(context, null);
	}

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.GRAY);	// thin border, so white shows on white
		canvas.clipRect(1, 1, getWidth() - 1, getHeight() - 1);
		canvas.drawColor(mColor);
	}
}
