// Stand-in for the ColorPickerView library (afzkl.development.colorpickerview): a touch colour picker.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue runs across x. Down the y axis the top half goes from white to the full hue
 * (saturation 0 to 1), the bottom half from the full hue to black (value 1 to 0).
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int newColor);
	}

	private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
			Color.MAGENTA, Color.RED};

	private final Paint mPaint = new Paint();
	private final Paint mMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener mListener;
	private int mColor = Color.BLACK;
	private float mX, mY = 1;	// marker, as fractions of the width and height

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarker.setStyle(Paint.Style.STROKE);
		mMarker.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		setColor(color, false);
	}

	/** Shows the colour; with callback the listener is told of it. */
	public void setColor(int color, boolean callback) {
		mColor = color;
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		mX = hsv[0] / 360f;
		mY = hsv[2] >= 1f ? hsv[1] / 2f : 1f - hsv[2] / 2f;
		invalidate();
		if (callback && mListener != null)
			mListener.onColorChanged(mColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getWidth() == 0 || getHeight() == 0)
			return false;
		getParent().requestDisallowInterceptTouchEvent(true);
		float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
		float y = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
		float[] hsv = {Math.min(x * 360f, 359.9f), y < 0.5f ? y * 2f : 1f, y < 0.5f ? 1f : 2f - y * 2f};
		mColor = Color.HSVToColor(hsv);
		mX = x;
		mY = y;
		invalidate();
		if (mListener != null)
			mListener.onColorChanged(mColor);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, mPaint);
		mPaint.setShader(new LinearGradient(0, 0, 0, h, new int[] {Color.WHITE, Color.TRANSPARENT, Color.BLACK},
				null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, mPaint);
		mMarker.setColor(mY < 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(mX * w, mY * h, 6 * getResources().getDisplayMetrics().density, mMarker);
	}
}
