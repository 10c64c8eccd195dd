// Stand-in for Crashlytics, the crash-report kit handed to Fabric.with, which is not served: it
// reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
