/*
 * A popup menu entry that holds a title, icon, type, id and checked and active flags, and draws
 * itself as a list row. getView reuses a recycled row through a ViewHolder kept as the view's tag.
 * It then binds the title, uses the icon as the toggle's background, shows the checked state in
 * both the toggle and the title colour, and fades inactive rows. The title, icon, active and
 * checked setters return this, so calls can be chained.
 */
package com.alretor.utility.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.util.ViewUtility;

public class MenuItem implements IMenuItem {
    private int mType;
    private int mItemId;
    private String mTitle;
    private boolean isActive = true;
    private boolean isChecked;
    private Drawable mIcon;
    
    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {

    	ViewHolder holder;

    	// A null convertView means there is no recycled row, so a new row is inflated and its
    	// title and toggle lookups are cached in the tag; later calls then skip findViewById.
    	if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.popup_menu_list_item, null);
    		holder = new ViewHolder();
    		holder.title = (TextView) convertView.findViewById(R.id.title);
    		holder.checkBox = (ToggleButton) convertView.findViewById(R.id.icon);
    		convertView.setTag(holder);
        } else {
        	// The tag is cast straight to ViewHolder, so a recycled row must have been built by
        	// the branch above.
        	holder = (ViewHolder) convertView.getTag();
    	}

    	// Every field is set again on each call because a recycled row still shows the previous
    	// item's values.
    	holder.title.setText(mTitle);
        holder.checkBox.setBackgroundDrawable(mIcon);
        holder.checkBox.setChecked(isChecked);
    	if (isChecked) {
            holder.title.setTextColor(context.getResources().getColor(R.color.plashka_red));
    	} else {
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_text_gray));
        }
        // inactive items are shown faded
        if (!isActive) {
			ViewUtility.setAlpha(1f, 0.3f, 0, convertView);
        } else {
			ViewUtility.setAlpha(1f, 1f, 0, convertView);
        }
      
        return convertView;
    }

    @Override
    public int getType() {
        return mType;
    }
    
    public void setType(int type) {
    	this.mType = type;
    }
    
    /**
     * Returns the active flag, so an inactive item both reports itself as disabled and is drawn
     * faded.
     */
    @Override
    public boolean isEnabled() {
        return isActive;
    }
    public void setItemId(int id) {
    	this.mItemId = id;
    }

    public int getItemId() {
        return mItemId;
    }
    
    public MenuItem setTitle(String title) {
        this.mTitle = title;
        return this;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public MenuItem setIcon(Drawable icon) {
        this.mIcon = icon;
        return this;
    }
    
    public Drawable getIcon() {
        return mIcon;
    }

    public boolean isActive() {
		return isActive;
	}

	public MenuItem setActive(boolean isActive) {
		this.isActive = isActive;
		return this;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public MenuItem setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		return this;
	}

	static class ViewHolder {
        ImageView icon;
        ToggleButton checkBox;
        TextView title;
    }

	/**
	 * Returns the same value as getItemId.
	 */
	@Override
	public int getId() {
		return mItemId;
	}

}
