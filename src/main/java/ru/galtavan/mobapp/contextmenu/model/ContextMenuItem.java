/*
 * One tappable context menu row: an icon resource id, a label, an action flag and the listener
 * ContextMenuAdapter calls on click. makeLayout inflates the context_menu layout and fills in the
 * icon and label, drawing the label in cherry red when the action flag is set.
 */
package ru.galtavan.mobapp.contextmenu.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.contextmenu.OnItemClickListener;

public class ContextMenuItem implements Displayed {

    public class ViewHolder {
        ImageView ivIcon;
        TextView tvLabel;
    }

    /**
     * Drawable resource id; makeLayout loads it, so it must be set to a valid id before the row is
     * shown.
     */
    private int icon;
    private String label;
    /**
     * True when the entry's state is already active, such as an item already in the basket; it
     * only changes the label color.
     */
    private boolean isAction;
    private OnItemClickListener listener;

    public ContextMenuItem() {

    }

    public ContextMenuItem(int icon, String label, boolean isAction) {
        this.icon = icon;
        this.label = label;
        this.isAction = isAction;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isAction() {
        return isAction;
    }

    public void setAction(boolean action) {
        isAction = action;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View makeLayout(Context context, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.context_menu, parent, false);
        ViewHolder holder = new ViewHolder();
        // The holder is attached as the tag, but a fresh view and holder are made on each call.
        view.setTag(holder);
        holder.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        holder.tvLabel = (TextView) view.findViewById(R.id.tv_label);
        Drawable image = context.getResources().getDrawable(getIcon());

        if (isAction) {
            int color = context.getResources().getColor(R.color.cherry_red);
            holder.tvLabel.setTextColor(color);
        }

        holder.ivIcon.setImageDrawable(image);
        holder.tvLabel.setText(getLabel());
        return view;
    }
}
