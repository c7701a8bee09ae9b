// Stand-in for Answers' ShareEvent, written from the app's calls.
package com.crashlytics.android.answers;

public class ShareEvent {
}
