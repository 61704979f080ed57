package ru.galtavan.mobapp.view.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.util.Logger;

/**
 * Spinner for picking a category. It is opened on the current category, and the listener is
 * attached only after that first selection.
 */
public class CategorySpinner extends Spinner {

    Context mContext;
    boolean mIsSelectionHandled;
    boolean mIsInitHandled;

    private List<Category> mCategoryList;
    private CatalogIdentifier mCI;

    public CategorySpinner(Context context) {
        super(context);
        mContext = context;
    }

    public CategorySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CategorySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Инициализация
     * @param ci CatalogIdentifier текущей категории
     * @param categories список категорий
     * @param onSelectionListener обработчик события выбора категории из списка-спинера
     */
    public void init(CatalogIdentifier ci, List<Category> categories, OnItemSelectedListener onSelectionListener) {
        Logger.logD("CategorySpinner", "init");
        mCI = ci;
        mCategoryList = categories;
        CategoryAdapter adapter = new CategoryAdapter(mContext, categories);
        setAdapter(adapter);
        // The selection is set before the listener is attached.
        setSelection(getLastCategoryIndex(ci, categories));
        setSelectionListenerDelayed(onSelectionListener);
    }

    /**
     * Обновление индекса выбранной в данный момент категории.
     * Необходимо вызвать тогда, когда текущую категорию изменили, но при этом не изменился список
     */
    public void updateSelectedIndex() {
        // Uses the identifier and list stored by the last init.
        setSelection(getLastCategoryIndex(mCI, mCategoryList));
    }

    public void setSelectionListenerDelayed(final OnItemSelectedListener onSelectionListener) {
        // The listener is attached in a later message-loop pass, not within the current call.
        post(new Runnable() {
            @Override
            public void run() {
            setOnItemSelectedListener(onSelectionListener);
            }
        });
    }

    /**
     * Returns the index of the first category the identifier matches. It returns 0 when none match
     * or the list is empty.
     */
    protected int getLastCategoryIndex(CatalogIdentifier categoryIdentifier, List<Category> categories) {
        for (int index = 0; index < categories.size(); index++) {
            if (categoryIdentifier.is(categories.get(index))) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Обновление счетчика товаров в данной категории
     * @param count новое количество товаров
     */
    public void updateCurrentCategoryCount(int count) {
        ((Category) getSelectedItem()).setGoodsCount(count);
        ((CategoryAdapter)getAdapter()).notifyDataSetChanged();
    }


    public static class CategoryAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        List<Category> mCategories;

        CategoryAdapter(Context context, List<Category> categories) {
            mContext = context;
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(mContext);
            mCategories = categories;
        }

        public List<Category> getCategories() {
            return mCategories;
        }

        /**
         * The number of items in the list is the number of categories.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount() {
            return mCategories.size();
        }

        /**
         * Returns the category at the given position.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return mCategories.get(position);
        }

        /**
         * Uses the category id, or the position when the list is empty.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return mCategories.size() > 0 ? mCategories.get(position).getId() : position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a single TextView.
            TextView holder = (TextView) convertView;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (holder == null) {
                holder = (TextView) mInflater.inflate(R.layout.v_category_spinner_row, parent, false);
            }

            // Fall back to the category name field when the name is missing.
            String text = mCategories.get(position).getName() != null ?
                    mCategories.get(position).getName() :
                    mCategories.get(position).getCategoryName();
            holder.setText(text);

            return holder;
        }
    }
}
