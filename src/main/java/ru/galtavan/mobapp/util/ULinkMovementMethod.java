package ru.galtavan.mobapp.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.Item;

/**
 * Link handling for TextViews with HTML texts (item descriptions, characteristics). A tapped link
 * that ULinkEntity reads as an in-app target (item, catalog, action, search) goes to
 * Listener.processAppUri, any other http(s) link to Listener.processHttpLink. Other links (mail,
 * phone) and all taps while no listener is set get the platform's default handling.
 * <p>
 * One shared instance; the listener (the host activity) is held weakly so the instance does not
 * keep a destroyed activity alive.
 */
public class ULinkMovementMethod extends LinkMovementMethod {

    public interface Listener {
        void processHttpLink(String uriString);

        void processAppUri(String uriString);
    }

    private static ULinkMovementMethod sInstance;

    private WeakReference<Listener> mListener = new WeakReference<>(null);

    public static synchronized ULinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ULinkMovementMethod();
        }
        return sInstance;
    }

    public void setListener(Listener listener) {
        mListener = new WeakReference<>(listener);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Listener listener = mListener.get();
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
            URLSpan span = findUrlSpan(widget, buffer, event);
            if (span != null && dispatch(span.getURL(), listener)) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Sends the URL to the matching listener method and returns true, or returns false for a link
     * that is neither in-app nor http(s).
     */
    static boolean dispatch(String url, Listener listener) {
        final int[] kind = {0};
        ULinkEntity.parseUri(url, new ULinkEntity.ULinkParserResultListener() {
            @Override
            public void processItemEntity(Item item) {
                kind[0] = 1;
            }

            @Override
            public void processCatalogEntity(Category category) {
                kind[0] = 1;
            }

            @Override
            public void processActionEntity(String alias) {
                kind[0] = 1;
            }

            @Override
            public void processSearchEntity(String searchString) {
                kind[0] = 1;
            }

            @Override
            public void processHttpLinkEntity(String uriString) {
                kind[0] = 2;
            }

            @Override
            public void processUnknownEntity(String uriString) {
            }
        });
        if (kind[0] == 1) {
            listener.processAppUri(url);
            return true;
        }
        if (kind[0] == 2) {
            listener.processHttpLink(url);
            return true;
        }
        return false;
    }

    private static URLSpan findUrlSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
