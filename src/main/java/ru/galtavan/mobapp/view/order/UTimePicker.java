/*
 * Limits a time picker to a range of whole hours and to the minutes 00, 20 and 40. It does this by
 * reaching the platform's inner hour and minute NumberPickers and remapping them to 0-based index
 * ranges. setIntervals must run first, because it fills the hours table and the minute bounds that
 * setDate and the wrapped listener read. setDate then selects the indices that match a time. The
 * listener installed through setOnTimeChangedListener turns indices back into clock values and
 * narrows the minute range on the first and last hour.
 */
package ru.galtavan.mobapp.view.order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UTimePicker extends TimePicker{
    
    NumberPicker mMinutePicker;
    NumberPicker mHourPicker;
    DecoratedOnTimeChangedListener decoratedOnTimeChangedListener;
    /**
     * Clock hour shown at each hour index; it is null until setIntervals runs, and the listener
     * forwards nothing while it is null.
     */
    int[] hours;
    int[] minutes = {0, 20, 40};
    /**
     * These hold the number of slots left in the first hour, the first allowed slot index in that
     * hour, and the highest slot index allowed in the last hour.
     */
    int firstMinutesInterval;
    int firstMinutesOffset;
    int  lastMinutesInterval;
    
    
    public UTimePicker(Context context) {
        super(context);
        init();
    }

    public UTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    }
    
    /**
     * Picks the positions whose stored hour and minute equal the parsed time, passing indices
     * rather than clock values because the pickers were remapped. A minute such as 15 has no match
     * and leaves the minute as it was, and a parse failure changes nothing.
     */
    public void setDate(String deliveryDate) {
        try {
            int h = 0, m = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date parsedDate = sdf.parse(deliveryDate);
            //get start hour
            for (int i = 0; i < hours.length; i++) {
                if(hours[i] == parsedDate.getHours())  {
                    h = i;
                    setCurrentHour(h);
                }
            }
            //get start minutes
            for(int i = 0; i < minutes.length; i++) {
                if (minutes[i] == parsedDate.getMinutes()) {
                    m = i;
                    setCurrentMinute(m);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    
    private void init () {
        setCurrentHour(0);
        setCurrentMinute(0);
        setIs24HourView(true); //to display 24-hour format 
        // The picker is left out of its parent's state saving and restoring, but it still saves
        // its own state when asked directly.
        setSaveFromParentEnabled(false);
        setSaveEnabled(true);
    }
    
    /*
    * Sets intervals
    * StartIntervalTime in format "dd-MM-yyyy HH:mm:ss"
    * EndIntervalTime in format "dd-MM-yyyy HH:mm:ss"
    * */
    public void setIntervals(String startIntervalTime, String endIntervalTime) {
        
        // If parsing fails, these stay at the current moment and the range is built from it.
        Date startTime = new Date();
        Date endTime = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            startTime = sdf.parse(startIntervalTime);
            endTime = sdf.parse(endIntervalTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // One label per hour from start to end inclusive: 09:00 to 18:40 gives 10 labels, 9 to 18,
        // at indices 0 to 9.
        String[] displayHours = new String[endTime.getHours() - startTime.getHours() + 1];
        hours = new int[displayHours.length];
        for (int i = 0, k = startTime.getHours(); k <= endTime.getHours(); i++, k++) {
            displayHours[i] = "" + k;
            hours[i] = k;
        }
        
        String[] displayMinutes = new String[]{"00", "20", "40"};
        // A start at 10:40 gives 3 - 2 = 1 slot. Integer division drops the remainder, so 10:50
        // behaves like 10:40.
        firstMinutesInterval = displayMinutes.length - startTime.getMinutes() / 20;
        firstMinutesOffset = startTime.getMinutes() / 20;
        // An end at 18:20 gives 1, so the last hour offers 00 and 20.
        lastMinutesInterval = endTime.getMinutes() / 20;
        
        try {
            // The ids of TimePicker's internal hour and minute pickers are read by reflection. If
            // the class or a field is missing, the exception is printed and the pickers keep their
            // default ranges.
            Class<?> systemResources = Class.forName("com.android.internal.R$id");
            Field f2 = systemResources.getField("minute");
            Field f3 = systemResources.getField("hour");
            mMinutePicker = (NumberPicker) findViewById(f2.getInt(null));
            mMinutePicker.setMinValue(0);
            mMinutePicker.setMaxValue(displayMinutes.length - 1);
            mMinutePicker.setDisplayedValues(displayMinutes);
            mMinutePicker.setOnLongPressUpdateInterval(100);
            mMinutePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            mHourPicker = (NumberPicker)findViewById(f3.getInt(null));
            mHourPicker.setMinValue(0);
            mHourPicker.setMaxValue(displayHours.length - 1);
            mHourPicker.setDisplayedValues(displayHours);
            mHourPicker.setOnLongPressUpdateInterval(100);
            mHourPicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void setOnTimeChangedListener (TimePicker.OnTimeChangedListener onTimeChangedListener) {
        decoratedOnTimeChangedListener = new DecoratedOnTimeChangedListener();
        decoratedOnTimeChangedListener.setTimeChangeListener(onTimeChangedListener);
        super.setOnTimeChangedListener(decoratedOnTimeChangedListener);
    }
    
    public DecoratedOnTimeChangedListener geOnTimeChangedListener() {
        return decoratedOnTimeChangedListener;
    }

    public class DecoratedOnTimeChangedListener implements TimePicker.OnTimeChangedListener{
        
        OnTimeChangedListener mTimeChangeListener;
    
        public void setTimeChangeListener(OnTimeChangedListener mTimeChangeListener) {
            this.mTimeChangeListener = mTimeChangeListener;
        }
    
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // hourOfDay and minute arrive as indices; on a range starting at 9, hour index 2 is
            // reported as 11 and minute index 1 as 20.
            if (mTimeChangeListener != null && hours != null) {
                mTimeChangeListener.onTimeChanged(view, hours[hourOfDay], minutes[minute]);
                if (mMinutePicker == null)
                    return;
                // change maxvalue of minutes if hours are the last(largest) or
                // the first(lowest) 
                if(hourOfDay == hours.length - 1) {
                    mMinutePicker.setMinValue(0);
                    mMinutePicker.setMaxValue(lastMinutesInterval);
                }
                else if(hourOfDay == 0) {
                    // With start 10:20 the offset is 1 and the interval is 2, so the first hour
                    // allows indices 1 and 2.
                    mMinutePicker.setMinValue(firstMinutesOffset);
                    mMinutePicker.setMaxValue(firstMinutesOffset + firstMinutesInterval - 1);
                }
                else {
                    mMinutePicker.setMinValue(0);
                    mMinutePicker.setMaxValue(minutes.length - 1);
                }
            }
        }
    }
}
