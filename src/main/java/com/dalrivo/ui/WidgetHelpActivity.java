/*
 * Shows the widget help screen and lets the links in its placing-widgets text respond to taps.
 */
package com.dalrivo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.dalrivo.R;

public class WidgetHelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_help_activity);
		
		TextView textView = (TextView)findViewById(R.id.placing_widgets);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	
}
