/*
 * Pairs an Android Paint with the Path it draws, both fixed at construction and read back through
 * getters.
 */
package com.dalrivo.data;

import android.graphics.Paint;
import android.graphics.Path;

public class PaintAndPath
{
	private Paint _paint;
	private Path _path;

	public PaintAndPath(Paint paint, Path path)
	{
		_paint = paint;
		_path = path;

	}

	public Paint getPaint()
	{
		return this._paint;
	}

	public Path getPath()
	{
		return this._path;
	}

}
