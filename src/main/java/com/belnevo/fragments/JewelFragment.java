/*
 * Shows the landing screen: a list of home entries over a background image, with a cloud image
 * that follows the top of the list. onResume rebuilds the list adapter, starts the panorama's
 * sensor listening and reloads the background, and onPause stops the sensor listening. The
 * background is a panorama or a static image, chosen by a flag on HomeActivity, and a day or night
 * variant, chosen by Helpers.isDay. Each image is taken from the auto-update directory when that
 * file exists and from bundled assets otherwise.
 */
package com.belnevo.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.adapters.JewelHomeViewAdapter;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.helpers.Helpers;
import com.nvanbenschoten.motion.ParallaxImageView;

import java.io.File;
import java.text.ParseException;

public class JewelFragment extends RootFragment {
    @BindView(R.id.titleBar) View titleBar;
    @BindView(R.id.staticImageView) ImageView staticImageView;
    @BindView(R.id.panoramaImageView) ParallaxImageView panoramaImageView;
    @BindView(R.id.cloudView) ImageView cloudView;
    @BindView(R.id.listView) ListView listView;

    JewelHomeViewAdapter jewelHomeViewAdapter;
    /**
     * Kept so that onDestroyView can release the view bindings made in onCreateView.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_jewel, container, false);
        unbinder = ButterKnife.bind(this, view);

        int status_bar_height = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, status_bar_height, 0, 0);

        // An empty title on a transparent bar leaves the background image visible behind the
        // toolbar.
        setCustomToolbarWithWhiteText(view, "", ContextCompat.getColor(getContext(), R.color.transparent));

        listView.setOnScrollListener(new OnContentScrollListener());
        return view;
    }

    /**
     * Moves the cloud image in step with the list's first row.
     */
    private class OnContentScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {


            /** Move Cloud Image View with ListView*/
            if (view.getFirstVisiblePosition() == 0){
                View firstVisibleItemView = view.getChildAt(0);
                // The cloud sits 200 pixels above the first row's top: a top of 0 gives -200, and
                // after scrolling 50 pixels the top is -50, giving -250. With no child view, y is
                // 0.
                int y = firstVisibleItemView != null ? firstVisibleItemView.getTop() - 200 : 0;
                cloudView.setY(y);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sensor listening starts here and stops in onPause, so it runs only while the fragment is
        // resumed.
        panoramaImageView.registerSensorManager();
        // A new adapter is set on every resume, so the list is rebuilt each time the fragment
        // returns to the foreground.
        jewelHomeViewAdapter = new JewelHomeViewAdapter(getContext(),this);
        listView.setAdapter(jewelHomeViewAdapter);

        // Reloading on every resume lets a day/night change take effect when the user comes back
        // to the screen.
        setBackgroundImage();
    }

    @Override
    public void onPause() {
        panoramaImageView.unregisterSensorManager();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView and clears the bound view fields.
        unbinder.unbind();
    }

    /**
     * Picks the day or night file name, then loads it into whichever image view is visible for the
     * current mode.
     */
    private void setBackgroundImage() {
        String backgroundImageFile = "jewel_pano_day";
        File imageFile;
        Bitmap imageBitmap;
        if (HomeActivity.isJewelLandingPano) {
            staticImageView.setVisibility(View.GONE);
            panoramaImageView.setVisibility(View.VISIBLE);

            try {
                // If isDay throws ParseException, the exception is printed and the day image is
                // kept.
                if (Helpers.isDay() == false) {
                    backgroundImageFile = "jewel_pano_night";
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
            // The downloaded file lives under info/landing_images, while the bundled fallback
            // below is read from autoupdate/info/menu_images in assets.
            imageFile = new File(autoupdateHelper.getAutoupdateDirectory(), "info/landing_images/" + backgroundImageFile + ".jpg");
            if(imageFile.exists()) {
                imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                panoramaImageView.setImageBitmap(imageBitmap);
            } else {
                imageBitmap = Helpers.decodeAssetBitmap(getContext(), "autoupdate/info/menu_images/" + backgroundImageFile + ".jpg");
                panoramaImageView.setImageBitmap(imageBitmap);
            }
        }
        else {
            staticImageView.setVisibility(View.VISIBLE);
            panoramaImageView.setVisibility(View.GONE);

            // The static mode starts again from its own day name, replacing the panorama default
            // set above.
            backgroundImageFile = "jewel_static_day";
            try {
                if (Helpers.isDay() == false)  {
                    backgroundImageFile = "jewel_static_night";
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
            imageFile = new File(autoupdateHelper.getAutoupdateDirectory(), "info/landing_images/" + backgroundImageFile + ".jpg");
            if(imageFile.exists()) {
                imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                staticImageView.setImageBitmap(imageBitmap);
            }
            else {
                imageBitmap = Helpers.decodeAssetBitmap(getContext(), "autoupdate/info/menu_images/" + backgroundImageFile + ".jpg");
                staticImageView.setImageBitmap(imageBitmap);
            }

        }

    }
}
