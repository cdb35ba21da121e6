package com.elletor.sparemart.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that add themselves, so quitting can close them all.
 */
public class CnbmApplication {

	private static CnbmApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	private CnbmApplication() {
	}

	public static synchronized CnbmApplication getInstance() {
		if (instance == null) {
			instance = new CnbmApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Closes every activity kept.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
