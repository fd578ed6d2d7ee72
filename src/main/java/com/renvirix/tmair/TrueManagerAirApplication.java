/*
 * Application class that only inherits multidex setup from MultiDexApplication.
 */
package com.renvirix.tmair;

import androidx.multidex.MultiDexApplication;

public class TrueManagerAirApplication extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
