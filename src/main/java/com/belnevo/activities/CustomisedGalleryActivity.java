/*
 * Lets the user pick images from the device's external MediaStore in a grid, newest first, and
 * returns the chosen file paths to the caller. onCreate seeds the selection counter from the
 * application's photoCount, then getImageData copies each image's path and ID from a cursor into
 * parallel arrays that the nested adapter reads. The adapter's checkbox listeners update the
 * shared count and thumbnailsselection array, holding count at three or below, photos already
 * counted in photoCount included. Upload puts the selected paths into the launching intent as
 * URI_PATHS and finishes with RESULT_OK, while Cancel and the home button finish without setting a
 * result.
 */
package com.belnevo.activities;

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
import com.belnevo.R;
import com.belnevo.main.Application;

import java.util.ArrayList;

public class CustomisedGalleryActivity extends Activity {
	
	/**
	 * Running number of selected photos, starting from the application's photoCount; a check that
	 * would push it past 3 is undone.
	 */
	int count = 0;
	
	GridView mCustomisedGalleryView;
	CustomisedGalleryAdapter mCustomisedGalleryAdapter;
	
	private ArrayList<String> uriPath = null;
	private ArrayList<Integer> uriID = null;
	private Uri mediaProviderUri;
	private String[] projection;
	private String argumentSelection;
	private String kind;
	private String[] thumbnailsPath;
	private String[] thumbnailsId;
	private int[] fieldId;
	
	/**
	 * Checked state per grid position, parallel to thumbnailsPath and fieldId; it outlives view
	 * recycling, unlike the checkboxes themselves.
	 */
	private boolean[] thumbnailsselection;

	TextView txtUpload, txtCancel;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle data is collected on resume and paused on pause, so collection only runs while
		// this screen is in front.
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
		
		// Only photoCount values 0, 1 and 2 carry over; any other value leaves count at 0. With
		// photoCount 2, one more image can be checked before count reaches 3.
		if(Application.getInstance().photoCount == 0)
			count = 0;
		else if(Application.getInstance().photoCount == 1)
			count = 1;
		else if(Application.getInstance().photoCount == 2)
			count = 2;

		
		mCustomisedGalleryView = (GridView)findViewById(R.id.grid_customised_gallery);
		txtUpload = (TextView)findViewById(R.id.txt_Upload);
		txtCancel = (TextView)findViewById(R.id.txt_Cancel);

		mediaProviderUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		projection = new String[] { MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };
		argumentSelection = "IMAGE_ID";
		kind = "KIND = 1";

		// Must run after the grid view is found, because it attaches the adapter to it.
		getImageData();
		
		txtUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				uriPath = new ArrayList<String>();
				uriID = new ArrayList<Integer>();
				int selectedCount = 0;
				// Paths are gathered in grid order, newest image ID first, not in the order the
				// user ticked them.
				for (int i = 0; i < thumbnailsselection.length; i++){
					if(thumbnailsselection[i]){
						selectedCount++;
						try {
							uriPath.add(thumbnailsPath[i]);
							uriID.add(fieldId[i]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				if(selectedCount == 0){
					Toast.makeText(getApplicationContext(), "Please select at least one image", Toast.LENGTH_LONG).show();
				}
				else{
					// The launching intent itself is reused as the result, so the caller reads the
					// paths from its URI_PATHS extra.
					getIntent().putStringArrayListExtra("URI_PATHS", uriPath);
					setResult(RESULT_OK, getIntent());
					finish();
				}
			}
		});
		
		txtCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Finishing without setResult leaves the activity's default RESULT_CANCELED.
				finish();
			}
		});
	}
	
	public void getImageData() {
		Cursor cursor = null;
		try {
			MediaStore.Images.Media.getContentUri("internal");

			String absolutePathOfImage;
			String[] projections = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };

			// Sorting by _ID descending puts the most recently added images first in the grid.
			cursor = this.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
					null, null, MediaStore.Images.Media._ID + " DESC");

			int intID = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			
			// All four arrays take the cursor's row count, so one index names the same image in
			// each.
			thumbnailsselection = new boolean[cursor.getCount()];
			thumbnailsPath = new String[cursor.getCount()];
			thumbnailsId = new String[cursor.getCount()];
			fieldId = new int[cursor.getCount()];

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				fieldId[i] = cursor.getInt(intID);

				absolutePathOfImage = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				thumbnailsPath[i] = absolutePathOfImage;
				thumbnailsId[i] = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media._ID));
			}

			mCustomisedGalleryAdapter = new CustomisedGalleryAdapter(
					getApplicationContext(), thumbnailsPath, fieldId, false);
			mCustomisedGalleryView.setAdapter(mCustomisedGalleryAdapter);
			mCustomisedGalleryAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
			// A failed or null query leaves the arrays unset; an empty selection array keeps the
			// Upload handler's loop from throwing, so it shows the toast instead.
			if (thumbnailsselection == null) {
				thumbnailsselection = new boolean[0];
			}
		} finally {
			// The cursor can be closed here because every value the grid needs was already copied
			// into the arrays.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public class CustomisedGalleryAdapter extends BaseAdapter {

		private Context mContext;
		private String[] mThumbnails;
		@SuppressWarnings("unused")
		private boolean isVideo;

		public CustomisedGalleryAdapter(Context context,
				String[] thumbnailLocalURLs, int[] arrayId, boolean checkType) {
			this.mContext = context;
			this.mThumbnails = new String[thumbnailLocalURLs.length];
			// The field ends up referencing the caller's array, so it is the same array as the
			// activity's thumbnailsPath.
			mThumbnails = thumbnailLocalURLs;
			isVideo = checkType;
		}

		@Override
		public int getCount() {
			return this.mThumbnails.length;
		}

		@Override
		public Object getItem(int position) {
			return this.mThumbnails[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;

			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.cell_customised_gallery, null);

				holder.imgGalleryItem = (ImageView) view
						.findViewById(R.id.img_gallery_item);
				holder.chkGalleryItem = (CheckBox) view
						.findViewById(R.id.chk_gallery_item);
				view.setTag(holder);
			} else{
				holder = (ViewHolder) view.getTag();
			}
			try {
				Glide.with(getApplicationContext())
				.load("file://" + thumbnailsPath[position])
				.into(holder.imgGalleryItem);
				
				// The listener is removed before restoring the checked state; otherwise a recycled
				// cell's listener, bound to another position, would fire and change count and that
				// position's selection.
				holder.chkGalleryItem.setOnCheckedChangeListener(null);
				holder.chkGalleryItem.setChecked(thumbnailsselection[position]);
				
				// While count is above 3 the cell gets no listeners, so tapping it does nothing.
				if(count > 3){
					holder.chkGalleryItem.setOnCheckedChangeListener(null);
					holder.imgGalleryItem.setOnClickListener(null);
				}
				else{
					final ViewHolder holderClick = holder;
					
					holder.imgGalleryItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping the image toggles the checkbox and so runs its listener
							// below.
							holderClick.chkGalleryItem.performClick();
						}
					});
					
					holder.chkGalleryItem
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
							// Example: with count at 3, a new check makes it 4, the box is
							// unchecked, and the false branch brings count back to 3 without
							// marking the image.
							if(isChecked){
								count++;
								if(count > 3){
									// Unchecking calls this listener again, which undoes the increment
									holderClick.chkGalleryItem.setChecked(false);
								}
								else{
									holderClick.chkGalleryItem.setChecked(true);
									thumbnailsselection[position] = true;
								}
							}
							else{
								// Every uncheck, by the user or by the over-limit rollback above,
								// lowers count and clears this position's selection.
								count--;
								holderClick.chkGalleryItem.setChecked(false);
								thumbnailsselection[position] = false;
							}
						}
					});
				}
				// This matches the state already set above, so the new listener is not fired.
				holder.chkGalleryItem.setChecked(thumbnailsselection[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
		private class ViewHolder {
			private ImageView imgGalleryItem;
			private CheckBox chkGalleryItem;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// Acts like Cancel: the activity closes with no result set.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


}
