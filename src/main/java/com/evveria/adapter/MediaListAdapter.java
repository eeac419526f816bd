/*
 * Keeps a list of image entries for a RecyclerView and shows each one through Glide with a delete
 * button. Each entry is a map with media_type, media path and media_size. Entries come from picker
 * results in fillPhoto, from a list of paths in fillPhotoByCustomisedGallery, or directly through
 * addData, and the two fill methods build them with prepForMediaPager. The adapter also drives the
 * lstMedia view of its host fragment: addData shows it, and deleting the last entry hides it.
 */
package com.evveria.adapter;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galterio.cagapp.R;
import com.evveria.fragments.ContactInfoOneFragment;
import com.evveria.fragments.ContactInfoTwoFragment;
import com.evveria.fragments.FeedbackDetailsFragment;
import com.evveria.helpers.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaListAdapter extends RecyclerView.Adapter {

    /**
     * Row entries in display order, each with the keys media_type, media and media_size.
     */
    ArrayList<HashMap<String, String>> datas;
    private Context mContext;
    /**
     * Host fragment whose lstMedia view is shown or hidden as entries are added and removed; its
     * type is checked with instanceof.
     */
    private Fragment mFragment;

    public MediaListAdapter(Fragment mFragment, Context mContext) {
        this.mFragment = mFragment;
        this.mContext = mContext;
        datas = new ArrayList<HashMap<String, String>>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_media, parent, false);
        return new MediaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, final int position) {
        MediaViewHolder holder = (MediaViewHolder) hold;
        String media = datas.get(position).get("media");
        String media_size = datas.get(position).get("media_size");
        // The listener captures the position it was bound with. After that entry is removed the
        // whole list is refreshed, and when the list becomes empty the host's lstMedia is hidden
        // for any of the three fragment types.
        holder.imgMediaDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datas.remove(position);
                MediaListAdapter.this.notifyDataSetChanged();
                if (datas.size() == 0) {
                    if (mFragment instanceof ContactInfoTwoFragment)
                        ((ContactInfoTwoFragment) mFragment).lstMedia.setVisibility(View.GONE);
                    if (mFragment instanceof FeedbackDetailsFragment)
                        ((FeedbackDetailsFragment) mFragment).lstMedia.setVisibility(View.GONE);
                    if (mFragment instanceof ContactInfoOneFragment)
                        ((ContactInfoOneFragment) mFragment).lstMedia.setVisibility(View.GONE);
                }
            }
        });


        // Glide loads the absolute file path stored under media.
        Glide.with(mContext).load(media).into(holder.imgMedia);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView imgMedia, imgMediaDelete;

        public MediaViewHolder(View itemView) {
            super(itemView);
            imgMedia = (ImageView) itemView.findViewById(R.id.imgMedia);
            imgMediaDelete = (ImageView) itemView.findViewById(R.id.imgMediaDelete);

        }
    }

    /**
     * Clears every entry without changing whether the host list is visible.
     */
    public void clearAll() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows the host's lstMedia only for ContactInfoTwoFragment and FeedbackDetailsFragment hosts,
     * then appends the entry and refreshes.
     */
    public void addData(HashMap<String, String> data) {
        if (mFragment instanceof ContactInfoTwoFragment)
            ((ContactInfoTwoFragment) mFragment).lstMedia.setVisibility(View.VISIBLE);
        if (mFragment instanceof FeedbackDetailsFragment)
            ((FeedbackDetailsFragment) mFragment).lstMedia.setVisibility(View.VISIBLE);
        datas.add(data);
        this.notifyDataSetChanged();
    }

    public HashMap<String, String> getData(int index) {
        return this.datas.get(index);
    }

    /**
     * Same flow as the pager version. ClipData items first, then the data URI, or
     * Helpers.LAST_IMAGE_FILE when there is neither ClipData nor a data URI, or no intent.
     */
    public void fillPhoto(Intent data) {

        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            ArrayList<Uri> files = new ArrayList<>();
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                try {
                    // Content URIs are resolved through MediaStore; other URIs use their path.
                    String path = "content".equals(uri.getScheme()) ? getRealPathFromURI(uri) : uri.getPath();
                    addData(prepForMediaPager(new File(path), true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This check runs even after the ClipData loop, so an intent that carries both adds the
        // clip items and then the data URI item. With ClipData of two images and no data URI, two
        // entries are added and the else branch is skipped because ClipData is present.
        if (data != null && data.getData() != null) {
            try {
                Uri uri = data.getData();
                String mediaPath = getRealPathFromURI(uri);
                addData(prepForMediaPager(new File(mediaPath), true));
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data == null || data.getClipData() == null) {
            File imgFile = null;
            try {
                // This only wraps the path and does not check that the image exists;
                // prepForMediaPager records a size of "0" for a missing file.
                imgFile = new File(Helpers.LAST_IMAGE_FILE);
            } catch (java.lang.Exception e) {
                e.printStackTrace();

            } catch (java.lang.OutOfMemoryError e) {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                Log.e("onActivityResult-1", "maxMemory: " + Long.toString(Runtime.getRuntime().maxMemory()));
            }
            addData(prepForMediaPager(imgFile, true));
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the DATA column of the first row the resolver returns for the URI; the finally block
     * closes the cursor whether or not the read succeeds.
     */
    public String getRealPathFromURI(Uri contentUri) {

        Cursor cursor = mContext.getContentResolver().query(contentUri,
                null,
                null,
                null,
                null);
        try {
            cursor.moveToFirst();

            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    public void fillPhotoByCustomisedGallery(final Intent data) {
        // URI_PATHS holds plain file paths, and each becomes one entry. A missing extra returns
        // without any change, and a path that fails is skipped while the remaining paths are still
        // added.
        ArrayList<String> mMediaSelected= data.getStringArrayListExtra("URI_PATHS");
        if (mMediaSelected == null) {
            return;
        }
        if (mMediaSelected != null) {
            for (String media : mMediaSelected) {
                try {
                    addData(prepForMediaPager(new File(media), true));
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one entry: the type is always image, media is the absolute path, and media_size is
     * File.length() as decimal text, so a 204800-byte file gives "204800".
     */
    private HashMap<String, String> prepForMediaPager(File media, boolean is_delete) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("media_type", "image");
        data.put("media", media.getAbsolutePath());
        data.put("media_size", "" + media.length());

        return data;
    }
}
