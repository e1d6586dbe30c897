/*
 * Records finger strokes as two parallel lists: DrawData, the colour, width and timed points that
 * can be saved and loaded again, and PaintAndPath, the objects onDraw paints. Touch events build
 * both lists together, and SetPathExternaly rebuilds the paths from a saved list, so both always
 * hold the same strokes in the same order. The colour and width set before a stroke begins are
 * fixed into it when the finger goes down. The change flag tracks edits since the last load, and
 * the recent colours list is kept most recent first.
 */
package com.dalrivo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalrivo.R;
import com.dalrivo.data.ColorAndWidth;
import com.dalrivo.data.DrawData;
import com.dalrivo.data.PaintAndPath;
import com.dalrivo.data.PointAndTime;
import com.dalrivo.logic.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The view the user draws a digit on with the finger. Each stroke is kept as DrawData (to save
 * and replay it) and as PaintAndPath (to draw it), on the background colour of the app.
 */
public class DigitView extends View {

	private static final int MAX_LAST_COLORS = 9;	// the recent colours dialog shows 3 by 3

	/**
	 * Index i of _drawData and of _paths is the same stroke; every add, remove and clear changes
	 * both lists, so that the last entry of each is the stroke being drawn.
	 */
	private List<DrawData> _drawData = new ArrayList<DrawData>();
	private List<PaintAndPath> _paths = new ArrayList<PaintAndPath>();
	private List<Integer> _lastColors = new ArrayList<Integer>();
	private int _color = Color.BLACK;
	/**
	 * Pen width is in pixels, converted from 10 dp.
	 */
	private float _width = Utility.convertDpToPixels(10);
	private int _backgroundColor;
	/**
	 * Set by any touch stroke, clear or undo, and reset only when a saved drawing is loaded.
	 */
	private boolean _haveChanges;
	private boolean _drawingNow;
	/**
	 * While false, onTouchEvent returns false without consuming the event, so touches reach other
	 * handlers and nothing is drawn.
	 */
	private boolean _needToDraw = true;

	public DigitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_backgroundColor = getResources().getInteger(R.integer.background_color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(_backgroundColor);
		for (PaintAndPath pp : _paths)
			canvas.drawPath(pp.getPath(), pp.getPaint());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!_needToDraw)
			return false;
		PointAndTime pt = new PointAndTime(event.getX(), event.getY(), event.getEventTime());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Each ACTION_DOWN starts a new stroke with the current colour and width, so a
				// later setColor or setWidth changes only the strokes that follow.
				DrawData dd = new DrawData();
				dd.setColorAndWidth(new ColorAndWidth(_width, _color));
				_drawData.add(dd);
				_paths.add(new PaintAndPath(newPaint(_color, _width), new Path()));
				_drawingNow = true;
				_haveChanges = true;
				addPoint(pt);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves that come after UP or CANCEL, when no stroke is open, are dropped.
				if (_drawingNow)
					addPoint(pt);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (_drawingNow)
					addPoint(pt);
				// UP and CANCEL both add the last point and then close the stroke.
				_drawingNow = false;
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	/** Adds a point to the stroke being drawn (the last one). */
	private void addPoint(PointAndTime pt) {
		// Both lists gain the point together, which keeps the saved data and the painted path in
		// step.
		_drawData.get(_drawData.size() - 1).SetPointAndTime(pt);
		lineTo(_paths.get(_paths.size() - 1).getPath(), pt);
	}

	private static void lineTo(Path path, PointAndTime pt) {
		// the first point is also a line, so a tap leaves a dot
		if (path.isEmpty())
			path.moveTo(pt.getX(), pt.getY());
		path.lineTo(pt.getX(), pt.getY());
	}

	private static Paint newPaint(int color, float width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		return paint;
	}

	/** Replaces the drawing by the given strokes (a saved drawing). */
	public void SetPathExternaly(List<DrawData> drawData) {
		// The list is copied, so strokes drawn later are added to this view's own list and not to
		// the caller's.
		_drawData = new ArrayList<DrawData>(drawData);
		_paths.clear();
		for (DrawData dd : _drawData) {
			Path path = new Path();
			for (PointAndTime pt : dd.getPointsAndTime())
				lineTo(path, pt);
			_paths.add(new PaintAndPath(newPaint(dd.getColorsAndWidth().getColor(), dd.getColorsAndWidth().getWidth()), path));
		}
		// A drawing that was just loaded counts as unchanged.
		_haveChanges = false;
		invalidate();
	}

	public List<DrawData> getDrawData() {
		// Returns the view's live list, which later strokes, undo and clear keep changing.
		return _drawData;
	}

	public void clear() {
		_drawData.clear();
		_paths.clear();
		_haveChanges = true;
		invalidate();
	}

	public void undoLastLine() {
		// Undo on an empty drawing does nothing and leaves the change flag as it is.
		if (_drawData.isEmpty())
			return;
		_drawData.remove(_drawData.size() - 1);
		_paths.remove(_paths.size() - 1);
		_haveChanges = true;
		invalidate();
	}

	public boolean isHaveChanges() {
		return _haveChanges;
	}

	public boolean isDrawingNow() {
		return _drawingNow;
	}

	public void setNeedToDraw(boolean needToDraw) {
		_needToDraw = needToDraw;
	}

	public void setColor(int color) {
		_color = color;
	}

	/** Sets the colour and puts it first in the recent colours (the list is shared, kept in place). */
	public void setColorAndAddToRecent(int color) {
		_color = color;
		// Integer.valueOf makes this remove by value and not by index. For example, with recent
		// [red, blue], picking blue gives [blue, red]. A tenth distinct colour pushes the oldest
		// off the end.
		_lastColors.remove(Integer.valueOf(color));
		_lastColors.add(0, color);
		while (_lastColors.size() > MAX_LAST_COLORS)
			_lastColors.remove(_lastColors.size() - 1);
	}

	public void setLastColors(List<Integer> lastColors) {
		_lastColors = lastColors;
	}

	public List<Integer> getLastColors() {
		return _lastColors;
	}

	public void setWidth(float width) {
		_width = width;
	}

	public float getPenWidth() {
		return _width;
	}
}
