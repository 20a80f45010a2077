/*
 * Keeps the application context in a public static field once the app is created, for static
 * access.
 */
package com.syverio.sensity;

import android.app.Application;
import android.content.Context;

public class HandsomeApplication extends Application {

	/**
	 * Stays null until onCreate runs.
	 */
	public static Context mContext;
	//控制是否打日志，debug 用
	public static boolean OPEN_LOG=true;
	public HandsomeApplication() {
		super();
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext=getApplicationContext();
		
	}
	
}
