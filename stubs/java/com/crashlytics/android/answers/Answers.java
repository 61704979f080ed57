/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers), the event analytics kit,
 * which no registry here serves. It only lets Crashlytics.Builder take it; it sends nothing.
 */
package com.crashlytics.android.answers;

public class Answers {
}
