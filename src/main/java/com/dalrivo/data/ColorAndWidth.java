/*
 * Holds one stroke colour as an int and a width as a float; the two-argument constructor takes
 * width first, and the no-argument one leaves both at zero.
 */
package com.dalrivo.data;

public class ColorAndWidth {
	private int _color;
	private float _width;
	public ColorAndWidth(float width,int color)
	{
		_color = color;
		_width = width;
		
	}
	public ColorAndWidth()
	{
		
	}
	public float getWidth() {
		return _width;
	}

	public void setWidth(float width) {
		this._width = width;
	}

	public int getColor() {
		return _color;
	}

	public void setColor(int color) {
		this._color = color;
	}

}
