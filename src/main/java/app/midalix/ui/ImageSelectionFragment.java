/*
 * Shows the device's stored images in a three-column grid. onCreateView inflates the layout and
 * keeps the RecyclerView. onViewCreated then queries the media store for image file paths, newest
 * first, passes the list to an ImageSelectionAdapter and registers this fragment as the adapter's
 * listener. If the activity is missing or finishing, the grid gets no layout manager and no
 * adapter.
 */
package app.midalix.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.midalix.adapter.ImageSelectionAdapter;
import app.callbacks.BaseActivityCallbacks;
import app.resources.LayoutResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.Tracer;

public class ImageSelectionFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Set in onCreateView and used in onViewCreated, which runs after it.
     */
    public RecyclerView galleryView;

    public ImageSelectionFragment()
    {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutResources.lp_fragment_image_selection, container, false);
        this.galleryView = (RecyclerView) view.findViewById(ViewIds.rv_gallery_image);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        BaseActivityCallbacks baseActivityCallbacks = (BaseActivityCallbacks) getActivity();
        // Returning here leaves the grid empty, because the rest needs a live activity for both
        // the content resolver and the adapter.
        if (baseActivityCallbacks == null || baseActivityCallbacks.isFinishing()) {
            return;
        }
        this.galleryView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        BaseActivityCallbacks queryActivity = (BaseActivityCallbacks) getActivity();
        ArrayList<String> arrayList = new ArrayList<String>();
        if (queryActivity != null && !queryActivity.isFinishing()) {
            Cursor cursor = null;
            try {
                // Image file paths, newest first
                cursor = queryActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "", null, "date_added DESC");
                // An empty result or a null cursor skips the loop, and the adapter then gets an
                // empty list.
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        arrayList.add(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception e) {
                // Any failure here, such as a missing "_data" column from getColumnIndexOrThrow,
                // is printed and swallowed, and the grid shows the paths read before the failure,
                // possibly none.
                e.printStackTrace();
            }
            finally {
                // The cursor is closed on every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        ImageSelectionAdapter imageSelectionAdapter = new ImageSelectionAdapter(baseActivityCallbacks, arrayList);
        this.galleryView.setAdapter(imageSelectionAdapter);
        imageSelectionAdapter.listener = this;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        try {
            view.getId();
        } finally {
            Tracer.exitClick();
        }
    }
}
