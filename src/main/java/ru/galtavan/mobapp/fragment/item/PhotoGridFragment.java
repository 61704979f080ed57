/*
 * Deprecated grid of an item's photos in which each cell opens the photo preview. The adapter
 * receives the item id and photo count from the arguments, and a tap sends that same id and count,
 * plus the tapped position, to PhotoPreviewActivity.
 */
package ru.galtavan.mobapp.fragment.item;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.activity.PhotoPreviewActivity;
import ru.galtavan.mobapp.activity.UDrawerActivity;
import ru.galtavan.mobapp.fragment.UFragment;
import ru.galtavan.mobapp.view.photo.PhotoAdapter;

@Deprecated
public class PhotoGridFragment extends UFragment {
    public static PhotoGridFragment getInstance(String tag, int itemId, String itemName, int photoCount) {

        PhotoGridFragment fragment = new PhotoGridFragment();

        Bundle args = new Bundle();
        // These keys match the strings ItemPhotoPagerFragment uses, and the preview extras reuse
        // them, so both screens feed PhotoPreviewActivity the same way.
        args.putInt("item_id", itemId);
        args.putInt("photo_count", photoCount);
        args.putString("item_name", itemName);
        fragment.setArguments(tag, args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title changes only when the host is a MainActivity; the cast to UDrawerActivity
        // depends on MainActivity being one.
        if(getActivity() instanceof MainActivity) {
            ((UDrawerActivity)getActivity()).getSupportActionBar().setTitle(getArguments().getString("item_name"));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.f_photos_list, container, false);

        GridView gridView = (GridView) root.findViewById(R.id.photo_grid);
        PhotoAdapter adapter = new PhotoAdapter(getActivity(), getImageLoader(), getArguments().getInt("item_id"), getArguments().getInt("photo_count"));
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            String itemName = getArguments().getString("item_name");
            Intent intent = new Intent(getContext(), PhotoPreviewActivity.class);
            Bundle b = new Bundle();
            b.putInt("item_id", getArguments().getInt("item_id"));
            b.putInt("photo_count", getArguments().getInt("photo_count"));
            // Unlike in the pager fragment, the clicked grid position itself selects the starting
            // photo.
            b.putInt("position", position);
            intent.putExtras(b);
            getContext().startActivity(intent);
        });

        return root;
    }
}
