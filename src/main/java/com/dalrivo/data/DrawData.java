/*
 * Collects the timed points of one drawing with a single colour-and-width setting, where points
 * are appended one at a time and clearData resets both so the object can be reused.
 */
package com.dalrivo.data;

import java.util.ArrayList;
import java.util.List;

public class DrawData {
	List<PointAndTime> pointsAndTime = new ArrayList<PointAndTime>();
	ColorAndWidth colorsAndWidth = new ColorAndWidth();
	
	public List<PointAndTime> getPointsAndTime() {
		return pointsAndTime;
	}
	public void setPointsAndTime(List<PointAndTime> pointsAndTime) {
		this.pointsAndTime = pointsAndTime;
	}
	public ColorAndWidth getColorsAndWidth() {
		return colorsAndWidth;
	}
	public void setColorsAndWidth(ColorAndWidth colorsAndWidth) {
		this.colorsAndWidth = colorsAndWidth;
	}
	public void SetPointAndTime(PointAndTime pt)
	{
		this.pointsAndTime.add(pt);
	}
	public void setColorAndWidth(ColorAndWidth cw)
	{
		this.colorsAndWidth = cw;
	}
	/**
	 * Swaps in a fresh zeroed ColorAndWidth but empties the current list in place, so a list
	 * obtained earlier from getPointsAndTime is emptied too.
	 */
	public void clearData()
	{
		colorsAndWidth = new ColorAndWidth();
		pointsAndTime.clear();
	}
	public long getPointsAndTimeSize()
	{
		
		// Returns 0 if setPointsAndTime has stored null.
		return pointsAndTime != null ? pointsAndTime.size():0;
	}
}
