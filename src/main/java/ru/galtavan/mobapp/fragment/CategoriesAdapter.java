/*
 * Builds every card in code rather than from a layout: a fixed-width CardView holding a vertical
 * LinearLayout with a square image above a title of at most two lines. Sizes are given in dp and
 * turned into pixels with dp() at the current screen density. Binding reads the category at the
 * row's position from the CategoryList, loads its picture through the Volley ImageLoader, and sets
 * a click handler that passes that category to the listener.
 */
package ru.galtavan.mobapp.fragment;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.view.CategoryView;

/**
 * Cards of the home screen's popular categories, for a horizontal list: the category's picture
 * above its name. A tap on a card passes its category to the listener.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    /**
     * Sizes in dp; each one goes through dp() when a card is built, so cards keep the same
     * physical size on any screen.
     */
    private static final int CARD_WIDTH_DP = 104;
    private static final int IMAGE_SIZE_DP = 72;
    private static final int INNER_PADDING_DP = 8;

    private final Context mContext;
    private final CategoryList mCategories;
    private final ImageLoader mImageLoader;
    private final CategoryView.CategoryViewListener mListener;

    public CategoriesAdapter(Context context, CategoryList categories, ImageLoader imageLoader,
                             CategoryView.CategoryViewListener listener) {
        mContext = context;
        mCategories = categories;
        mImageLoader = imageLoader;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView card = new CardView(mContext);
        // RecyclerView.LayoutParams because the card itself is the item view. The fixed width
        // keeps the cards of the horizontal list even, and the height wraps the image and the
        // title.
        card.setLayoutParams(new RecyclerView.LayoutParams(dp(CARD_WIDTH_DP),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(INNER_PADDING_DP);
        content.setPadding(padding, padding, padding, padding);

        UNetworkImageView image = new UNetworkImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image box is square. FIT_CENTER scales the whole picture into it without cropping.
        content.addView(image, new LinearLayout.LayoutParams(dp(IMAGE_SIZE_DP), dp(IMAGE_SIZE_DP)));

        TextView title = new TextView(mContext);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        // With two lines at most and an END ellipsis, a long name cannot make the card taller than
        // two text lines.
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap between the image and the title equals the inner padding.
        titleParams.topMargin = padding;
        content.addView(title, titleParams);

        card.addView(content);
        return new ViewHolder(card, image, title);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Category category = mCategories.get(position);
        holder.title.setText(category.getName());
        // The placeholder id is set before the URL on every bind, since holders are reused for
        // other categories.
        holder.image.setDefaultImageResId(R.drawable.photo_placeholder);
        holder.image.setImageUrl(category.getImageUrl(), mImageLoader);
        // The listener is called without a null check, so the adapter must be given a listener.
        // The lambda captures this bind's category, so a reused holder reports its current row.
        holder.itemView.setOnClickListener(v -> mListener.onClick(category));
    }

    @Override
    public int getItemCount() {
        // A null category list counts as zero rows, so no row is ever bound in that case.
        return mCategories == null ? 0 : mCategories.size();
    }

    private int dp(int value) {
        // Multiplies by the display density and rounds to the nearest pixel. At density 1.5,
        // IMAGE_SIZE_DP 72 gives 108 px; at density 2.0, CARD_WIDTH_DP 104 gives 208 px.
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Keeps direct references to the image and title built in onCreateViewHolder, so binding needs
     * no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final UNetworkImageView image;
        final TextView title;

        ViewHolder(CardView card, UNetworkImageView image, TextView title) {
            super(card);
            this.image = image;
            this.title = title;
        }
    }
}
