/*
 * Stand-in for Google Mobile Ads' AdListener. With no ad server nothing is ever loaded, so no
 * callback is ever made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
