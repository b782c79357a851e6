/*
 * Sets up the route library singleton with the application context, an app name and a library path
 * before any activity uses it.
 */
package com.talletro.requestUtils;

import android.app.Application;

import com.talletro.requestUtils.routelibrary.controller.RouteLibraryController;

public class RouteApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RouteLibraryController.getInstance().initRouteLibrary(this, "familycamera");
		RouteLibraryController.getInstance().setLibraryPath("test.server.example");
	}
}
