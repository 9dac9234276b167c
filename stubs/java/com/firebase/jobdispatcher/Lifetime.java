/*
 * Stand-in for Firebase JobDispatcher's Lifetime constants, which no registry serves. Alarms are
 * kept while the app is installed and the device runs.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
