/*
 * Robolectric shadows that make the host behave like a device for the code under test.
 */
package com.dalrivo;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Where Robolectric, the host of the tests and the start, differs from a device running this
 * manifest; robolectric.properties installs these for every run.
 */
public class HostShadows {

	/** The home screen applies a provider's update to each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// The provider-wide update is applied to every widget id registered for that provider,
			// through the id-based overload.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
}
