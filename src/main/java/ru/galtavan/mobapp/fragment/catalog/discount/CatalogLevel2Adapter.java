/*
 * Adapts a category list for a list view and adds a fourth view type for categories flagged as
 * discounts. Those rows get a purple label, while the base adapter's ordinary category rows get
 * the red label this class provides. getItemViewType picks the type. getView builds discount rows
 * itself and passes every other type to the base class.
 */
package ru.galtavan.mobapp.fragment.catalog.discount;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.view.catalog.BaseLevel2Adapter;

public class CatalogLevel2Adapter extends BaseLevel2Adapter {
	protected final static int VIEW_TYPE_COUNT = 4;
	protected final static int VIEW_DISCOUNT_VIEW_TYPE = 3;

	public CatalogLevel2Adapter(Context context, CategoryList categories) {
		super(context, categories);
	}

	@Override
	protected int provideLabelBackgroundSelector() {
		return R.drawable.red_label_background;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
        // Discount rows are inflated anew on each call; convertView is not reused for them.
        if (viewType == VIEW_DISCOUNT_VIEW_TYPE) {
        	View discountView = makeCategoryView(parent,
        			mContext.getResources().getDrawable(R.drawable.purple_label_background));
            initCategoryView(discountView, (Category)getItem(position));
            return discountView;
        } else {
            return super.getView(position, convertView, parent);
        }
	}

	@Override
	public int getItemViewType(int position) {
		// While loading, when nothing was found, or when the list is empty, the base class decides
		// the type, so mCategories is not indexed by position.
		if (!isLoading() && !isNothingFound() && mCategories.size() > 0) {
			return mCategories.get(position).isDiscount ? VIEW_DISCOUNT_VIEW_TYPE : VIEW_CATEGORY_VIEW_TYPE;
		}
        return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
}
