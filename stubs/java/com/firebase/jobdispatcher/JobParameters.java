/*
 * Stand-in for Firebase JobDispatcher's JobParameters, which no registry serves: the job a
 * JobService was started for, as the alarm's intent carries it.
 */
package com.firebase.jobdispatcher;

import android.content.Intent;

public final class JobParameters {

    final Intent intent;

    JobParameters(Intent intent) {
        this.intent = intent;
    }
}
