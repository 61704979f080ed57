/*
 * Contract for one popup menu entry: builds its own row view and reports its type, enabled state
 * and id.
 */
package com.alretor.utility.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IMenuItem {
    public View getView(Context context, View view, ViewGroup parent);

    public int getType();
    
    public void setType(int mType);

    public boolean isEnabled();

    public int getId();
}
