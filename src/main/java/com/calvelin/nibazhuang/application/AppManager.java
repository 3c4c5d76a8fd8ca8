/*
 * Keeps one shared stack of live activities. The base activities push themselves on create and
 * remove themselves on destroy, so other code can finish screens by instance or by class.
 */
package com.calvelin.nibazhuang.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 管理打开着的Activity
 */
public class AppManager {

    private static final AppManager appManager = new AppManager();

    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return appManager;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    /**
     * 结束指定类的所有Activity
     */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy because finishActivity removes from the stack mid-loop; only an exact
        // class match is finished, not subclasses.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }
}
