/*
 * Shows one inbox message passed in the arguments under "extra_message". A message without a URL
 * shows its title and HTML body as text; a message with a URL loads that page in a web view
 * instead. The bottom action button appears only when the message has a target. When the view is
 * built, a message whose read flag is null is reported to the server as read through a signed
 * request, and the response goes to the inbox loader through a status callback. The four result
 * callbacks are left empty.
 */
package app.midalix.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.campaign.ResultCallback;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import app.payment.ResponseStatusCallback;
import app.midalix.network.LPApiClient;
import app.resources.LayoutResources;
import app.resources.ViewIds;

import java.util.TreeMap;

import widget.midalix.com.widget.model.LPMessage;
import widget.midalix.com.widget.utility.DateFormatUtils;

public class NotificationDetailsFragment extends BaseFragment implements ResultCallback {
    public LPMessage message;

    @Override
    public void onSuccess(Object bean) {
    }

    @Override
    public void onFailure(String message, long errorCode) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_notifications_details, container, false);
        CardView bottomView = view.findViewById(ViewIds.lp_bottom_view);
        Button actionButton = view.findViewById(ViewIds.button_continue);
        WebView notificationWebView = view.findViewById(ViewIds.lp_wv_notification);
        LinearLayout notificationView = view.findViewById(ViewIds.lp_view_notification);
        TextView dateText = view.findViewById(ViewIds.lp_notification_date);
        TextView titleText = view.findViewById(ViewIds.lp_notification_title);
        TextView bodyText = view.findViewById(ViewIds.lp_notification_body);
        // getArguments() is assumed to be non-null. A null message skips all binding and the
        // mark-read request, which leaves the views as the layout defines them.
        message = getArguments().getParcelable("extra_message");
        if (message != null) {
            actionButton.setText(message.action);
            dateText.setText(DateFormatUtils.format(message.created_date, "dd MMM yyyy, hh:mm a"));
            // Both null and empty URLs count as no URL, so the text layout is used.
            if (message.url == null || message.url.isEmpty()) {
                notificationView.setVisibility(View.VISIBLE);
                titleText.setText(message.title);
                // Two-character backslash-n sequences become <br/> tags, so Html.fromHtml renders
                // them as line breaks. The message object itself is changed in place.
                message.message = message.message.replace("\\n", "<br/>");
                bodyText.setText(Html.fromHtml(message.message));
                // The movement method lets a long body scroll inside the TextView.
                bodyText.setMovementMethod(new ScrollingMovementMethod());
            } else {
                notificationWebView.setVisibility(View.VISIBLE);
                // JavaScript is enabled so the page can run its scripts. The wide viewport setting
                // makes the page lay out at the width its viewport meta tag asks for.
                notificationWebView.getSettings().setJavaScriptEnabled(true);
                notificationWebView.getSettings().setUseWideViewPort(true);
                notificationWebView.loadUrl(message.url);
            }
            if (message.target != null && !message.target.isEmpty()) {
                bottomView.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new NotificationActionClickListener(this));
            }
        }
        InboxLoader messageUtil = new InboxLoader(this, new ContextProvider(getContext()));
        // Only messages with a null read flag trigger the request, so opening one whose flag is
        // set sends nothing.
        if (message != null && message.read == null) {
            String id = message.id;
            TreeMap params = new TreeMap();
            params.put("cust_notification_id", id);
            ContextProvider contextProvider = messageUtil.holder;
            // The parameters go into a TreeMap, which keeps its keys sorted, before signRequest
            // builds the map to send. The id is also passed to markMessageRead as its own
            // argument.
            TreeMap preparedParams = InboxLoader.signRequest(params);
            LPApiClient client = new LPApiClient(null, 3);
            client.service.markMessageRead(preparedParams, id).enqueue(new ResponseStatusCallback(contextProvider, messageUtil));
        }
        return view;
    }
}
