/*
 * Stand-in for html-textview (org.sufficientlysecure.htmltextview.HtmlTextView), which no registry here
 * serves. A TextView that shows an HTML string through android.text.Html, with clickable links;
 * LocalImageGetter resolves <img src="name"> to the drawable of that name in the app's resources.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows html (null shows nothing); images are taken from the local resources. */
    public void setHtmlFromString(String html, LocalImageGetter imageGetter) {
        imageGetter.mContext = getContext();
        setText(Html.fromHtml(html == null ? "" : html, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static class LocalImageGetter implements Html.ImageGetter {
        private Context mContext;

        @Override
        public Drawable getDrawable(String source) {
            Resources res = mContext.getResources();
            int id = res.getIdentifier(source, "drawable", mContext.getPackageName());
            if (id == 0) {
                return null;
            }
            Drawable drawable = res.getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    }
}
