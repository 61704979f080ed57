/*
 * Label row on the add-contractor layout: initView caches the title TextView in a holder kept as
 * the root's tag, and updateView reads it back to set the text.
 */
package ru.galtavan.mobapp.view.menu.list.profile;

import android.view.View;
import android.widget.TextView;

import ru.galtavan.mobapp.R;

public class AddAgentItem extends LabelMenuItem {

    public AddAgentItem() {
        mLayoutId = R.layout.v_profile_add_contractor;
    }

    @Override
    protected View initView(View rootView) {
        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) rootView.findViewById(R.id.title);
        rootView.setTag(holder);
        return rootView;
    }

    @Override
    protected void updateView(View rootView) {
        // Needs initView to have run on this view first, as MenuAdapter.getView does for new
        // views.
        ViewHolder holder = (ViewHolder) rootView.getTag();
        holder.title.setText(mText);
    }

    private static class ViewHolder {

        public TextView title;
    }
}
