/*
 * Collapses long text to a fixed number of lines that ends in an ellipsis and a colored bold
 * suffix built from HTML. After the normal measure, if the view is not expanded and the layout has
 * more lines than allowed, it trims the text from the end until text plus suffix is no wider than
 * the measured width of the kept lines. It then sets that collapsed text and measures again. The
 * collapsed text is cached; the next measure that fits sets isCache, and later measures then skip
 * the work. setExpand switches between the cached collapsed text and a full text passed in.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

public class DescriptionTextView extends TextView {

    /**
     * Number of lines kept when the text is collapsed.
     */
    private static final int MAX_LINE = 4;

    private static final String postfix = "<font color=#f02438><b>Подробнее</b></font>";

    private static final String ELLIPSIZE_STRING = "... ";

    private int maxLines = MAX_LINE;

    private boolean mExpand = false;

    private CharSequence originalText;

    private Spanned cachedCollapseText;

    private boolean isCache = false;

    private boolean postfixAdded;

    public DescriptionTextView(Context context) {
        this(context, null);
    }

    public DescriptionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DescriptionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Ellipsizing is turned off because onMeasure appends its own ellipsis and suffix.
        setEllipsize(null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // Keeps a plain String of every text set, with spans dropped; onMeasure later overwrites
        // it with the trimmed text.
        originalText = String.valueOf(text);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Once the cache is ready, collapsed measures return right after the base measure, so the
        // trim loop does not run on every layout.
        if (isCache && !isExpanded()) {
            return;
        }

        Layout l = getLayout();
        if (!isExpanded()) {
            if (l != null) {
                if (l.getLineCount() > maxLines) {
                    int indexStartViewLine = l.getLineStart(0);
                    // End offset of the last kept line, so the substring covers all the collapsed
                    // lines.
                    int indexEndViewLine = l.getLineEnd(MAX_LINE-1);
                    // The kept lines are measured as one string laid end to end, with a fresh
                    // Paint at the view's text size; the trim loop compares against this width.
                    int width = getTextWidth(getText().toString().substring(indexStartViewLine, indexEndViewLine), getTextSize());

                    //Computing end line = ellipsize string + Postfix
                    String ellipsizeSting = Html.fromHtml(ELLIPSIZE_STRING + postfix).toString();

                    originalText = getText().toString();
                    // Width of the whole text plus the suffix, measured as a single line.
                    int widthLastLine = getTextWidth(originalText + ellipsizeSting, getTextSize());
                    // Each pass removes the suffix length plus one character from the end, so the
                    // text shrinks in steps; the length check stops the loop once the text is
                    // empty.
                    while (widthLastLine > width && originalText.length() > 0) {
                        int indexLastChar = originalText.length() - 1;

                        //cutEndPoint Represents cut from original text = last char and postfix length
                        int cutEndPoint = indexLastChar - ellipsizeSting.length();
                        // When the text is no longer than the suffix, it is emptied rather than
                        // cut at a negative index.
                        if (cutEndPoint <= 0) {
                            originalText = "";
                        } else {
                            originalText = originalText.toString().substring(0, cutEndPoint);
                        }
                        widthLastLine = getTextWidth(originalText + ellipsizeSting, getTextSize());
                    }

                    // Appending the Spanned from Html.fromHtml, not its plain string, keeps the
                    // suffix's color and bold styling.
                    cachedCollapseText = new SpannableStringBuilder(originalText).append(Html.fromHtml(ELLIPSIZE_STRING + postfix));
                    // This goes through the setText override, which updates originalText again.
                    setText(cachedCollapseText);

                    // Measures again so the view's size matches the shorter text; that pass finds
                    // the line count within the limit and reaches the isCache branch.
                    measure(widthMeasureSpec, heightMeasureSpec);

                } else if (!isExpanded() && !isCache && cachedCollapseText != null) {
                    // The cache is marked ready only after a collapsed text has been built and now
                    // fits.
                    isCache = true;
                }

            }
        }
    }


    /**
     * When expanded, the given text is shown. When collapsed, the cached text is shown once one
     * exists; otherwise the given text is shown, and the next measure collapses it if it is too
     * long.
     */
    public void setExpand(boolean canExpand, Spanned text) {
        this.mExpand = canExpand;
        if (!mExpand && isCache) {
                    setText(cachedCollapseText);
        } else {
            setText(text);
        }
    }

    public boolean isExpanded() {
        return mExpand;
    }

    private int getTextWidth(String text, float textSize) {
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // This is the tight width of the glyph bounds, which can differ slightly from the text's
        // advance width.
        return (int) Math.ceil(bounds.width());
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
