/*
 * Runs the chatbot screen. onCreateView binds the views with ButterKnife and hides the host
 * activity's main menu, which onDestroyView shows again. It then requests the bot's menu
 * asynchronously; MenuListener parses the reply into menuItems and notifies the list adapter.
 * Tapping "Get Started" or a menu item calls startChat. startChat creates one WebView inside the
 * chat view on first use and loads the URL from chatUrl, with the tapped text as message.
 * loadBackgroundWebView keeps a single static hidden WebView and loads the same URL without a
 * message.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.main.AppProperties;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.github.bassaer.chatmessageview.view.ChatView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * The chatbot ("Ask Max"): the chatbot's web chat (chatbot_url of app.properties) for this install's chat id
 * (Prefs.getChatBotID), with the bot's persistent menu in the sliding panel; a menu item is sent as the user's
 * message. A signed-in user's chat is opened in the background once (loadBackgroundWebView) so the bot knows the
 * login.
 */
public class ChatBotFragment extends RootFragment {

    /**
     * The 62 characters that generateRandom draws from, each with equal chance per position.
     */
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One shared SecureRandom serves every generateRandom call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Static, so it outlives this fragment and is reused by later calls. It is built on the
     * application context, so holding it does not keep an activity in memory.
     */
    @SuppressLint("StaticFieldLeak")
    private static WebView backgroundWebView;

    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.topHeader)
    TextView topHeader;
    @BindView(R.id.btnClose)
    ImageButton btnCloseChatbot;
    @BindView(R.id.mainView)
    LinearLayout mainView;
    @BindView(R.id.slidingPanel)
    SlidingUpPanelLayout slidingUpPanel;
    @BindView(R.id.dragView)
    LinearLayout dragView;
    @BindView(R.id.inputTextView)
    TextView inputTextView;
    @BindView(R.id.headerTitle)
    TextView headerTitle;
    @BindView(R.id.menuHeaderView)
    LinearLayout menuHeaderView;
    @BindView(R.id.backArrow)
    ImageView backArrow;
    @BindView(R.id.startedView)
    LinearLayout startedView;
    @BindView(R.id.btn_started)
    Button btn_started;
    @BindView(R.id.menuList)
    ListView menuListView;
    @BindView(R.id.chat_view)
    ChatView mChatView;

    /**
     * Created by the first startChat and then reused, so later menu taps reload the same view
     * instead of adding new ones to the chat view.
     */
    private WebView chatWebView;
    /**
     * The menu adapter is built directly on this list, and MenuListener clears and refills it in
     * place. Replacing the list object would leave the adapter showing the old one.
     */
    private final ArrayList<String> menuItems = new ArrayList<>();

    public static ChatBotFragment getInstance() {
        return new ChatBotFragment();
    }

    /** A random text of the given length from letters and digits (the install's chat id). */
    public static String generateRandom(int length) {
        // Each position is an independent draw of an index 0–61. For example, length 8 makes eight
        // draws and returns eight characters.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /** The chat page for this install's chat id, the language and whether the user is signed in. */
    static String chatUrl(boolean loggedIn, String message) {
        // Starts from chatbot_url and appends user_id, lang ("en" when English, otherwise "zh")
        // and logged_in ("1" or "0"). message is appended only when it is non-null, so the
        // background load and "Get Started" send none. Uri.Builder encodes the values, so menu
        // titles with spaces or symbols pass intact.
        Uri.Builder b = Uri.parse(AppProperties.getChatBotURL()).buildUpon()
                .appendQueryParameter("user_id", Prefs.getChatBotID())
                .appendQueryParameter("lang", LocalizationHelper.isEnglish() ? "en" : "zh")
                .appendQueryParameter("logged_in", loggedIn ? "1" : "0");
        if (message != null) {
            b.appendQueryParameter("message", message);
        }
        return b.build().toString();
    }

    /** Opens the chat in a hidden web view so the bot learns of a sign-in (or sign-out). */
    public static void loadBackgroundWebView(Activity activity, boolean loggedIn) {
        // The hidden view is created once; later calls only load a new URL on it, for example
        // logged_in=0 after a sign-out.
        if (backgroundWebView == null) {
            backgroundWebView = new WebView(activity.getApplicationContext());
            backgroundWebView.getSettings().setJavaScriptEnabled(true);
            backgroundWebView.setWebViewClient(new WebViewClient());
        }
        backgroundWebView.loadUrl(chatUrl(loggedIn, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_bot, container, false);
        ButterKnife.bind(this, view);
        // Only these two host types have their main menu hidden; any other host keeps it.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideMainMenu();
        } else if (getActivity() instanceof MyProfileActivity) {
            ((MyProfileActivity) getActivity()).hideMainMenu();
        }

        topHeader.setText(local.getNameLocalized("Ask Max"));
        headerTitle.setText(local.getNameLocalized("Menu"));
        inputTextView.setText(local.getNameLocalized("Tap the menu to ask Max"));
        btn_started.setText(local.getNameLocalized("Get Started"));
        // Closing pops this fragment off the back stack, which leads to onDestroyView showing the
        // host's menu again.
        btnCloseChatbot.setOnClickListener(v -> getFragmentManager().popBackStack());
        backArrow.setOnClickListener(v -> slidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
        btn_started.setOnClickListener(v -> startChat(null));

        // The adapter wraps menuItems itself, so items that arrive later need only
        // notifyDataSetChanged.
        menuListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, menuItems));
        menuListView.setOnItemClickListener((parent, item, position, id) -> {
            slidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            // The panel is collapsed first so the chat is visible when the tapped title is sent as
            // the message.
            startChat(menuItems.get(position));
        });
        // Asynchronous: the menu list stays empty until onGetChatbotMenu fills it.
        new WSHelper(WSHelper.CHATBOT_MENU).getChatbotMenu(new MenuListener(), false);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startChat(String message) {
        // The start prompt is hidden once any chat begins, whether from the button or from the
        // menu.
        startedView.setVisibility(View.GONE);
        if (chatWebView == null) {
            chatWebView = new WebView(getContext());
            chatWebView.getSettings().setJavaScriptEnabled(true);
            chatWebView.getSettings().setDomStorageEnabled(true);
            chatWebView.setWebViewClient(new WebViewClient());
            mChatView.addView(chatWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The user counts as signed in when the stored common login details are non-empty. This is
        // read again on every load.
        chatWebView.loadUrl(chatUrl(!Prefs.getCommonLoginDetails().isEmpty(), message));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showMainMenu();
        } else if (getActivity() instanceof MyProfileActivity) {
            ((MyProfileActivity) getActivity()).showMainMenu();
        }
    }

    /** Fills the menu with the titles of the bot's persistent menu ({persistent_menu: [{title}]} or a bare list). */
    private class MenuListener extends WSListener {
        /**
         * The listener is built on the activity this fragment is attached to when the menu is
         * requested.
         */
        MenuListener() {
            super(getActivity());
        }

        @Override
        public void onGetChatbotMenu(String resultObject) {
            try {
                JSONObject json = new JSONObject(resultObject);
                // Takes the "persistent_menu" array, or else a "results" array. With neither, the
                // loop adds nothing and the menu ends up empty.
                JSONArray items = json.optJSONArray("persistent_menu");
                if (items == null) {
                    items = json.optJSONArray("results");
                }
                menuItems.clear();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // The title under the key that getKeyLocalized gives for "title" is preferred;
                    // the plain "title" value is used when that key is absent.
                    menuItems.add(item.optString(local.getKeyLocalized("title"), item.optString("title")));
                }
                // Updates the list only when its view field is bound.
                if (menuListView != null) {
                    ((ArrayAdapter<?>) menuListView.getAdapter()).notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON leaves the menu empty.
                menuItems.clear();
            }
        }
    }
}
