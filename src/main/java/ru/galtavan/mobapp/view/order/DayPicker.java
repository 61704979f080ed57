/*
 * Builds a horizontal strip of day buttons from dd-MM-yyyy strings and inserts it at the top of a
 * given layout. init sets orientation and padding, has addButtons create one RadioButton per date,
 * then weights the group by button count. Each button keeps its date string as tag and its list
 * index as id, so the checked id maps back to the input list. measure can be called afterwards to
 * give every button one height.
 */
package ru.galtavan.mobapp.view.order;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.util.TimeFormattingUtils;

public class DayPicker extends RadioGroup {
    /**
     * Creates the buttons and, cast to FragmentActivity, yields the screen width.
     */
    Context mContext;


    public DayPicker(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Only this constructor builds buttons; the others leave the group empty until init is called.
     */
    public DayPicker(Context context, ArrayList<String> dates, LinearLayout linearLayout) {
        super(context);
        mContext = context;
        init(dates, linearLayout);
    }

    public DayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void addButtons(List<String> dates) {
        RadioGroup.LayoutParams params;
        for (String i : dates) {
            params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

            // indexOf returns the first match, so a repeated date string shares the flags, id and
            // insert index of its first occurrence.
            boolean isFirst = dates.indexOf(i) == 0;
            boolean isLast = dates.indexOf(i) == dates.size() - 1;

            RadioButton radioButton = new RadioButton(mContext);

            ColorStateList colors = null;
            // Parses the text_selector colour resource as XML into a state list so text colour
            // follows the checked state; a failure is only printed.
            try {
                int colorId = getColorsId(R.color.text_selector);
                XmlResourceParser xmlParser = getResources().getXml(colorId);
                colors = ColorStateList.createFromXml(getResources(), xmlParser);
            } catch (Exception e) {
                e.printStackTrace();
            }

            radioButton.setTextColor(colors);

            radioButton.setLayoutParams(params);
            radioButton.setTag(i);
            radioButton.setText(getFormattedDate(i, isFirst));
            radioButton.setId(dates.indexOf(i));
            Log.d("Delivery tag", radioButton.getTag() + " " + radioButton.getId());
            addView(radioButton, dates.indexOf(i));

            // Exactly three dates get the larger micro text size; any other count gets the smaller
            // one.
            if(dates.size() == 3) {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.micro_t_s));
            } else
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.very_micro_t_s));
            // Splits the screen width minus one std_margin evenly: a 1080 px screen, a 32 px
            // margin and 4 dates give (1080 − 32) / 4 = 262 px per button.
            radioButton.setMinWidth((int)((getScreenWidth()-getResources().getDimension(R.dimen.std_margin))/dates.size()));
            radioButton.setMinHeight((int)getResources().getDimension(R.dimen.std_margin));
            radioButton.setMaxHeight(128);
            Log.d("Added date: ", radioButton.getText().toString());
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            radioButton.setPadding(4, 4, 4, 4);

            // The first and last buttons get the left and right drawables, middle ones the center
            // drawable, as both background and button image.
            if (isFirst) {
                radioButton.setBackground(getResources().getDrawable(R.drawable.day_button_left));
                radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.day_button_left));
            } else if (isLast) {
                radioButton.setBackground(getResources().getDrawable(R.drawable.day_button_right));
                radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.day_button_right));
            } else {
                radioButton.setBackground(getResources().getDrawable(R.drawable.day_button_center));
                radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.day_button_center));
            }
        }
    }

    /**
     * Returns the given resource id unchanged.
     */
    private int getColorsId(int text_selector) {
        return text_selector;
    }

    public int getScreenWidth() {
        // Throws ClassCastException when the context is not a FragmentActivity.
        Display display = ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public void init(ArrayList<String> dates, LinearLayout linearLayout) {
        setOrientation(RadioGroup.HORIZONTAL);
        setPadding(8, 8, 8, 8);

        addButtons(dates);

        // More than three buttons give the group weight 4, otherwise 3.
        LayoutParams layoutParams = (getChildCount() > 3) ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 4.0f) : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3.0f);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Index 0 puts the strip before the layout's existing children; a view can have only one
        // parent, so init runs once per instance.
        linearLayout.addView(this, 0);
    }

    /**
     * Compares against today and tomorrow in the same dd-MM-yyyy form, using contains;
     * Calendar.add rolls over month and year ends.
     */
    String setFirst(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String today = simpleDateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String tomorrow = simpleDateFormat.format(calendar.getTime());

        if (date.contains(today)) {
            return "Сегодня, ";
        } else if (date.contains(tomorrow)) {
            return "Завтра, ";
        } else {
            return "";
        }
    }

    /**
     * The label is the today or tomorrow prefix, the day number and month name, a comma and line
     * break, then the weekday on the second line.
     */
    public SpannableStringBuilder getFormattedDate(String date, boolean isFirstOrToday) {
        Date date1 = new Date();
        SpannableStringBuilder dateString = new SpannableStringBuilder();
        try {
            // On a parse failure date1 keeps the current time, so day and weekday show today while
            // the prefix still comes from the raw string.
            date1 = new SimpleDateFormat("dd-MM-yyyy").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateString.append(setFirst(date));
        dateString.append(new SimpleDateFormat("dd").format(date1)).append(" " + TimeFormattingUtils.getMonth(new SimpleDateFormat("MM").format(date1)) + ",\n");

        dateString.append(TimeFormattingUtils.getWeekDay(date1));

        return dateString;
    }

    public void measure() {
        // Measures the first button unconstrained and gives it that height plus std_margin; needs
        // at least one child.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams lp = getChildAt(0).getLayoutParams();
        lp.height = (int) (getChildAt(0).getMeasuredHeight() + getResources().getDimension(R.dimen.std_margin));
        // Every child receives the same LayoutParams instance, so all buttons share the first
        // button's height, width and weight.
        for (int i = 0; i < getChildCount();i++)
            getChildAt(i).setLayoutParams(lp);
        Log.d("LayoutParams", lp.height + " " + lp.width);

        setMeasuredDimension(lp.width, lp.height);
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


}
