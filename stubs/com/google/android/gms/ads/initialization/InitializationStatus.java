package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' InitializationStatus: handed over, never read by the app. */
public interface InitializationStatus {
}
