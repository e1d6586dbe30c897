/*
 * Immutable sample of a stroke, holding its position and the time value that
 * LoadAndSaveExistingDraw saves and reads back.
 */
package com.dalrivo.data;

/**
 * One recorded point of a stroke and the time it was drawn at.
 */
public class PointAndTime {
	private float _x;
	private float _y;
	private long _time;

	public PointAndTime(float x, float y, long time)
	{
		_x = x;
		_y = y;
		_time = time;
	}

	public float getX() {
		return _x;
	}

	public float getY() {
		return _y;
	}

	public long getTime() {
		return _time;
	}
}
