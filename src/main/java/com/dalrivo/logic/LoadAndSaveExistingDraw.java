/*
 * Persists a sign's strokes as JSON so a design can be reopened and edited. drawFinished writes
 * the DigitView's DrawData list to the sign's .json path, and setExistingDrawData rebuilds the
 * same list from that file. Both build the path from the design and sign given to the constructor,
 * so writer and reader must be made with the same pair.
 */
package com.dalrivo.logic;

import android.content.Context;

import com.dalrivo.data.ColorAndWidth;
import com.dalrivo.data.DrawData;
import com.dalrivo.data.PointAndTime;
import com.dalrivo.logic.utils.Log;
import com.dalrivo.logic.utils.Utility;
import com.dalrivo.ui.DigitView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the strokes of a sign as its stroke-data file (JSON: a list of strokes, each with
 * color, width and points of x, y, time) and reads them back.
 */
public class LoadAndSaveExistingDraw implements DrawHandle {

	private String _designName;
	private String _sign;

	public LoadAndSaveExistingDraw(String designName, String sign) {
		_designName = designName;
		_sign = sign;
	}

	@Override
	public void drawFinished(DigitView dv, Context context) {
		File file = new File(Utility.getJsonPath(context, _designName, _sign));
		// Creates the design folder on the first save; the file itself is overwritten on each
		// save.
		file.getParentFile().mkdirs();
		try {
			JSONArray strokes = new JSONArray();
			for (DrawData dd : dv.getDrawData()) {
				JSONArray points = new JSONArray();
				for (PointAndTime pt : dd.getPointsAndTime())
					points.put(new JSONObject().put("x", (double)pt.getX()).put("y", (double)pt.getY()).put("time", pt.getTime()));
				strokes.put(new JSONObject().put("color", dd.getColorsAndWidth().getColor())
						.put("width", (double)dd.getColorsAndWidth().getWidth()).put("points", points));
			}
			// The file is opened only after the whole JSON is built, so a JSONException leaves the
			// previous file untouched.
			FileOutputStream out = new FileOutputStream(file);
			out.write(strokes.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException | JSONException e) {
			// Failures are only logged; the caller is not told.
			Log.d("LoadAndSaveExistingDraw", "Could not write " + file + ": " + e);
		}
	}

	/**
	 * The saved strokes of the sign, or null when it has none.
	 */
	public List<DrawData> setExistingDrawData(Context context) {
		File file = new File(Utility.getJsonPath(context, _designName, _sign));
		// A sign that was never saved returns null, and so does an unreadable file below, so
		// callers cannot tell the two apart.
		if (!file.exists())
			return null;
		try {
			byte[] bytes = new byte[(int)file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			// readFully fills exactly file.length() bytes or throws EOFException, which is an
			// IOException handled below.
			in.readFully(bytes);
			in.close();
			JSONArray strokes = new JSONArray(new String(bytes, "UTF-8"));
			List<DrawData> drawData = new ArrayList<DrawData>();
			for (int i = 0; i < strokes.length(); i++) {
				JSONObject stroke = strokes.getJSONObject(i);
				DrawData dd = new DrawData();
				// Each stroke needs width, color and points; a missing key throws, and the whole
				// read returns null rather than a partial list.
				dd.setColorAndWidth(new ColorAndWidth((float)stroke.getDouble("width"), stroke.getInt("color")));
				JSONArray points = stroke.getJSONArray("points");
				for (int j = 0; j < points.length(); j++) {
					JSONObject p = points.getJSONObject(j);
					// Points are added in file order, which is the order they were saved in.
					dd.SetPointAndTime(new PointAndTime((float)p.getDouble("x"), (float)p.getDouble("y"), p.getLong("time")));
				}
				drawData.add(dd);
			}
			return drawData;
		} catch (IOException | JSONException e) {
			Log.d("LoadAndSaveExistingDraw", "Could not read " + file + ": " + e);
			return null;
		}
	}
}
