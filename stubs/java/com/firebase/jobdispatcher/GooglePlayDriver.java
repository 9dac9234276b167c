/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver, which no registry serves. It only holds
 * the context; FirebaseJobDispatcher schedules through AlarmManager.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
