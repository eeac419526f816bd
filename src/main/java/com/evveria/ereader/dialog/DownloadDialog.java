/*
 * Shows a library item in a popup where the user can download it, cancel a running download, open
 * it, delete it or mark it as a favourite. The nested Builder inflates the download_dialog layout,
 * sets the buttons from the item's download state and wires click handlers that call the shared
 * APXManager, post string events on the EventBus and send analytics. The favourites are a static
 * pipe-separated string of uuids that the dialog and Builder share; create() reloads it from Prefs
 * and each toggle writes it back. Progress updates reach an open dialog only through
 * updateProgress on the Builder that created it.
 */
package com.evveria.ereader.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornemex.pax.sdk.APXDownloadableItem;
import com.tornemex.pax.sdk.APXManager;
import com.tornemex.pax.sdk.APXPressItem;
import com.tornemex.pax.sdk.exceptions.APXException;
import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Closes itself when a touch lands outside its window and offers static helpers for sizes, dates
 * and dp/px conversion.
 */
public class DownloadDialog extends Dialog {

	/**
	 * Static and set only by the themed constructor, so it holds the last themed dialog's context;
	 * the Builder reads it for resources and connectivity, which works because create() always
	 * uses that constructor.
	 */
	private static Context mContext;
	/**
	 * Uuids joined with a trailing "|" each, shared by every dialog in the process.
	 */
	static String favList = "";

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		DownloadDialog.mContext = context;
	}
	
	public DownloadDialog(Context context) {
		super(context);
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            dismiss();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Picks the unit by the base-1024 logarithm, e.g. 1536 gives log10(1536)/log10(1024) ≈ 1.06,
     * so one group and "1.5 kB"; 500 gives zero groups and "500 B"; zero or negative sizes give
     * "0".
     */
    private static String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Starts from the current time so that an unparsable string returns "now" rather than null;
     * the error is only printed.
     */
    private static Date convertDateStringToDate(String dateString, String format){
    	Date date = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat(format);
    	try {
    		date = sdf.parse(dateString);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	return date;
    }
    
    public static String convertLongDateToString(long timeStamp, String format) {
		return DateFormat.format(format, new Date(timeStamp)).toString();
	}
    
    /**
     * A new SimpleDateFormat is built on each call, so nothing is shared between threads.
     */
    private static String convertDateToString(Date date, String format) {
    	SimpleDateFormat sdf = new SimpleDateFormat(format);
    	String stringDate = sdf.format(date).toString();
    	return stringDate;

    }
    
    /**
     * Collects the item, builds the dialog in create() and keeps the views so later calls such as
     * updateProgress can change them.
     */
    @SuppressLint("ResourceAsColor")
	public static class Builder {
		private Context context;
		private APXDownloadableItem item;
		protected LocalizationHelper local;

		/**
		 * Mirrors whether the item's uuid is in favList; setFavouriteIcon resets it from the list
		 * each time.
		 */
		private Boolean favFlag = false;

		//Group UI Element
		private ImageView cover;
		private ImageView close;
		private ImageView favourite;
		private Button readButton;
		private Button streamButton;
		private Button downloadButton;
		private Button deleteButton;
		private View separator;

		private int progress = 0;

		private LinearLayout dialog_container;
		private LinearLayout layout_read;
		private LinearLayout layout_download;

		/**
		 * The dialog built by create(); updateProgress and the delete handler use it, so create()
		 * must run first.
		 */
		private DownloadDialog dialog;

		public Builder(Context context) {
			this.context = context;
			local = new LocalizationHelper(context.getApplicationContext());
		}

		public Builder setItem(APXDownloadableItem item) {
			this.item = item;
			return this;
		}
		
		/**
		 * Reads the percentage stored under the item's uuid and shows it plus one, e.g. a stored
		 * 41 shows the cancel label with " (42%)".
		 */
		public void updateProgress(HashMap<String, Integer> hashMap) {
			int value = hashMap.get(item.getUuid());
			value++;
			downloadButton.setText(mContext.getResources().getText(
					R.string.Lib_Cancel) + " (" + value + "%)");
			dialog.invalidateOptionsMenu();
		}

		/**
		 * Toggles the flag, adds or removes "uuid|" in the shared list, sends the matching
		 * analytics action with the title, saves the list, redraws the icon and posts
		 * FAV_LIST_CHANGE so other screens can refresh.
		 */
		private void setToFavouriteList() {
			HashMap<String, String> flurryEvent = new HashMap<String, String>();
			flurryEvent.put("Book Title", item.getTitle());
			FlurryHelper.sendFlurryEvent("My Library Item Favourite Click",
					flurryEvent);
			favFlag = !favFlag;
			HashMap<String, Object> contxtDt = new HashMap<String, Object>();
			contxtDt.put("s.evar52", item.getTitle());
			contxtDt.put("s.prop52", item.getTitle());
			if (favFlag) {
				favList += item.getUuid() + "|";
				Analytics.trackAction("s.event50", contxtDt);
			} else {
				// Removes the uuid with its separator, so the rest of the list keeps its "|"
				// endings.
				favList = favList.replace(item.getUuid() + "|", "");
				Analytics.trackAction("s.event51", contxtDt);
			}
			Prefs.setEReaderFavList(favList);
			setFavouriteIcon(item.getUuid());
			EventBus.getDefault().post("FAV_LIST_CHANGE");
		}

		/**
		 * Uses a substring test on the whole list, and sets favFlag so the next toggle flips from
		 * the shown state.
		 */
		private void setFavouriteIcon(String uuid) {
			if (favList.contains(uuid)) {
				favFlag = true;
				favourite.setImageResource(R.drawable.ic_library_fav_on);

			} else {
				favFlag = false;
				favourite.setImageResource(R.drawable.ic_library_fav_off);
			}
		}
		
		/**
		 * Reports offline when there is no active network, when it is not connected or connecting,
		 * or when any exception is thrown.
		 */
		private boolean isOnline() {
	        try {
	            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo netInfo = cm.getActiveNetworkInfo();
	            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	                return true;
	            }
	            return false;
	        } catch (Exception e) {
	            return false;
	        }
	    }
		
		public DownloadDialog create() {
			// Reloads the favourites first so the icon set below matches what Prefs holds.
			favList = Prefs.getEReaderFavList();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The themed constructor also stores the static context that the click handlers read.
			dialog = new DownloadDialog(context, R.style.PaxDialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			View layout = inflater.inflate(R.layout.download_dialog, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			dialog_container = (LinearLayout) layout.findViewById(R.id.dialog_container);
			layout_download = (LinearLayout) layout.findViewById(R.id.layout_download);
			layout_read = (LinearLayout) layout.findViewById(R.id.layout_read);

			close = (ImageView) layout.findViewById(R.id.close);
			favourite = (ImageView) layout.findViewById(R.id.favourite);
			setFavouriteIcon(item.getUuid());
			readButton = (Button) layout.findViewById(R.id.buttonRead);
			downloadButton = (Button) layout.findViewById(R.id.buttonDownload);
			deleteButton = (Button) layout.findViewById(R.id.buttonDelete);
			separator = layout.findViewById(R.id.button_delete_separator);

			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();

					HashMap<String, Object> contextData = new HashMap<String, Object>();
					contextData.put("s.evar3", "Magazine Detail Close");
					contextData.put("s.prop3", "Magazine Detail Close");
					Analytics.trackAction("s.event5", contextData);
				}
			});
			
			favourite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setToFavouriteList();
				}
			});

			// Sends both analytics events, then opens the item only when the context is a Main and
			// the item is a press item; any failure is printed.
			readButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HashMap<String, Object> contextData = new HashMap<String, Object>();
					contextData.put("s.evar52", item.getTitle());
					contextData.put("s.prop52", item.getTitle());
					Analytics.trackAction("s.event71", contextData);

					HashMap<String, String> flurryEvent = new HashMap<String, String>();
					flurryEvent.put("Book Title", item.getTitle());
					FlurryHelper.sendFlurryEvent("My Library Item Read Click", flurryEvent);
					
					try {
						if (item instanceof APXPressItem) {
							((Main) context).playPDF((APXPressItem) item);
						}						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion is offered only for downloaded or unread items; in other states the
					// tap does nothing.
					APXDownloadableItem.APXDownloadableItemState status = item.getState();
					if (status == APXDownloadableItem.APXDownloadableItemState.APXItemStateDownloaded || status == APXDownloadableItem.APXDownloadableItemState.APXItemStateUnread) {
						AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
						confirmDialog.setTitle("Warning");
						confirmDialog.setMessage("Do you want to delete the item ?");
						confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try	{
									// Removal goes through the shared manager; a failure shows an
									// error alert instead.
									APXManager.Singleton.get().removeItem(item);
								} catch (Exception e) {
									AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
									confirmDialog.setTitle("Error");
									confirmDialog.setMessage("Cannot delete item, please try again later");
									confirmDialog.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									confirmDialog.show();
								} finally {
									// The inner dialog is the confirmation and Builder.this.dialog
									// the download popup; both close whether or not removal
									// succeeded.
									dialog.dismiss();
									Builder.this.dialog.dismiss();
								}
							}
						});

						confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						confirmDialog.show();
					}
				}
			});
			
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//check on internet available
					if (isOnline()) {
						//check on wifi connected
						if (Main.CONNECTED_WIFI_PREMIUM) {
							// Posted on each online tap before the state is read, including taps
							// that only open a downloaded item.
							EventBus.getDefault().post("START_DOWNLOAD");
							APXDownloadableItem.APXDownloadableItemState status = item.getState();
							
							HashMap<String, Object> contextData = new HashMap<String, Object>();
							contextData.put("s.evar52", item.getTitle());
							contextData.put("s.prop52", item.getTitle());
							Analytics.trackAction("s.event72", contextData);
							
							// Act on the item's current download state
							switch (status) {
							case APXItemStateInCatalog:
								if (APXManager.Singleton.get().canDownloadItem(item)) {
									// The label switches to the cancel text at 0% before the
									// download starts and is set back to the download text if
									// starting throws.
									downloadButton.setText(mContext.getResources().getText(R.string.Lib_Cancel) + " (0%)");
									try { 
										APXManager.Singleton.get().downloadItem(item, false);
									} catch (Exception e) {
										e.printStackTrace();
										downloadButton.setText(mContext.getResources().getText(R.string.Lib_Download));
									}
								}
								break;
							// Cancels only when the manager allows it, but always resets the label
							// to the download text.
							case APXItemStateDownloading:
								if (APXManager.Singleton.get().canCancelDownloadingItem(item)) {
									APXManager.Singleton.get().cancelDownload(item);
								}
								downloadButton.setText(mContext.getResources().getText(R.string.Lib_Download));
								break;
							case APXItemStateDownloaded:
							case APXItemStateUnread:
								try {
									if (item instanceof APXPressItem) {
										((Main) context).playPDF((APXPressItem) item);
									}									
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
							}
						} else {
							dialog.dismiss();
							EventBus.getDefault().post("SHOW_WIFI_DIALOG");
						}
					} else {
						dialog.dismiss();
						EventBus.getDefault().post("SHOW_OFFLINE_DIALOG");
					}
				}
			});

			if (item != null) {
				cover = (ImageView) layout.findViewById(R.id.cover);
				Bitmap coverImage = null;
				try {
					// A cover that fails to load is printed and the view keeps its layout image.
					coverImage = APXManager.Singleton.get().getCover(item);
				} catch (APXException e) {
					e.printStackTrace();
				}
				if (coverImage != null) {
					cover.setImageBitmap(coverImage);
				}

				// Initialize UI item
				switch (item.getState()) {
				case APXItemStateInCatalog: /* The item was never downloaded */
					if (APXManager.Singleton.get().canDownloadItem(item)) {
						downloadButton
								.setText(mContext.getResources().getText(
										R.string.Lib_Download));
						downloadButton.setEnabled(true);
					} else if (item.canDownload()) {
						downloadButton
								.setText(mContext.getResources().getText(
										R.string.Lib_Download));
						downloadButton.setEnabled(true);
					} else {
						downloadButton
								.setText(mContext.getResources().getText(
										R.string.Lib_Download));
						downloadButton.setEnabled(true);
					}
					deleteButton.setVisibility(View.GONE);
					separator.setVisibility(View.GONE);
					layout_download.setVisibility(View.VISIBLE);
					layout_read.setVisibility(View.GONE);
					break;

				case APXItemStateDownloading:
					downloadButton.setEnabled(true);
					downloadButton.setText(mContext.getResources().getText(R.string.Lib_Cancel));
					layout_read.setVisibility(View.GONE);
					readButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					separator.setVisibility(View.GONE);
					break;
					
				// Obsolete items keep the download and read sections as the layout defines them;
				// only delete and its separator are hidden.
				case APXItemStateObsolete:
					if (APXManager.Singleton.get().canDownloadItem(item)) {
						downloadButton
								.setText(mContext.getResources().getText(
										R.string.Lib_Download));
						downloadButton.setEnabled(true);
					} else if (item.canDownload()) {
						downloadButton
								.setText(mContext.getResources().getText(
										R.string.Lib_Download));
						downloadButton.setEnabled(true);
					} else {
						downloadButton
								.setText(mContext.getResources().getText(
										R.string.Lib_Download));
						downloadButton.setEnabled(true);
					}
					deleteButton.setVisibility(View.GONE);
					separator.setVisibility(View.GONE);
					break;

				// The download button reads "Open" and the read section replaces the download
				// section.
				case APXItemStateDownloaded:
				case APXItemStateUnread:
					downloadButton.setEnabled(true);
					downloadButton.setText("Open");
					deleteButton.setVisibility(View.VISIBLE);
					separator.setVisibility(View.VISIBLE);
					layout_download.setVisibility(View.GONE);
					layout_read.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				
				TextView title = (TextView) layout.findViewById(R.id.title_file);
				title.setText(item.getTitle());

				TextView fileSize = (TextView) layout.findViewById(R.id.file_size);
				// The media size is shown in base-1024 units, as readableFileSize formats it.
				fileSize.setText(DownloadDialog.readableFileSize(item.getMediaSize().longValue()));

				// The "edition" metadata is parsed as year-month-day; if parsing fails the current
				// date is shown.
				Date itemDate = DownloadDialog.convertDateStringToDate(
						item.getMetadata().get("edition").toString(), "yyyy-MM-dd");
				
				// English shows an abbreviated month and four-digit year; other languages use the
				// pattern with the 月 and 年 markers.
				if (LocalizationHelper.isEnglish()){
					TextView releaseDate = (TextView) layout.findViewById(R.id.release_date);
					releaseDate.setText(DownloadDialog.convertDateToString(itemDate, "MMM yyyy"));
				} else {
					TextView releaseDate = (TextView) layout.findViewById(R.id.release_date);
					releaseDate.setText(DownloadDialog.convertDateToString(itemDate, "M月 yyyy年"));
				}
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
	 
	/**
	 * Divides by the screen density, e.g. 100 px at density 2.0 gives 50 dp.
	 */
	public static float dpFromPx(final Context context, final float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Multiplies by the screen density, e.g. 50 dp at density 2.0 gives 100 px.
	 */
	public static float pxFromDp(final Context context, final float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
