/*
 * Static state shared across the app: an activity list and an integer that starts at nine.
 */
package com.valmefen.cloudpower.app.module.audit.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static int num = 9;

}
