/*
 * Stand-in for android-styled-dialogs 1.x (eu.inmite.android.lib.dialogs.BaseDialogFragment), which no
 * registry here serves. The 1.x base has the same build(Builder) contract as the 2.x one, so it is the
 * 2.x stand-in (com.avast.android.dialogs.core.BaseDialogFragment) under its old package name.
 */
package eu.inmite.android.lib.dialogs;

public abstract class BaseDialogFragment extends com.avast.android.dialogs.core.BaseDialogFragment {
}
