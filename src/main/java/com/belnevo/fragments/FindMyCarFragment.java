/*
 * Shows where a parked car is. It reads a JSON string and a comma-separated level/space string
 * from the arguments, fills the name, level and space labels, then downloads the car park map in
 * the background and pins the start and end of the path on a zoomable image. showMyCar runs from
 * onCreateView after binding. MyAsyncTask parses the same JSON off the main thread, and its
 * onPostExecute places the pins and zooms to the end point. Any exception while reading the
 * arguments is caught and printed, leaving the screen without a map.
 */
package com.belnevo.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.belnevo.R;
import com.belnevo.adapters.CarparkPagerAdapter;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.views.PinView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindMyCarFragment extends RootFragment {

    @BindView(R.id.txtCarParkName)
    TextView txtCarParkName;
    @BindView(R.id.txtLevel)
    TextView txtLevel;
    @BindView(R.id.txtSpaceNo)
    TextView txtSpaceNo;
    @BindView(R.id.imageViewCarPark)
    PinView imageViewCarPark;
    @BindView(R.id.loadingProgressBar)
    ProgressBar loadingProgressBar;
    /**
     * Set only through newInstance and not stored in the arguments, so it is null in a fragment
     * the system recreates.
     */
    CarparkPagerAdapter adapter;
    public static Runnable runnable;

    /**
     * Only the adapter is set here; the "data" and "item" arguments that showMyCar reads must be
     * supplied separately with setArguments.
     */
    public static FindMyCarFragment newInstance(CarparkPagerAdapter adapter) {
        FindMyCarFragment fragment = new FindMyCarFragment();
        fragment.adapter=adapter;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_find_my_car, container, false);
        ButterKnife.bind(this, view);
        // A max scale of 8 allows the later zoom to 5. PAN_LIMIT_CENTER lets any image point be
        // moved to the centre, so the end pin can be centred even near an edge.
        imageViewCarPark.setMaxScale(8.0f);
        imageViewCarPark.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_CENTER);
        // Must follow bind, because it writes to the bound labels and the image view.
        showMyCar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showMyCar() {
        try {

            // Without arguments no labels are filled and no download starts.
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                String string = bundle.getString("data");

                // "item" is read as level then space. For example, "B2,145" sets level B2 and
                // space 145, while a value with no comma leaves both labels unchanged.
                String[] item = bundle.getString("item").split(",");

                if (item.length > 1) {
                    txtLevel.setText(item[0]);
                    txtSpaceNo.setText(item[1]);
                }

                // The listener is never removed, so it re-checks the last line after every layout
                // pass.
                txtCarParkName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Layout layout = txtCarParkName.getLayout();
                        if(layout != null){
                            int lines = layout.getLineCount();
                            if(lines > 0){
                                int ellipsisCount = layout.getEllipsisCount(lines-1);
                                // More than 4 hidden characters sets the text to 20sp, 1 to 4 sets
                                // it to 25sp, and a fully shown name keeps its size. For example,
                                // 6 hidden characters gives 20sp.
                                if(ellipsisCount > 4){
                                    txtCarParkName.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                                }
                                else if(ellipsisCount > 0){
                                    txtCarParkName.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
                                }
                            }
                        }
                    }
                });

                JSONObject jsonObject = new JSONObject(string);
                String carParkName = jsonObject.get("carpark_name").toString();
                // A name containing "Lobby" is set only for non-English locales, through fixed
                // text replacements. With English the label keeps its layout text.
                if(carParkName.contains("Lobby"))
                {

                    if(!LocalizationHelper.isEnglish())
                    {
                        String replaceCarParkName = carParkName.replace("T1 / Jewel Car Park", "T1 \u822a\u7ad9\u697c / \u661f\u8000\u6a1f\u5b9c").replace("Lobby", "\u7535\u68af\u5385");
                        txtCarParkName.setText(replaceCarParkName);

                    }
                } else
                {
                    // Any other name is looked up in the localization table by its raw value.
                    txtCarParkName.setText(local.getNameLocalized(carParkName));

                }
                // The spinner stays visible until onPostExecute hides it, whether or not the
                // download worked.
                loadingProgressBar.setVisibility(View.VISIBLE);
                // The whole JSON string is passed so the task can read map_url and path itself.
                new MyAsyncTask().execute(string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads and decodes the map off the main thread and keeps the first and last path points
     * for the pins. The four coordinate fields are written in doInBackground and read in
     * onPostExecute.
     */
    private class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {
        float startX, startY, endX, endY;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(params[0]);
                String url = jsonObject.get("map_url").toString();

                JSONArray pathArray = new JSONArray(jsonObject.get("path").toString());
                // The last path element gives the car's position and the first gives the start. An
                // empty path throws at index -1, leaving a null bitmap and all coordinates at 0.
                endX = pathArray.getJSONObject(pathArray.length() - 1).getInt("x");
                endY = pathArray.getJSONObject(pathArray.length() - 1).getInt("y");
                startX = pathArray.getJSONObject(0).getInt("x");
                startY = pathArray.getJSONObject(0).getInt("y");

                URL mapUrl = new URL(url);

                // The nested finally blocks close the stream and then disconnect, even if decoding
                // throws.
                HttpURLConnection connection = (HttpURLConnection) mapUrl.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();

                    InputStream input = connection.getInputStream();
                    try {
                        // decodeStream returns null when the data cannot be decoded as an image.
                        bitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // A network error gives a null bitmap; a JSON error also returns null, because
                // bitmap is never assigned.
                bitmap = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The spinner is hidden first, so it goes away even if placing the image fails.
            loadingProgressBar.setVisibility(View.GONE);
            try {
                // If setting the image or the pins throws, the catch sets only the image again
                // when a bitmap exists, with no pins and no zoom.
                imageViewCarPark.setImage(ImageSource.bitmap(bitmap));
                imageViewCarPark.setPin(new PointF(startX, startY), new PointF(endX, endY));
                // Centres on the end point, where the car is, rather than on the start.
                zoomWithAnimation(endX, endY);
            } catch (Exception e) {
                if(bitmap!=null) {
                    imageViewCarPark.setImage(ImageSource.bitmap(bitmap));
                }

            }
        }
    }

    /**
     * Zooms to scale 5 over 4000 ms. The centre is given in the image's own coordinates, the same
     * space as the path points.
     */
    private void zoomWithAnimation(float centerX, float centerY) {
        imageViewCarPark.animateScaleAndCenter(5f, new PointF(centerX, centerY))
                .withDuration(4000)
                .start();

    }
}
