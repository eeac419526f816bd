/*
 * Shows a static stay page. It inflates the layout, binds views with ButterKnife, pushes the title
 * bar and toolbar below the status bar, and fills in localized button, title and description text.
 * As the app bar collapses, a blur overlay fades in. Tapping the book button opens a fixed web
 * address in the app's internal browser. All of this is set up in onCreateView, so it is redone
 * each time the view is recreated.
 */
package com.belnevo.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.BookmarkDataHandler;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.SocialShareHelper;

public class StayFragment extends RootFragment {

    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.toolbarView)
    Toolbar toolbarView;
    @BindView(R.id.btnBook)
    Button btnBook;
    @BindView(R.id.blurView)
    RealtimeBlurView blurView;
    @BindView(R.id.appBar)
    AppBarLayout appBar;

    @BindView(R.id.txtDescription)
    TextView txtDescription;

    BookmarkDataHandler dataHandler;

    String linkToShare;
    SocialShareHelper socialShareHelper;

    public StayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Called before inflation, so it runs again whenever the fragment's view is recreated.
        AdobeHelper.AddStateActionAA("Stay", "Stay", "Jewel:Stay", "Jewel");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stay, container, false);
        // Must come after inflation and before any use of the annotated fields below, which stay
        // null until bound.
        ButterKnife.bind(this, view);

        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A top margin equal to the status bar height moves the title bar below the status bar.
        // The new params also reset its width to match_parent and its height to wrap_content.
        params.setMargins(0, statusBarHeight, 0, 0);
        titleBar.setLayoutParams(params);

        ViewGroup.LayoutParams layoutParams = toolbarView.getLayoutParams();
        // Example: if 50dp converts to 150px and the status bar is 72px, the toolbar becomes 222px
        // tall, leaving a 150px area below the status bar.
        layoutParams.height = Helpers.convertDpToPixel(50) + statusBarHeight; //this is in pixels
        toolbarView.setLayoutParams(layoutParams);

        btnBook.setText(local.getNameLocalized("BOOK A ROOM"));
        setCustomToolbarWithWhiteText(view, local.getNameLocalized("Stay"), ContextCompat.getColor(getContext(), R.color.transparent));

        txtDescription.setText(local.getNameLocalized("Relax, rejuvenate and be refreshed at the first YOTELAIR Hotel in Asia. Whether you’re staying for a few hours or overnight, YOTELAIR is just the place for a respite from hectic schedules.\n\nYOTELAIR offers flexible check-in and check-out time, available 24 hours, perfect for business travellers and transit passengers on the go. YOTELAIR's cabins are affordable, comfortable and smartly-designed adaptable spaces, providing all the amenities you need to work or relax, right up till your next flight.\n\nYou can also enjoy the 24/7 signature Club Lounge overlooking Jewel's verdant landscaping."));

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // the bar's Y goes negative while collapsing, so the sign is flipped for the alpha
                float scale = appBarLayout.getY() / (float) appBar.getTotalScrollRange();
                // With a total scroll range of 300 and Y at -150, the alpha is 0.5. Fully expanded
                // (Y 0) gives 0, and fully collapsed (Y -300) gives 1.
                blurView.setAlpha(scale * -1);

            }
        });
        btnBook.setOnClickListener(new OnBookClicked());
        return view;
    }

    /**
     * A non-static inner class because it calls the fragment's getActivity at click time.
     */
    private class OnBookClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Helpers.openInternalBrowser(getActivity(), "https://www.yotel.com/en/hotels/yotelair-singapore-changi-airport");

        }
    }
}
