// A plain stand-in for the Fabric SDK (not served here), written from the app's calls: the type of
// what the app hands to Fabric.with (the app passes a Crashlytics instance).
package io.fabric.sdk.android;

public abstract class Kit {
}
