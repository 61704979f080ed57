/*
 * Displays a category's name in an inflated row and passes the bound category to a listener on
 * click. setListener must be called before the view can be clicked, because the click handler
 * calls the listener without a null check. Before setCategory is called, the category passed is
 * null.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Category;

public class CategoryView extends RelativeLayout {

    private Category mCategory;

    private CategoryViewListener mOnClickListener;

    public interface CategoryViewListener {

        void onClick(Category category);
    }

    public CategoryView(Context context) {
        this(context, null);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.category_item, this, true);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.onClick(mCategory);
            }
        });
    }

    public void setCategory(Category category) {
        mCategory = category;
        // The title view is looked up on each call; category must be non-null because its name is
        // read directly.
        TextView title = (TextView) findViewById(R.id.category_item);
        title.setText(category.getName());
    }

    public void setListener(CategoryViewListener listener) {
        mOnClickListener = listener;
    }
}
