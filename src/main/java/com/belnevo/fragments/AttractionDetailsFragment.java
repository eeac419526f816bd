/*
 * Shows the detail screen for one attraction, built from a string map given to the constructor:
 * header image, title, description, up to three locations with a show-more expander, a favourite
 * toggle backed by a bookmark database, and a share button. When the item's name is "Petalclouds"
 * it also plays music kept in step with a server: two looping MediaPlayers stream the same track,
 * a socket.io "sync" event carries a position, and if local playback drifts by more than a second
 * the two players cross-fade so that sound resumes at that position. setupMediaPlayer has to run
 * before playback; it prepares both players asynchronously, and the checkingLoadingMusic poll
 * waits until both are ready before it starts them and connects the socket. The socket, both
 * players, the play icon and the playing flag are static, so every instance of this fragment
 * shares them.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lanletor.LanleTorFragment;
import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.BookmarkDataHandler;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.helpers.SocialShareHelper;
import com.belnevo.views.SelectableRoundedImageView;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AttractionDetailsFragment extends RootFragment {
    /**
     * Attraction data. The code reads the keys name, img, description, location, type and link,
     * and calls toString on most of them, so those entries must be present.
     */
    HashMap<String, String> item;
    SocialShareHelper socialShareHelper;
    BookmarkDataHandler dataHandler;
    String linkToShare;
    /**
     * Set while a fade runnable is still rescheduling itself; doCrossFade checks it so a sync
     * event that arrives mid-fade does not post a second copy of the same fade.
     */
    public boolean isFadingIn = false;
    public boolean isFadingOut = false;
    /**
     * Shared across instances; setData disconnects the previous socket before it replaces it.
     */
    public static Socket socket;
    private boolean pageOnResume = false;
    private ProgressDialog progressDialog;
    /**
     * Becomes true only when preparedPlayers reaches 2, meaning both players have finished
     * prepareAsync.
     */
    private boolean isMusicLoadingEnd = false;
    private int preparedPlayers = 0;
    /**
     * Last playback position, in milliseconds, received in a sync event.
     */
    int responsePosition = 0;
    /**
     * Drift threshold in milliseconds. For example, a server position of 15200 against a local
     * 14000 gives 1200, which is above 1000, so a cross-fade runs; 14600 gives 600, so nothing
     * happens.
     */
    private int miliSec = 1000;
    public static MediaPlayer mediaPlayer1;
    public static MediaPlayer mediaPlayer2;
    public static boolean isPlayingMusic;
    /**
     * Player 1 starts at full volume and player 2 starts muted. Each fade moves a volume by 0.05
     * every 10 ms, so one fade takes about 20 steps, or roughly 200 ms plus scheduling delay.
     */
    private float player1Volume = 1.0f;
    private float player2Volume = 0.0f;
    /**
     * The three handlers are created in setData on the thread running onCreateView, so their
     * posted runnables run there. They exist only for the "Petalclouds" item.
     */
    private Handler handlerFadeOut;
    private Handler handlerFadeIn;
    private Handler handlerLoadingMusic;
    private Thread thread1 = null;
    private Thread thread2 = null;
    public static long currentLeght;

    @BindView(R.id.headerImageView)
    ImageView headerImageView;
    @BindView(R.id.blurView)
    RealtimeBlurView blurView;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.txtDescription)
    TextView txtDescription;
    @BindView(R.id.txtShowMore)
    TextView txtShowMore;

    @BindView(R.id.btnFav)
    FloatingActionButton btnFav;
    @BindView(R.id.btnShare)
    FloatingActionButton btnShare;

    @BindView(R.id.containerLocations)
    LinearLayout containerLocations;
    @BindView(R.id.containerPromotions)
    LinearLayout containerPromotions;
    @BindView(R.id.layoutPetalClouds)
    LinearLayout layoutPetalClouds;
    @BindView(R.id.layoutRecommends)
    LinearLayout layoutRecommends;

    @BindView(R.id.appBar)
    AppBarLayout appBar;
    @BindView(R.id.toolbarView)
    Toolbar toolbarView;
    @BindView(R.id.titleBar)
    View titleBar;

    /**
     * Static and looked up by hand instead of bound, so the socket and player callbacks can reach
     * it; onCreateView reassigns it for each new view.
     */
    public static ImageView imgPlayMusic;

    /**
     * Every parsed location; the first three are shown until show-more adds the rest.
     */
    ArrayList<HashMap<String, String>> locationList;

    /**
     * No-argument constructor for framework recreation; it leaves item unset, while onCreateView
     * reads item.
     */
    public AttractionDetailsFragment() {
    }

    /**
     * The annotation silences the lint rule against fragment constructors that take arguments.
     */
    @SuppressLint("ValidFragment")
    public AttractionDetailsFragment(HashMap<String, String> item) {
        this.item = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_attraction_details, container, false);
        ButterKnife.bind(this, v);

        imgPlayMusic = (ImageView) v.findViewById(R.id.imgPlayMusic);

        // Pushes the title bar down by the status bar height so it is not drawn under the status
        // bar.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, statusBarHeight, 0, 0);
        titleBar.setLayoutParams(lp);

        ViewGroup.LayoutParams _lp = toolbarView.getLayoutParams();
        // The toolbar is 50 dp plus the status bar height, so it spans both areas.
        _lp.height = Helpers.convertDpToPixel(50f) + statusBarHeight;
        toolbarView.setLayoutParams(_lp);

        setCustomToolbarWithWhiteText(v, local.getNameLocalized(""), ContextCompat.getColor(getContext(), R.color.transparent));

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // getY runs from 0 when the bar is expanded to minus the scroll range when it is
                // collapsed, so mAlpha runs from 0 to -1 and is negated. With a range of 300 and a
                // y of -150, the blur alpha is 0.5.
                int scrollRange = appBar.getTotalScrollRange();
                float currentOffSet = appBarLayout.getY();
                float mAlpha = currentOffSet / scrollRange;
                blurView.setAlpha(mAlpha * -1);
            }
        });

        // Runtime location permission only exists from API 23 on, so older versions skip the
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Helpers.checkLocationPermission(getContext(), getActivity());
        }

        setData();

        dataHandler = new BookmarkDataHandler(getActivity());
        dataHandler.getWritableDatabase();

        socialShareHelper = new SocialShareHelper(getActivity());

        // The first icon state comes from whether the name is already stored as a bookmark.
        if (dataHandler.isInDataBase(item.get("name").toString())) {
            btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_pink));
        } else {
            btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_gray));
        }

        btnFav.setOnClickListener(new OnFavClicked());
        // The share listener keeps the name from this moment, but it reads the type and link from
        // item each time it is clicked.
        btnShare.setOnClickListener(new OnShareClicked(item));
        txtShowMore.setOnClickListener(new onShowMoreClicked());

        return v;
    }

    /**
     * Fills the static views, sets up the music player and socket only for the "Petalclouds" item,
     * and then builds the location rows.
     */
    private void setData() {
        Glide.with(getContext()).load(item.get("img").toString()).into(headerImageView);
        txtTitle.setText(item.get("name").toString());
        txtDescription.setText(item.get("description").toString());

        // Exact, case-sensitive match on the name; any other item hides the music panel and leaves
        // the handlers and progress dialog null.
        if (item.get("name").toString().equals("Petalclouds")) {
            layoutPetalClouds.setVisibility(View.VISIBLE);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading music...");

            handlerFadeOut = new Handler();
            handlerFadeIn = new Handler();
            handlerLoadingMusic = new Handler();

            setupMediaPlayer();

            IO.Options opts = new IO.Options();
            // forceNew gives this socket its own connection manager. With reconnection off, a
            // dropped connection stays down until the next play press calls connectToSocket.
            opts.forceNew = true;
            opts.reconnection = false;
            try {
                if (socket != null && socket.connected()) {
                    socket.disconnect();
                }
                // The socket is only created here; it connects later, after the music has loaded.
                socket = IO.socket("http://sound-sync.example:8080", opts);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            layoutPetalClouds.setVisibility(View.GONE);
        }

        imgPlayMusic.setOnClickListener(new onPlayClicked());

        // Locations
        try {
            // location holds a JSON array string. Any failure here, such as bad JSON or a missing
            // key, is caught below and leaves the section with whatever rows were added before the
            // failure.
            JSONArray locationsArray = new JSONArray(item.get("location").toString());
            locationList = ShopHelper.getAttractionLocationList(locationsArray);
            // Three or fewer locations all fit without expanding, so the show-more link is hidden.
            if (locationList.size() < 4) {
                txtShowMore.setVisibility(View.GONE);
            }
            // set first 3 values
            int count = 1;
            for (HashMap<String, String> objLocation : locationList) {
                if (count < 4) {
                    count++;
                    containerLocations.addView(getLocationsView(objLocation));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one location row. Empty parts are hidden rather than shown blank, and the map and
     * phone actions are wired to this location.
     */
    private View getLocationsView(HashMap<String, String> objLocation) {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.layout_shop_dine_location_list, null, false);

        TextView txtTerminal = (TextView)view.findViewById(R.id.txtTerminal);
        TextView txtLevel = (TextView)view.findViewById(R.id.txtLevel);
        TextView levelDivider = (TextView)view.findViewById(R.id.levelDivider);
        TextView areaDivider = (TextView)view.findViewById(R.id.areaDivider);
        TextView txtArea = (TextView)view.findViewById(R.id.txtArea);
        ImageButton btnMap = (ImageButton) view.findViewById(R.id.btnMap);
        LinearLayout layoutOpenHour = (LinearLayout) view.findViewById(R.id.layoutOpenHour);
        TextView txtOpenHour = (TextView) view.findViewById(R.id.txtOpenHour);
        TextView txtContact = (TextView)view.findViewById(R.id.txtContact);

        String strTerminal = "";
        String strLevel = "";

        // Helpers.getLevelInLongForm returns the terminal at index 0 and the level at index 1. An
        // empty level hides both the level text and its divider.
        String[] str = Helpers.getLevelInLongForm(objLocation.get("mapname").toString());
        strTerminal = str[0];
        strLevel = str[1];
        txtTerminal.setText(local.getNameLocalized(strTerminal));
        if (strLevel.equals("")) {
            txtLevel.setVisibility(View.GONE);
            levelDivider.setVisibility(View.GONE);
        } else {
            txtLevel.setText(local.getNameLocalized(strLevel));
        }

        // The literal text "null" marks a missing area, opening time or phone number; the row
        // hides that part instead of showing it.
        if (objLocation.get("area").equals("null")) {
            areaDivider.setVisibility(View.GONE);
            txtArea.setVisibility(View.GONE);
        } else {
            txtArea.setText(local.getNameLocalized(Helpers.setFirstLetterCap(objLocation.get("area") + " Area")));
        }

        String strOpenHour = objLocation.get("operating_hours");
        // Entries separated by ")," are put on separate lines. For example, "Mon (9-5),Tue (9-5)"
        // becomes "Mon (9-5)<br />Tue (9-5)", which Html.fromHtml renders as two lines.
        if (strOpenHour.contains("),")) {
            strOpenHour = strOpenHour.replace("),", ")<br />");
        }

        if (!(strOpenHour.equals("null") || strOpenHour.equals(""))) {
            txtOpenHour.setText(Html.fromHtml(strOpenHour));
        } else {
            layoutOpenHour.setVisibility(View.GONE);
        }

        // final so the click listener below can capture it.
        final String tel;
        tel = objLocation.get("tel");
        if (tel.equals("null")) {
            txtContact.setVisibility(View.GONE);
        } else {
            txtContact.setText(tel);
            txtContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.openInternalBrowser(getActivity(), "tel:" + tel);
                }
            });
        }

        btnMap.setOnClickListener(new onMapIconClicked(objLocation));

        return view;
    }

    /**
     * Inflates one promotion card with image, title and description; tapping it calls
     * onCellClicked.
     */
    private View getRecommendedView(HashMap<String, String> objPromotions) {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.layout_shop_dine_promotion, null, false);

        SelectableRoundedImageView imageView = (SelectableRoundedImageView)view.findViewById(R.id.imageView);
        TextView txtTitle = (TextView)view.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView)view.findViewById(R.id.txtDescription);

        Glide.with(getContext()).load(objPromotions.get("img").toString()).into(imageView);
        txtTitle.setText(objPromotions.get("name"));
        txtDescription.setText(objPromotions.get("description"));

        view.setOnClickListener(new onCellClicked());
        return view;
    }

    /**
     * Returns early when the context is not an Activity or is finishing, so no dialog is shown for
     * a window that is going away.
     */
    public void showBookmarksAlert(Context context, String shopName) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Localized strings use "%@" placeholders. These are turned into Java's "%s" before formatting.
        String strMsg = local.getNameLocalized("You’ve successfully added %@ to ‘My Favourites’.");
        // The localized message uses "%@", which is swapped for "%s" so String.format can insert
        // the shop name.
        strMsg = String.format(strMsg.replace("%@", "%s"), shopName);

        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.layout_additem, null, false);

        TextView txtAddItem = (TextView) view.findViewById(R.id.textAddItem);
        txtAddItem.setText(strMsg);

        Button btnViewMyFav = (Button) view.findViewById(R.id.btnViewMyFav);
        Button btnDone = (Button) view.findViewById(R.id.btnDone);

        btnViewMyFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the fragment is replaced.
                dialog.dismiss();

                // Goto myfavourite fragment
                MyFavouriteFragment myFavouriteFragment = new MyFavouriteFragment("Jewel:Attraction");
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, myFavouriteFragment);
                // The back stack entry lets back navigation return to this screen.
                transaction.addToBackStack(myFavouriteFragment.getClass().getName());
                transaction.commit();

                // adobe anaytics
                AdobeHelper.AddStateActionAA("Favourite", "favourite", "Jewel:Attraction:Favourite", "Detail");
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The later call wins, so tapping outside closes the dialog.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    private class onCellClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Toast.makeText(getContext(), "onCellClicked", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the first three rows before adding the full list, so those rows do not appear twice.
     */
    private class onShowMoreClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            txtShowMore.setVisibility(View.GONE);
            containerLocations.removeAllViews();

            // Load all items
            for (HashMap<String, String> objLocation : locationList) {
                containerLocations.addView(getLocationsView(objLocation));
            }
        }
    }

    /**
     * Opens the map pinned at this location's id_for_app and pushes it onto the back stack.
     */
    private class onMapIconClicked implements View.OnClickListener {

        HashMap<String, String> objLocation;

        public onMapIconClicked(HashMap<String, String> objLocation) {
            this.objLocation = objLocation;
        }

        @Override
        public void onClick(View v) {
            LanleTorFragment detailFragment = LanleTorFragment.newPinInstance(objLocation.get("id_for_app"));
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, detailFragment);
            transaction.addToBackStack(detailFragment.getClass().getName());
            transaction.commit();
        }
    }

    /**
     * Three cases. If player 1 is playing, both players pause and the socket disconnects so no
     * sync events arrive while paused. If loading has finished, it either resumes or, when the
     * players were released, reloads them. Otherwise it shows the progress dialog and starts
     * polling.
     */
    private class onPlayClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if (mediaPlayer1 != null && mediaPlayer1.isPlaying()) {
                isPlayingMusic = false;
                mediaPlayer1.pause();
                mediaPlayer2.pause();

                // Disconnecting while paused means no sync events can trigger a cross-fade on
                // paused players.
                if (socket != null && socket.connected()) {
                    socket.disconnect();
                }

                imgPlayMusic.setImageResource(R.drawable.ic_play_music);
            } else if(isMusicLoadingEnd) {
                if (socket != null && !socket.connected()) {
                    connectToSocket();
                }

                // The players can be null after loading has finished when OnFavClicked or the
                // error listener released them. The flag is reset and the full load-and-poll cycle
                // runs again.
                if(mediaPlayer1 == null){
                    isMusicLoadingEnd = false;
                    progressDialog.show();
                    setupMediaPlayer();
                    handlerLoadingMusic.postDelayed(checkingLoadingMusic, 0);
                }else {
                    imgPlayMusic.setImageResource(R.drawable.ic_pause);
                    mediaPlayer1.start();
                    mediaPlayer2.start();
                }
            } else {
                progressDialog.show();
                // Builds players only if none exist, so a second press during loading keeps the
                // ones already being prepared and just restarts the poll.
                if(mediaPlayer1 == null){
                    setupMediaPlayer();
                }
                handlerLoadingMusic.postDelayed(checkingLoadingMusic, 0);
            }

            FlurryHelper.sendFlurryEvent("PetalClouds " + "play button click", null);
        }
    }

    /**
     * Polls every 10 ms until both players' OnPreparedListener have set isMusicLoadingEnd. Only then
     * are the progress dialog dismissed, the socket connected and both players started.
     */
    Runnable checkingLoadingMusic = new Runnable() {
        // The poll has no limit of its own; only success here or the error listener in
        // setupMediaPlayer removes it.
        @Override
        public void run() {
            Timber.d("Loading", "isMusicLoadingEnd " + isMusicLoadingEnd);
            if (isMusicLoadingEnd) {
                // Removes any other pending copy of this runnable, for example one posted by a
                // second press on the play button, so the players are started only once.
                handlerLoadingMusic.removeCallbacks(checkingLoadingMusic);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The socket connects only after the players are ready, so the first sync event
                // compares against a playing track.
                if (socket != null && !socket.connected()) {
                    connectToSocket();
                }

                imgPlayMusic.setImageResource(R.drawable.ic_pause);

                mediaPlayer1.start();
                mediaPlayer2.start();

            } else handlerLoadingMusic.postDelayed(this, 10);
        }
    };

    /**
     * Fades player 1 out on handlerFadeOut's thread. When it reaches zero, player 1 seeks to
     * player 2's position and returns to full volume, ready for increaseVol to mute player 2.
     */
    Runnable decreaseVol = new Runnable() {
        @Override
        public void run() {
            try {
                mediaPlayer1.setVolume(player1Volume, player1Volume);
                // Sets the volume first and then steps down by 0.05, rescheduling every 10 ms
                // until the value is no longer above 0.
                if (player1Volume > 0) {
                    isFadingOut = true;
                    player1Volume -= 0.05f;
                    handlerFadeOut.postDelayed(this, 10);
                } else {
                    Timber.d("NayChi", "Remove Fading out and start  " + player1Volume);
                    RemoveFadeOutHandler();
                    isFadingOut = false;

                    //Set mediaPlayer1 seekTo mediaPlayer2
                    mediaPlayer1.seekTo(mediaPlayer2.getCurrentPosition());
                    player1Volume = 1.0f;
                    mediaPlayer1.setVolume(player1Volume, player1Volume);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                RemoveFadeOutHandler();
            }
        }
    };

    /**
     * Cancels any pending fade-out step. Exceptions are caught, so this can be called even when
     * handlerFadeOut was never created.
     */
    public void RemoveFadeOutHandler() {
        try {
            handlerFadeOut.removeCallbacks(decreaseVol);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Mirror of decreaseVol for player 2. When it reaches full volume, player 1 takes over that
     * volume and player 2 is muted again, which leaves both players in their starting roles for
     * the next cross-fade.
     */
    Runnable increaseVol = new Runnable() {
        @Override
        public void run() {
            try {
                mediaPlayer2.setVolume(player2Volume, player2Volume);
                // Steps up by 0.05 every 10 ms while below 1.0, so the last value set can be just
                // above 1.0.
                if (player2Volume < 1.0f) {
                    isFadingIn = true;
                    player2Volume += 0.05f;
                    handlerFadeIn.postDelayed(this, 10);
                } else {
                    Timber.d("NayChi", "Remove Fading in finish !!" + player2Volume);
                    RemoveFadeInHandler();
                    isFadingIn = false;

                    //set mediaPlayer2 to mediaPlayer1
                    player1Volume = player2Volume;
                    mediaPlayer1.setVolume(player1Volume, player1Volume);

                    player2Volume = 0.0f;
                    mediaPlayer2.setVolume(player2Volume, player2Volume);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                RemoveFadeInHandler();
            }
        }
    };

    /**
     * Cancels any pending fade-in step and ignores any exception, including when handlerFadeIn is
     * null.
     */
    public void RemoveFadeInHandler() {
        try {
            handlerFadeIn.removeCallbacks(increaseVol);
        } catch (Exception ex) {
        }
    }

    /**
     * duration is the target position in milliseconds that sync passes in. Two threads start the
     * players; the fades themselves run as runnables posted to the handlers, and player 2 is
     * started first so it can seek and begin fading in while player 1 fades out.
     */
    private void doCrossFade(final int duration) {
        thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                //Start player1 as usual
                Timber.d(" In Thread1 FadeOut", "************************");
                if (mediaPlayer1 != null && !mediaPlayer1.isPlaying()) {
                    mediaPlayer1.start();
                }
                isPlayingMusic = true;
                if (!isFadingOut)
                    handlerFadeOut.postDelayed(decreaseVol, 0);
            }
        });
        thread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                //Start player2 muted and increase its volume gradually
                //means player1 decrease its volume while player2 increases it at the same speed for cross fade effect
                Timber.d(" In Thread2 FadeIn", "************************");

                if (mediaPlayer2 != null && !mediaPlayer2.isPlaying()) {
                    mediaPlayer2.start();
                }

                // Player 2 jumps to the server position, so the sound that fades in is already at
                // the synced point.
                mediaPlayer2.seekTo(duration);

                if (!isFadingIn)
                    handlerFadeIn.postDelayed(increaseVol, 0);
            }
        });

        if (thread2 != null)
            thread2.start();
        if (thread1 != null)
            thread1.start();
    }

    /**
     * For the "Petalclouds" item, it first disconnects the socket and stops and releases any
     * player that is playing. It then toggles the bookmark, updates the stored favourite count and
     * refreshes the icon.
     */
    private class OnFavClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (item.get("name").toString().equals("Petalclouds")) {
                if (socket != null) {
                    socket.disconnect();
                }
                // Only a player that is currently playing is released and nulled. onPlayClicked
                // later rebuilds released players through its null check.
                if (mediaPlayer1 != null && mediaPlayer1.isPlaying()) {
                    mediaPlayer1.stop();
                    mediaPlayer1.release();
                    mediaPlayer1 = null;

                    imgPlayMusic.setImageResource(R.drawable.ic_play_music);
                }

                if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
                    mediaPlayer2.stop();
                    mediaPlayer2.release();
                    mediaPlayer2 = null;
                }
            }

            // Name is the bookmark key. Remove and add both send analytics and store the new count
            // as a string under "myFavouriteCount".
            if (dataHandler.isInDataBase(item.get("name").toString())) {
                dataHandler.removeShop(item.get("name").toString());

                FlurryHelper.sendFlurryFavouriteRemoveEvent(item.get("type").toString(), item.get("name").toString());
                AdobeHelper.RemoveFavouriteInAdobeAnalytic(item.get("name"));

                Prefs.getPrefs().edit().putString("myFavouriteCount", String.valueOf(dataHandler.getBookMarkCount())).apply();

                btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_gray));
            } else {
                dataHandler.addShop(item.get("name").toString(), item.get("type").toString());

                FlurryHelper.sendFlurryFavouriteAddEvent(item.get("type").toString(), item.get("name").toString());
                AdobeHelper.AddFavouriteInAdobeAnalytic(item.get("name"));

                Prefs.getPrefs().edit().putString("myFavouriteCount", String.valueOf(dataHandler.getBookMarkCount())).apply();

                // The confirmation dialog appears only when a bookmark is added, not when one is
                // removed.
                showBookmarksAlert(getActivity(), item.get("name").toString());
            }

            // The icon is read back from the database after the change, so it shows the stored
            // state.
            if (dataHandler.isInDataBase(item.get("name").toString())) {
                btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_pink));
            } else {
                btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_gray));
            }
        }
    }

    /**
     * Builds the share text for the item's type (shop, dine or attraction, ignoring case) and
     * hands it with the link to SocialShareHelper. Any other type shares an empty description.
     */
    private class OnShareClicked implements View.OnClickListener {

        private String shopName;

        public OnShareClicked(HashMap<String, String> item) {
            this.shopName = item.get("name");
        }

        @Override
        public void onClick(View v) {

            // A second tap while the share dialog is open does nothing, so dialogs do not stack.
            if (socialShareHelper.isDialogshowing()) {
                return;
            }

            String strDescription = "";
            String strAnalyticDescription = "";

            linkToShare = item.get("link");

            if (item.get("type").toString().equalsIgnoreCase("shop")) {
                // Each type has a body text and a separate text for analytics. The "%@" in both is
                // turned into "%s" before String.format fills in the name.
                String strText = local.getNameLocalized("I'm shopping at %@ in Changi Airport.");
                strText = strText.replace("%@", "%s");
                String strTweetText = local.getNameLocalized("I'm shopping at %@ in @GalteRio");
                strTweetText = strTweetText.replace("%@", "%s");

                strDescription = String.format(strText, shopName) + "\n\n" + getResources().getString(R.string.shop_text_to_share_e) + " " + linkToShare;
                strAnalyticDescription = String.format(strTweetText, shopName);
            } else if (item.get("type").toString().equalsIgnoreCase("dine")) {
                String strText = local.getNameLocalized("I'm dining at %@ in Changi Airport.");
                strText = strText.replace("%@", "%s");
                String strTweetText = local.getNameLocalized("I'm dining at %@ in @GalteRio");
                strTweetText = strTweetText.replace("%@", "%s");

                strDescription = String.format(strText, shopName) + "\n\n" + getResources().getString(R.string.dine_text_to_share_e) + " " + linkToShare + "\n\n#ChangiYummy";
                strAnalyticDescription = String.format(strTweetText, shopName);
            } else if (item.get("type").toString().equalsIgnoreCase("attraction")) {
                String strText = local.getNameLocalized("Check out %@ at Changi Airport!");
                strText = strText.replace("%@", "%s");
                String strTweetText = local.getNameLocalized("Check out %@ at Changi Airport! ");
                strTweetText = strTweetText.replace("%@", "%s");

                strDescription = String.format(strText, shopName) + "\n#ChangiExperience\n\n" + getResources().getString(R.string.dine_text_to_share_e) + " " + linkToShare;
                strAnalyticDescription = String.format(strTweetText, shopName);
            }

            socialShareHelper.ShareTextOnly(strDescription, linkToShare, item.get("type").toString(), item.get("name").toString(), strAnalyticDescription);
        }
    }

    //region "Socket"

    private Emitter.Listener sync() {
        // Handles a "sync" event from the socket's own thread. args[0] is a JSON string with
        // "position" and "time". If position differs from player 1's by more than miliSec, a
        // cross-fade runs; then "time" is echoed back in "sync_ack". For example, position 30500
        // against a local 29000 gives a difference of 1500, so doCrossFade(30500) runs.
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {

                // The first sync event also closes any progress dialog still showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JSONObject data = null;
                try {
                    data = new JSONObject((String) args[0]);
                    Timber.d("NayChi", "response >> " + data.toString());
                    responsePosition = data.getInt("position");

                    // Errors while comparing positions are caught here, so the acknowledgement
                    // below is still sent. A JSONException on the outer parse skips it.
                    try {
                        int abs = Math.abs(responsePosition - mediaPlayer1.getCurrentPosition());
                        Timber.d("nayChi", "milisec >> " + abs);
                        if (abs > miliSec) {
                            Timber.d("NayChi", "Do fade in/out ");
                            Timber.d("NayChi", "ResponsePosition = " + responsePosition);
                            doCrossFade(responsePosition);
                        }
                        int roundTripTime = data.getInt("time");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject response = new JSONObject();
                    long roundTripTime = data.getLong("time");
                    response.put("time", roundTripTime);

                    // Returns the server's "time" value unchanged in the "sync_ack" event.
                    socket.emit("sync_ack", response, new Ack() {
                        @Override
                        public void call(Object... args) {
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * When the server sends "disconnect", the client closes its side. Because reconnection is off,
     * it stays closed until connectToSocket runs again.
     */
    private Emitter.Listener disconnect() {
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                socket.disconnect();
            }
        };
    }

    /**
     * Both players load the same looping track. mediaPlayer2 starts muted because it is only heard
     * during a fade-in. prepareAsync returns at once, and readiness is signalled once both
     * players' prepared listeners have run.
     */
    public void setupMediaPlayer() {
        try {
            // Releases any earlier players and resets the counter, so only the two new players can
            // count toward readiness.
            releaseMediaPlayers();
            isMusicLoadingEnd = false;
            preparedPlayers = 0;
            MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // One listener is shared by both players, so the second call to onPrepared is
                    // the one that reaches 2 and sets the flag.
                    if (++preparedPlayers == 2) {
                        isMusicLoadingEnd = true;
                    }
                }
            };
            // When either player reports an error, the poll stops, the dialog closes, both players
            // are released and the play icon returns. Returning true marks the error as handled,
            // so MediaPlayer does not go on to call its completion listener.
            MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    handlerLoadingMusic.removeCallbacks(checkingLoadingMusic);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    releaseMediaPlayers();
                    imgPlayMusic.setImageResource(R.drawable.ic_play_music);
                    return true;
                }
            };

            mediaPlayer1 = new MediaPlayer();
            mediaPlayer1.setDataSource("http://media-cdn.example/public/musics/track.mp3");
            // Looping keeps both copies running past the end of the track, so sync positions stay
            // valid indefinitely.
            mediaPlayer1.setLooping(true);
            mediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer1.prepareAsync();
            mediaPlayer1.setOnPreparedListener(preparedListener);
            mediaPlayer1.setOnErrorListener(errorListener);

            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setDataSource("http://media-cdn.example/public/musics/track.mp3");
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer2.setLooping(true);
            // Player 2 stays silent until increaseVol raises its volume.
            mediaPlayer2.setVolume(0.0f, 0.0f);
            mediaPlayer2.prepareAsync();
            mediaPlayer2.setOnPreparedListener(preparedListener);
            mediaPlayer2.setOnErrorListener(errorListener);

            Timber.d("SongDuration", "" + mediaPlayer2.getDuration());
            Timber.d("SongDuration in Sec", "" + mediaPlayer2.getDuration());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling both fields is what the null checks in onPlayClicked and OnFavClicked rely on to
     * know the players must be rebuilt. It also clears the shared playing flag.
     */
    private void releaseMediaPlayers() {
        if (mediaPlayer1 != null) {
            mediaPlayer1.release();
            mediaPlayer1 = null;
        }
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
            mediaPlayer2 = null;
        }
        isPlayingMusic = false;
    }

    @Override
    public void onDestroy() {
        // Stops the poll before the players are released, so it cannot start released players
        // after the fragment is gone.
        if (handlerLoadingMusic != null) {
            handlerLoadingMusic.removeCallbacks(checkingLoadingMusic);
        }
        releaseMediaPlayers();
        super.onDestroy();
    }

    /**
     * off() removes listeners left from earlier calls, so repeated pause and play cycles do not
     * register duplicates, and each sync event is handled once.
     */
    public void connectToSocket() {
        socket.off(Socket.EVENT_CONNECT).off("sync").off("disconnect");
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

            @Override
            public void call(Object... args) {

                Timber.d("NayChi", "socket connected");
            }

        }).on("sync", sync()).on("disconnect", disconnect());
        socket.connect();
    }

    //endregion
}
