// A plain stand-in for Crashlytics (not served here), written from the app's calls: the app only
// creates one to hand to Fabric.with. It records and reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
