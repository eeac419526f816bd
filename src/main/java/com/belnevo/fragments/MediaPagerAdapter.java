/*
 * Holds a list of picked image entries and shows them as removable thumbnails in a RecyclerView;
 * each entry is a string map with media path, size and type. Entries arrive through fillPhoto,
 * which reads a picker result Intent, or through fillPhotoByCustomisedGallery, which reads a list
 * of file paths. Both turn each File into a map with prepForMediaPager and hand it to addData.
 * addData shows the host fragment's lstMedia list, and the per-row delete hides it again when the
 * last entry goes, for the three fragment types the adapter checks. All state lives in datas,
 * which adapter positions index directly.
 */
package com.belnevo.fragments;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belnevo.R;
import com.belnevo.helpers.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class MediaPagerAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private Fragment mFragment;
    /**
     * Backing list shared by binding, counting and the add, remove and clear methods; an entry's
     * index here is its adapter position.
     */
    ArrayList<HashMap<String, String>> datas;

    /**
     * The fragment is kept only to reach its lstMedia view; the context inflates rows, drives
     * Glide loads and runs content resolver queries.
     */
    public MediaPagerAdapter(Fragment fragment, Context context) {
        mFragment = fragment;
        mContext = context;
        datas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.row_media, parent, false);
        return new MediaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        MediaViewHolder itemView = (MediaViewHolder) holder;
        // Only the "media" path is used for display, and Glide loads it straight from that
        // absolute path.
        String mediaPath = datas.get(pos).get("media");
        String mediaSize = datas.get(pos).get("media_size");

        // The listener captures the position of this bind; notifyDataSetChanged after each removal
        // rebinds the rows, so later clicks use the shifted positions. For example, with three
        // entries, deleting position 0 rebinds the former entry 1 as position 0.
        itemView.imgMediaDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datas.remove(pos);
                notifyDataSetChanged();
                // When the last entry is removed the host's list is hidden; a host of any type
                // other than the three checked here keeps its list as it is.
                if (datas.size() == 0) {
                    if (mFragment instanceof ContactInfoTwoFragment) {
                        ((ContactInfoTwoFragment) mFragment).lstMedia.setVisibility(View.GONE);
                    }

                    if (mFragment instanceof FeedbackDetailsFragment) {
                        ((FeedbackDetailsFragment) mFragment).lstMedia.setVisibility(View.GONE);
                    }

                    if (mFragment instanceof ContactInfoOneFragment) {
                        ((ContactInfoOneFragment) mFragment).lstMedia.setVisibility(View.GONE);
                    }
                }
            }
        });

        Glide.with(mContext).load(mediaPath).into(itemView.imgMedia);

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Empties the list without changing the host's list visibility.
     */
    public void clearAll() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * The host list is made visible before the entry is appended, so the first entry added after a
     * delete emptied the list brings the list back.
     */
    public void addData(HashMap<String, String> map) {
        if (mFragment instanceof ContactInfoTwoFragment) {
            ((ContactInfoTwoFragment) mFragment).lstMedia.setVisibility(View.VISIBLE);
        }

        if (mFragment instanceof FeedbackDetailsFragment) {
            ((FeedbackDetailsFragment) mFragment).lstMedia.setVisibility(View.VISIBLE);
        }

        if (mFragment instanceof ContactInfoOneFragment) {
            ((ContactInfoOneFragment) mFragment).lstMedia.setVisibility(View.VISIBLE);
        }

        datas.add(map);
        notifyDataSetChanged();
    }

    /**
     * Returns the stored map itself; ArrayList throws IndexOutOfBoundsException for an index
     * outside 0 to size-1.
     */
    public HashMap<String, String> getData(int i) {
        return datas.get(i);
    }

    /**
     * Adds every ClipData item from a multi-select, then the single data URI if there is one; with
     * neither ClipData nor a data URI, including a null intent, it falls back to the file at
     * Helpers.LAST_IMAGE_FILE.
     */
    public void fillPhoto(Intent data) {
        if (data != null && data.getClipData() != null) {
            ClipData clipData = data.getClipData();

            ArrayList<File> paths = new ArrayList<File>();
            // Each selected item is added on its own; a failing item is logged and skipped, so one
            // bad URI does not stop the rest.
            for (int i = 0; i < clipData.getItemCount(); i++) {

                ClipData.Item item = clipData.getItemAt(i);
                Uri uri = item.getUri();
                // Content URIs are resolved to a file path through the content resolver; other
                // URIs use their path component as it stands.
                try {
                    String path = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                            ? getRealPathFromURI(uri) : uri.getPath();
                    File out = new File(path);

                    addData(prepForMediaPager(out, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // This check runs even after ClipData items were added, so an Intent carrying both a
        // ClipData and a data URI adds the single URI as well.
        if (data != null && data.getData() != null) {
            try {
                // Unlike the ClipData items, the data URI always goes through the content resolver
                // query, whatever its scheme.
                String uri = getRealPathFromURI(data.getData());
                addData(prepForMediaPager(new File(uri), true));
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data == null || data.getClipData() == null) {
            File last_file = null;
            try {
                last_file = new File(Helpers.LAST_IMAGE_FILE);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                ActivityManager am = (ActivityManager) mContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
                Timber.d("onActivityResult-1", "maxMemory: "
                        + Long.toString(Runtime.getRuntime().maxMemory()));
            }

            addData(prepForMediaPager(last_file, true));
            notifyDataSetChanged();
        }
    }

    /**
     * Queries the URI, moves to the first row and returns its MediaStore DATA column as a file
     * path; the finally block closes the cursor whether or not reading succeeds.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, null);
        try {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads file paths from the "URI_PATHS" string list extra and returns without changes when
     * that extra is absent. Each path becomes one entry, and a path that fails is logged and
     * skipped.
     */
    public void fillPhotoByCustomisedGallery(Intent data) {
        ArrayList<String> listOfString = data.getStringArrayListExtra("URI_PATHS");
        if (listOfString == null) {
            return;
        }

        if (listOfString != null) {
            for (String file_path : listOfString) {
                try {
                    addData(prepForMediaPager(new File(file_path), true));
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one row map: "media_type" is always "image", "media" is the absolute path, and
     * "media_size" is File.length() as decimal text, e.g. "2048" for a 2048-byte file and "0" for
     * a file that does not exist.
     */
    private HashMap<String, String> prepForMediaPager(File file, boolean isImage) {
        HashMap<String, String> mediaDataPager = new HashMap<>();
        mediaDataPager.put("media_type", "image");
        mediaDataPager.put("media", file.getAbsolutePath());
        mediaDataPager.put("media_size", file.length() + "");
        return mediaDataPager;
    }


    /**
     * Holds the thumbnail and its delete icon, looked up once per inflated row.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView imgMedia, imgMediaDelete;

        public MediaViewHolder(View itemView) {
            super(itemView);
            imgMedia = (ImageView) itemView.findViewById(R.id.imgMedia);
            imgMediaDelete = (ImageView) itemView.findViewById(R.id.imgMediaDelete);
        }
    }
}
