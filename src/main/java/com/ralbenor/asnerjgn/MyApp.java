/*
 * Runs the parent application startup, then passes a fixed key string to
 * MainApplication.classNameLength.
 */
package com.ralbenor.asnerjgn;

import app.core.men.MainApplication;

public class MyApp extends MainApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		MainApplication.classNameLength("YOUR_APP_KEY");
		
	}

}
