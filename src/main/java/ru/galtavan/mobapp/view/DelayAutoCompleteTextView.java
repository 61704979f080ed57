/*
 * Delays autocomplete filtering until typing pauses. Each text change shows an optional progress
 * bar and reschedules one pending message. Only when that message fires, after mAutoCompleteDelay
 * milliseconds, does the base class filter. onFilterComplete hides the bar again.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Delay in milliseconds.
     */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;

    private static final int MESSAGE_TEXT_CHANGED = 100;

    private ProgressBar mLoadingIndicator;

    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    /**
     * Bound to the thread that creates the view. It passes the queued text straight to the base
     * class's filtering and skips the override below. obtainMessage(what, obj) does not set arg1,
     * so keyCode arrives as 0.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A threshold of 1 lets a single typed character start filtering.
        setThreshold(1);
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.mLoadingIndicator = loadingIndicator;
    }

    public void setAutoCompleteDelay(int autoCompleteDelay) {
        this.mAutoCompleteDelay = autoCompleteDelay;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // Removing the pending message first means only the last change within the delay is
        // filtered. Example: keys at 0, 300 and 600 ms with the 1000 ms default give one filter at
        // 1600 ms.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text),
                mAutoCompleteDelay);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            // INVISIBLE hides the bar but keeps its space in the layout.
            mLoadingIndicator.setVisibility(View.INVISIBLE);
        }
        super.onFilterComplete(count);
    }
}
