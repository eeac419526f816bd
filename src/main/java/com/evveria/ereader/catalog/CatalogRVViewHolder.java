package com.evveria.ereader.catalog;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.tornemex.pax.sdk.APXDownloadableItem.APXDownloadableItemState.APXItemStateUnread;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornemex.pax.sdk.APXCoverLoadingAsyncTaskListener;
import com.tornemex.pax.sdk.APXDownloadCoverAsyncTaskResult;
import com.tornemex.pax.sdk.APXDownloadableItem;
import com.tornemex.pax.sdk.APXItem;
import com.tornemex.pax.sdk.APXItemChangesListener;
import com.tornemex.pax.sdk.APXManager;
import com.tornemex.pax.sdk.exceptions.APXException;
import com.galterio.cagapp.R;
import com.evveria.helpers.LocalizationHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * One catalog cell. It shows either a newspaper header or a magazine item, and it tracks download
 * and cover events for the bound item.
 */
public class CatalogRVViewHolder extends RecyclerView.ViewHolder
        implements APXItemChangesListener, APXCoverLoadingAsyncTaskListener {

    private static final String tag = com.evveria.ereader.catalog.CatalogRVViewHolder.class.getName();


    public TextView unreadText;
    public TextView publicText;
    public TextView category;
    public TextView title;
    public TextView release_date;
    public ImageView cover;
    public TextView downloadedText;

    public ProgressBar progressBar;
    private APXItem mItem;
    public ProgressBar coverProgressBar;
    public LinearLayout coverLayout;
    public ImageView favourite;
    private Context mContext;

    private int headerPosition = 0;

    protected LocalizationHelper local;

    public CatalogRVViewHolder(View itemLayoutView, Context context) {
        super(itemLayoutView);
        publicText = (TextView) itemLayoutView.findViewById(R.id.itemPublicText);
        unreadText = (TextView)itemLayoutView.findViewById(R.id.itemUnreadText);
        progressBar = (ProgressBar)itemLayoutView.findViewById(R.id.itemProgress);
        downloadedText = (TextView)itemLayoutView.findViewById(R.id.itemDownloadedText);
        category = (TextView) itemLayoutView.findViewById(R.id.category);
        cover = (ImageView) itemLayoutView.findViewById(R.id.catalogCoverImage);
        favourite = (ImageView) itemLayoutView.findViewById(R.id.favourite);
        title = (TextView) itemLayoutView.findViewById(R.id.title);
        release_date = (TextView) itemLayoutView.findViewById(R.id.release_date);
        coverProgressBar = (ProgressBar)itemView.findViewById(R.id.catalogSpinner);
        coverLayout = (LinearLayout)itemView.findViewById(R.id.mainLayout);
        this.mContext = context;
        headerPosition = 0;
        local = new LocalizationHelper(context.getApplicationContext());
    }

    public void setNewspaper(final Newspaper newspaper, int position)
    {
        headerPosition = 3;
        // An empty title hides the cell's text and cover. At position 0 the category label is
        // shown again so the section heading stays visible.
        if(newspaper.getTitle().length() == 0)
        {
            category.setVisibility(GONE);
            title.setVisibility(GONE);
            release_date.setVisibility(GONE);
            cover.setVisibility(GONE);
        }
        if(position == 0)
            category.setVisibility(VISIBLE);

        coverProgressBar.setVisibility(GONE);
        favourite.setVisibility(GONE);

        category.setText(mContext.getResources().getText(R.string.Lib_Newspaper));
        title.setText(newspaper.getTitle());
        cover.setImageResource(newspaper.resourceId);
        Date date;
        // The newspaper date is read through toString() and must be in yyyy-MM-dd form.
        date = convertDateStringToDate(newspaper.getDate().toString(), "yyyy-MM-dd");
        if (LocalizationHelper.isEnglish()) {
            release_date.setText(convertDateToString(date, "dd MMM yyyy"));
        }
        else
        {
            release_date.setText(convertDateToString(date, "d日 M月 yyyy年"));
        }
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover and the title both post the Newspaper on the EventBus, for a
                // subscriber of that type to handle.
                EventBus.getDefault().post(newspaper);
                Log.e("Newspaper", newspaper.getTitle());
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(newspaper);
                Log.e("Newspaper Title", newspaper.getTitle());
            }
        });

    }
    public void setMagazine(APXItem item, String favList, int position, boolean updateCategory) {
        Date date;
        // Rebinding the same item skips the whole refresh and only updates the unread marker
        // below.
        if (item != mItem) {

            if(updateCategory) {
                category.setText("Magazine");
                category.setVisibility(VISIBLE);
            }

            if(favList.contains(item.getUuid()))
                favourite.setImageResource(R.drawable.ic_library_fav_on);
            else
                favourite.setImageResource(R.drawable.ic_library_fav_off);

            // This overwrites the "Magazine" text set above with the localized string.
            // updateCategory therefore only changes visibility.
            category.setText(mContext.getResources().getText(R.string.Lib_Magazine));
            title.setText(item.getTitle());

            // Requires an "edition" metadata entry in yyyy-MM-dd form.
            date = convertDateStringToDate(item.getMetadata().get("edition").toString(), "yyyy-MM-dd");
            if (LocalizationHelper.isEnglish()) {
                release_date.setText(convertDateToString(date, "MMM yyyy"));
            }
            else
            {
                release_date.setText(convertDateToString(date, "M月 yyyy年"));
            }

            // Clears the previous item's image so it is not shown while the new cover loads.
            cover.setImageBitmap(null);
            if (item instanceof APXDownloadableItem) {
                APXDownloadableItem downloadableItem = (APXDownloadableItem) item;
                // stop listening to the previously bound item before switching
                if (mItem != null && mItem instanceof APXDownloadableItem) {
                    APXManager.Singleton.get().removeItemListener(mItem, this);
                }
                // mItem is only ever assigned an APXDownloadableItem, so the casts in the
                // callbacks hold once an item is bound.
                mItem = item;
                setCellState(downloadableItem.getState());
                progressBar.setProgress(0);
                try {
                    APXManager.Singleton.get().addItemListener(mItem, this);
                } catch (NullPointerException e) {
                    Log.e(tag, "Cannot add Listener for null item", e);
                }
            }
            // The spinner stays up until onCoverDownloaded arrives for this same item.
            showSpinner(true);
            try {
                APXManager.Singleton.get().getCoverAsync(item, this);
            } catch (APXException e) {
                e.printStackTrace();
            }
        }
        // The unread marker is refreshed on every bind, even when the item is unchanged.
        if (item instanceof APXDownloadableItem) {
            if (((APXDownloadableItem) item).getState().equals(APXItemStateUnread)) {
                unreadText.setVisibility(VISIBLE);
            }
            else
                unreadText.setVisibility(INVISIBLE);
        }
    }

    /**
     * The spinner and the favourite icon are never visible at the same time.
     */
    private void showSpinner(Boolean status) {
        if(status)
        {
            coverProgressBar.setVisibility(VISIBLE);
            favourite.setVisibility(GONE);
        }
        else {
            coverProgressBar.setVisibility(INVISIBLE);
            favourite.setVisibility(VISIBLE);
        }
    }

    /**
     * Downloaded and Unread leave downloadedText as it is. States not listed change nothing.
     */
    public void setCellState(APXDownloadableItem.APXDownloadableItemState state) {
        switch (state) {
            case APXItemStateInCatalog:
                progressBar.setVisibility(INVISIBLE);
                progressBar.setProgress(0);
                downloadedText.setVisibility(INVISIBLE);
                break;
            case APXItemStateDownloading:
                progressBar.setVisibility(VISIBLE);
                downloadedText.setVisibility(INVISIBLE);
                break;
            case APXItemStateDownloaded:
            case APXItemStateUnread:
                progressBar.setVisibility(INVISIBLE);
                progressBar.setProgress(0);
                break;
        }
    }
    @Override
    public void onItemInstallationStarted() {

    }

    @Override
    public void onItemWasDeleted() {
        // Posting through the view runs the update on the UI thread, where views may be touched.
        cover.post(new Runnable()
        {
            public void run()
            {
                setCellState(((APXDownloadableItem)mItem).getState());
                if (((APXDownloadableItem)mItem).getState().equals(APXItemStateUnread)) {
                    unreadText.setVisibility(VISIBLE);
                }
                else
                    unreadText.setVisibility(INVISIBLE);
            }
        });
    }

    @Override
    public void onItemDownloadStarted() {
        cover.post(new Runnable() {
            public void run() {
                setCellState(((APXDownloadableItem) mItem).getState());
            }
        });
    }

    @Override
    public void onDownloadProgressChange(final double progress) {
        cover.post(new Runnable() {
            public void run() {
                setCellState(((APXDownloadableItem) mItem).getState());
                progressBar.setProgress((int) progress);
                // Broadcasts item UUID mapped to progress truncated to an int, so 42.9 becomes 42.
                HashMap obj = new HashMap<>();
                obj.put(mItem.getUuid(), (int)progress);
                EventBus.getDefault().post(obj);
            }
        });
    }

    @Override
    public void onItemDownloadPaused() {

    }

    @Override
    public void onItemReadyToOpen() throws IOException {
        cover.post(new Runnable()
        {
            public void run()
            {
                // The plain string event goes out before the cell state is refreshed.
                EventBus.getDefault().post("DOWNLOAD_COMPLETE");
                setCellState(((APXDownloadableItem)mItem).getState());
                if (((APXDownloadableItem)mItem).getState().equals(APXItemStateUnread)) {
                    unreadText.setVisibility(VISIBLE);
                }
                else
                    unreadText.setVisibility(INVISIBLE);
            }
        });

    }

    @Override
    public void onDownloadDidFailed(APXException exception) {
        cover.post(new Runnable()
        {
            public void run()
            {
                setCellState(((APXDownloadableItem)mItem).getState());
            }
        });
    }

    @Override
    public void onCoverDownloadStart(APXItem apxItem) {
        // Cover callbacks can belong to an item this holder no longer shows. Only a match with
        // mItem touches the views.
        if (apxItem.equals(mItem)) {
            cover.post(new Runnable() {
                public void run() {
                    showSpinner(true);
                }
            });
        }
    }

    @Override
    public void onCoverDownloaded(final APXDownloadCoverAsyncTaskResult result) {
        // Results without an item are ignored.
        if (result.item == null)
            return;
        if (result.item.equals(mItem)) {
            cover.post(new Runnable() {
                public void run() {
                    showSpinner(false);
                    // A null bitmap still hides the spinner but leaves the cover cleared.
                    if (result.bitmap != null) {
                        cover.setImageBitmap(result.bitmap);
                    }
                }
            });
        }
    }

    /**
     * If parsing fails, this returns the current time instead of throwing, and the error is only
     * printed.
     */
    public static Date convertDateStringToDate(String date, String pattern) {
        Date ret = new Date();
        // A new SimpleDateFormat is made per call because instances are not thread-safe. It uses
        // the default locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            ret = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String convertLongDateToString(long date, String pattern)
    {
        // date is epoch milliseconds, formatted with Android's DateFormat patterns.
        return DateFormat.format(pattern, new Date(date)).toString();
    }
    public static String convertDateToString(Date date, String pattern)
    {
        String ret = "";
        // Month names for "MMM" follow the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        ret = dateFormat.format(date).toString();
        return ret;
    }
}
