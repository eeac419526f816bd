/*
 * Lets the user pick images from the device's external image store and returns the file paths of
 * the chosen ones to the caller. onCreate seeds a shared selection counter from the app's
 * photoCount, then getImageData loads every image row into parallel arrays indexed by grid
 * position. CustomisedGalleryAdapter draws each cell and writes the user's checks into
 * thumbnailsselection, capping the running counter at 3. The Upload handler reads that same
 * boolean array to build the result, so the adapter and the handler share state through these
 * activity fields.
 */
package com.evveria.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.bumptech.glide.Glide;
import com.galterio.cagapp.R;
import com.evveria.main.Application;

import java.util.ArrayList;

public class CustomisedGalleryActivity extends Activity{

    CustomisedGalleryAdapter mCustomisedGalleryAdapter;
    TextView txtUpload;
    TextView txtCancel;
    /**
     * Running total of selected images, shared by every grid cell's checkbox listener; it starts
     * at the photoCount seed and is never allowed to settle above 3.
     */
    int count =0;
    /**
     * One flag per cursor row, at the same index as thumbnailsPath and fieldId; it is sized in
     * getImageData and is the only record of what is ticked.
     */
    private boolean[] thumbnailsselection;
    GridView mCustomisedGalleryView;
    private Uri mediaProviderUri;
    private String[] thumbnailsPath;
    private int[] fieldId;
    private String[] projection;
    private String argumentSelection;
    private String kind;
    private ArrayList<String> uriPath = null;
    private ArrayList<Integer> uriID = null;
    private String[] thumbnailsId;


    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customised_gallery);

        // Only photoCount values 0, 1 and 2 are copied; any other value leaves count at its
        // initial 0.
        if(Application.getInstance().photoCount == 0){
            count = 0;
        }else if(Application.getInstance().photoCount == 1){
            count = 1;
        }else if(Application.getInstance().photoCount == 2){
            count = 2;
        }

        mCustomisedGalleryView = (GridView) findViewById(R.id.grid_customised_gallery);
        txtUpload = (TextView) findViewById(R.id.txt_Upload);
        txtCancel = (TextView) findViewById(R.id.txt_Cancel);

        mediaProviderUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        projection = new String[] { MediaStore.MediaColumns.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };
        argumentSelection = "IMAGE_ID";
        kind = "KIND = 1";

        // Must run before the Upload listener can fire, because that listener reads
        // thumbnailsselection.length.
        getImageData();

        txtUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lists are rebuilt on every tap, so a rejected attempt (nothing ticked) leaves
                // nothing behind for the next one.
                uriPath = new ArrayList<String>();
                uriID = new ArrayList<Integer>();

                int len = thumbnailsselection.length;
                int cnt = 0;
                for (int i = 0; i < len; i++) {
                    if (thumbnailsselection[i]){
                        cnt++;
                        try{
                            uriPath.add(thumbnailsPath[i]);
                            uriID.add(fieldId[i]);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                // cnt counts ticked flags even if copying a path failed, so the toast appears only
                // when no flag at all is set.
                if (cnt == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one image",Toast.LENGTH_LONG).show();
                } else {
                    // The result is the launching intent itself with the paths added under
                    // URI_PATHS, so any extras the caller put in come back too.
                    getIntent().putStringArrayListExtra("URI_PATHS", uriPath);
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    public void getImageData() {

        Cursor cursor = null;
        try {

            MediaStore.Images.Media.getContentUri("internal");
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID };
            // Newest-inserted rows come first because rows are ordered by _ID descending; the
            // local projection shadows the field set in onCreate.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID + " DESC");

            int column_index_data = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            thumbnailsselection = new boolean[cursor.getCount()];
            thumbnailsPath = new String[cursor.getCount()];
            thumbnailsId = new String[cursor.getCount()];
            fieldId = new int[cursor.getCount()];

            // Row position i becomes grid position i, so the id, path and selection arrays stay
            // aligned by index.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                fieldId[i] = cursor.getInt(column_index_data);
                thumbnailsPath[i] = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                thumbnailsId[i] = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            }

            mCustomisedGalleryAdapter = new CustomisedGalleryAdapter(this.getApplicationContext(), thumbnailsPath, fieldId, false);
            mCustomisedGalleryView.setAdapter(mCustomisedGalleryAdapter);
            mCustomisedGalleryAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            // If the query or a read fails before the arrays are sized, an empty selection array
            // keeps the Upload handler's length read from failing.
            if (thumbnailsselection == null) {
                thumbnailsselection = new boolean[0];
            }
        } finally {
            // The cursor is closed on both the success and failure paths; the arrays already hold
            // copies of the values.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Grid adapter that reads and writes the enclosing activity's count and thumbnailsselection,
     * so it only works as an inner class of this activity.
     */
    public class CustomisedGalleryAdapter extends BaseAdapter {
        private Context mContext;
        private String[] mThumbnails;
        private boolean isVideo;

        public CustomisedGalleryAdapter(Context c, String[] thumbnails, int[] ids, boolean isVideo) {
            mContext = c;
            mThumbnails = new String[thumbnails.length];
            mThumbnails = thumbnails;
            this.isVideo = isVideo;
        }

        @Override
        public int getCount() {
            return mThumbnails.length;
        }

        @Override
        public Object getItem(int position) {
            return mThumbnails[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled cell through its ViewHolder tag, then rebinds the image, the listeners
         * and the check state for this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_customised_gallery, null);
                viewHolder.imgGalleryItem = (ImageView) convertView.findViewById(R.id.img_gallery_item);
                viewHolder.chkGalleryItem = (CheckBox) convertView.findViewById(R.id.chk_gallery_item);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try{

                Glide.with(getApplicationContext())
                        .load("file://"+thumbnailsPath[position])
                        .into(viewHolder.imgGalleryItem);

                // While count is above 3 the cell gets no listeners, so tapping its image or box
                // does nothing.
                if(count > 3){
                    viewHolder.chkGalleryItem.setOnCheckedChangeListener(null);
                    viewHolder.imgGalleryItem.setOnClickListener(null);
                }else {

                    // Final copy so the anonymous listeners below can reach this cell's views.
                    final ViewHolder holder = viewHolder;
                    viewHolder.imgGalleryItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the image acts as a tap on the checkbox, sending it through
                            // the same limit check.
                            holder.chkGalleryItem.performClick();
                        }
                    });

                    viewHolder.chkGalleryItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Returns early when the new state already matches the stored flag.
                            // This stops the setChecked calls below and at the end of getView from
                            // re-entering the logic and counting twice.
                            if (isChecked == thumbnailsselection[position]) {
                                return;
                            }
                            if (isChecked){
                                count++;
                                // Example: seeded with photoCount 2, the first tick gives count 3
                                // and is kept; the next gives 4, is rolled back to 3, and the box
                                // is unticked.
                                if (count > 3) {
                                    count--;
                                    holder.chkGalleryItem.setChecked(false);
                                }else {
                                    holder.chkGalleryItem.setChecked(true);
                                    thumbnailsselection[position] = true;
                                }
                            } else {
                                count--;
                                holder.chkGalleryItem.setChecked(false);
                                thumbnailsselection[position] = false;
                            }
                        }
                    });
                }

                // Runs after the listener is attached, so a recycled cell fires it; the
                // early-return guard turns that into a no-op while the box shows this position's
                // stored state.
                viewHolder.chkGalleryItem.setChecked(thumbnailsselection[position]);

            }catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {

            public CheckBox chkGalleryItem;
            public ImageView imgGalleryItem;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home button closes the picker without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
