/*
 * Stand-in for Crashlytics Beta (com.crashlytics.android.beta.Beta), the test-build update kit,
 * which no registry here serves. It only lets Crashlytics.Builder take it; it checks for nothing.
 */
package com.crashlytics.android.beta;

public class Beta {
}
