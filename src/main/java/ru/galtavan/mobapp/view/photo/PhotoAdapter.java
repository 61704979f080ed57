/*
 * Supplies one image cell per photo of a single item, with the count fixed at construction. Each
 * cell loads its image through the shared ImageLoader from a URI built from the item id and the
 * position, and passes the size stub ImageView along with it.
 */
package ru.galtavan.mobapp.view.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.ItemImageHelper;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.UNetworkImageView;

public class PhotoAdapter extends BaseAdapter {

    private ImageLoader mImageLoader;
    private Context mContext;
    private int mItemId;
    private int mImageCount;
    
    public PhotoAdapter(Context context, ImageLoader imageLoader, int itemId, int ImageCount) {
        super();
        mContext = context;
        mImageLoader = imageLoader;
        mItemId = itemId;
        mImageCount = ImageCount;
    }

    @Override
    public int getCount() {
        return mImageCount;
    }

    @Override
    public Object getItem(int position) {
        // Cells need only their position, so no item object is kept.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        ViewGroup view = (ViewGroup) convertView;
        if (view == null) {
            view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.tmp_photo_view, parent, false);
            // New cells are sized once from the screen width with factor 0.49 for both arguments;
            // reused cells keep that size.
            DimensionUtils.setViewSizeFromScreenWidth(view, 0.49f, 0.49f);
            holder = new Holder();
            view.setTag(holder);
            holder.sizeStub = (ImageView) view.findViewById(R.id.size_stub);
            holder.image = (UNetworkImageView) view.findViewById(R.id.item_image);
        } else {
            holder = (Holder) view.getTag();
        }
        // This runs for reused cells too, so a recycled cell switches to the image for its new
        // position.
        holder.image.setImageUrl(ItemImageHelper.getBigImageUri(mItemId, position), mImageLoader, holder.sizeStub);
        return view;
    }

    private static class Holder{
        public UNetworkImageView image;
        public ImageView sizeStub;
    }
}
