/*
 * Stand-in for android-styled-dialogs 2.x (com.avast.android.dialogs.core.BaseDialogFragment), which no
 * registry here serves. A support DialogFragment whose subclass describes the dialog in build(Builder):
 * title, message, a custom view, a list of items and the negative/positive buttons. The Builder lays
 * them out in code (a title, a body, a button bar) and the result is the fragment's view, so
 * getView() is the dialog content while it shows. Buttons call their listeners and do not dismiss.
 */
package com.avast.android.dialogs.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public abstract class BaseDialogFragment extends DialogFragment {

    /** Fills the builder with what the dialog shows and returns it. */
    protected abstract Builder build(Builder builder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        // The title is part of the content built below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return build(new Builder(inflater.getContext())).create();
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private ListAdapter mListAdapter;
        private int mListCheckedItemIdx = -1;
        private AdapterView.OnItemClickListener mOnItemClickListener;
        private CharSequence mPositiveButtonText;
        private View.OnClickListener mPositiveButtonListener;
        private CharSequence mNegativeButtonText;
        private View.OnClickListener mNegativeButtonListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /** A list of items; checkedItemIdx is the item the list starts at (-1 for none). */
        public Builder setItems(ListAdapter listAdapter, int checkedItemIdx, AdapterView.OnItemClickListener listener) {
            mListAdapter = listAdapter;
            mListCheckedItemIdx = checkedItemIdx;
            mOnItemClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        /** Lays out what was set: title, then message, custom view and items, then the buttons. */
        View create() {
            int padding = dp(24);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(0, padding, 0, mPositiveButtonText == null && mNegativeButtonText == null ? padding : dp(8));

            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                title.setPadding(padding, 0, padding, dp(16));
                root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The body parts share the height left by the title and the buttons, so a dialog with a
            // fixed window height keeps its buttons on screen.
            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setText(mMessage);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                message.setPadding(padding, 0, padding, 0);
                ScrollView scroll = new ScrollView(mContext);
                scroll.addView(message);
                root.addView(scroll, bodyParams());
            }
            if (mView != null) {
                root.addView(mView, bodyParams());
            }
            if (mListAdapter != null) {
                ListView list = new ListView(mContext);
                list.setAdapter(mListAdapter);
                list.setOnItemClickListener(mOnItemClickListener);
                if (mListCheckedItemIdx >= 0 && mListCheckedItemIdx < mListAdapter.getCount()) {
                    list.setSelection(mListCheckedItemIdx);
                }
                root.addView(list, bodyParams());
            }
            if (mPositiveButtonText != null || mNegativeButtonText != null) {
                LinearLayout buttons = new LinearLayout(mContext);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                buttons.setGravity(Gravity.END);
                buttons.setPadding(dp(8), dp(8), dp(8), 0);
                if (mNegativeButtonText != null) {
                    buttons.addView(makeButton(mNegativeButtonText, mNegativeButtonListener));
                }
                if (mPositiveButtonText != null) {
                    buttons.addView(makeButton(mPositiveButtonText, mPositiveButtonListener));
                }
                root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return root;
        }

        private Button makeButton(CharSequence text, View.OnClickListener listener) {
            Button button = new Button(mContext, null, android.R.attr.buttonBarButtonStyle);
            button.setText(text);
            button.setOnClickListener(listener);
            return button;
        }

        private LinearLayout.LayoutParams bodyParams() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        }

        private int dp(int value) {
            return Math.round(value * mContext.getResources().getDisplayMetrics().density);
        }
    }
}
