/*
 * Stand-in for the Answers kit of Crashlytics, written for this project: an outside analytics
 * service that cannot be had here. The app only hands it to Fabric.with.
 */
package com.crashlytics.android.answers;

public class Answers {
}
