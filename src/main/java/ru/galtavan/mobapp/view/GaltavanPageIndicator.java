/*
 * A CirclePageIndicator subclass that adds no behaviour of its own: each of its three constructors
 * passes its arguments straight to the matching superclass constructor.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

public class GaltavanPageIndicator extends CirclePageIndicator {

	public GaltavanPageIndicator(Context context) {
		super(context);
	}
	
	public GaltavanPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GaltavanPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
}
