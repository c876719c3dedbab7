/*
 * Shared static list of activities that log-out code finishes together.
 */
package com.alsania.imshow.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay  {
    public static List<Activity> activityList = new ArrayList<>();

}
