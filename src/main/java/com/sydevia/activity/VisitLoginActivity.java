/*
 * Inflates the visit-login layout when the activity is created and defines no other behavior.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.os.Bundle;

import com.xm.csee.R;

public class VisitLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_login);
	}
	
	
}
