/*
 * Renders a home-screen rewards widget from a JSON snapshot kept in the "PREFS_WIDGET_NAME"
 * preferences under "WIDGET_INFO". onUpdate redraws each instance through updateWidget, which
 * picks a sign-in view when there is no snapshot or no reward object, a loading view while
 * reward.loading is true, or else a tier view. The tier view's layout, background and button
 * images follow the staff flag and tier name, and each tappable area opens a deep-link URI.
 */
package com.galterio.cagapp3;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class MyWidgetProvider extends AppWidgetProvider {
    public static String goldTier = "Gold";
    public static String platinumTier = "Platinum";
    /**
     * Tier names are matched exactly and case-sensitively against currentTierInfo; any other value
     * keeps the default member background.
     */
    public static String monarchTier = "Monarch";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Iterate over each widget instance
        for (int appWidgetId : appWidgetIds) {
            // Update each widget instance
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static RemoteViews loadingViews(Context context) {
        RemoteViews loadingView = new RemoteViews(context.getPackageName(), LayoutIds.widget_changi_reward_loading);
        return loadingView;
    }

    public static RemoteViews nonLoginViews(Context context) {
        RemoteViews nonLoginView = new RemoteViews(context.getPackageName(), LayoutIds.widget_changi_reward_non_login);

        // Deep-link intent for the login screen
        Intent loginIntent = new Intent(Intent.ACTION_VIEW);
        loginIntent.setData(Uri.parse("exampleapp://login?type=widget&name=Example%20Pay&label=Sign%20Up%20/%20Login"));

        // The URI data makes this pending intent distinct from the tier view's ones even though
        // all use request code 0.
        PendingIntent pendingLoginIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_IMMUTABLE);
        nonLoginView.setOnClickPendingIntent(ViewIds.cr_widget_non_login, pendingLoginIntent);
        return nonLoginView;
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PREFS_WIDGET_NAME", Context.MODE_PRIVATE);
        // An absent snapshot gives null, which Gson.fromJson turns into a null object and so the
        // sign-in view.
        String widgetInfoJsonString = sharedPreferences.getString("WIDGET_INFO", null);


        Gson gson = new Gson();
        JsonObject widgetObject = gson.fromJson(widgetInfoJsonString, JsonObject.class);


        RemoteViews views;

        if(widgetObject != null) {
            // The cast expects an object; reward set to JSON null or another non-object type fails
            // here with ClassCastException rather than showing the sign-in view.
            JsonObject rewardElement = (JsonObject) widgetObject.get("reward");

            if (rewardElement != null) {
                // Once reward exists, loading, and below it currentTierInfo, originalCurrentTier,
                // isStaff and point, must be present, or get returns null and the accessor throws.
                if(rewardElement.get("loading").getAsBoolean()){
                    views = loadingViews(context);
                } else {
                    String currentTierInfo = rewardElement.get("currentTierInfo").getAsString();
                    String originalCurrentTier = rewardElement.get("originalCurrentTier").getAsString();
                    boolean isStaff = rewardElement.get("isStaff").getAsBoolean();
                    views = new RemoteViews(context.getPackageName(), LayoutIds.widget_changi_reward);

                    int elementId = ViewIds.cr_widget;

                        if(isStaff) {
                            views = new RemoteViews(context.getPackageName(), LayoutIds.widget_changi_reward_staff);
                            // Staff use a separate layout, and the body click target and
                            // background then go to its staff root view.
                            elementId = ViewIds.cr_widget_staff;
                        }

                        int elementDrawable = AppDrawableIds.widget_member_bg;

                    if (currentTierInfo.equals(goldTier)) elementDrawable = AppDrawableIds.widget_gold_bg;
                    if (currentTierInfo.equals(platinumTier)) elementDrawable = AppDrawableIds.widget_platinum_bg;

                        if (currentTierInfo.equals(monarchTier)) {
                            elementDrawable = AppDrawableIds.widget_monarch_bg;
                            // Monarch also swaps the pay and earn-points button images, which
                            // other tiers leave at the layout defaults.
                            views.setImageViewResource(ViewIds.pay_btn, DrawableIds.widget_pay_bg_monarch);
                            views.setImageViewResource(ViewIds.earn_pts_btn, DrawableIds.widget_earn_pts_bg_monarch);
                        }


                    // Deep-link intents for the widget's buttons and body
                    Intent payIntent = new Intent(Intent.ACTION_VIEW);
                    Intent earnPtsIntent = new Intent(Intent.ACTION_VIEW);
                    Intent staffIntent = new Intent(Intent.ACTION_VIEW);

                    // originalCurrentTier is appended as given, so for example "Gold" ends the
                    // query with "&tier=Gold".
                    payIntent.setData(Uri.parse("exampleapp://pay?type=widget&name=Example%20Rewards&label=Pay&tier="+originalCurrentTier));
                    earnPtsIntent.setData(Uri.parse("exampleapp://cr_ecard?type=widget&name=Example%20Rewards&label=Earn%20pts&tier="+originalCurrentTier));
                    staffIntent.setData(Uri.parse("exampleapp://cr_ecard?type=widget&name=Example%20Rewards&label=Generic&tier="+originalCurrentTier));

                    // All three share request code 0 but differ in URI data, so the system keeps
                    // them as separate pending intents.
                    PendingIntent pendingPayIntent = PendingIntent.getActivity(context, 0, payIntent, PendingIntent.FLAG_IMMUTABLE);
                    PendingIntent pendingEarnPtsIntent = PendingIntent.getActivity(context, 0, earnPtsIntent, PendingIntent.FLAG_IMMUTABLE);
                    PendingIntent pendingStaffIntent = PendingIntent.getActivity(context, 0, staffIntent, PendingIntent.FLAG_IMMUTABLE);


                    views.setOnClickPendingIntent(ViewIds.pay_btn, pendingPayIntent);
                    views.setOnClickPendingIntent(ViewIds.earn_pts_btn, pendingEarnPtsIntent);
                    // The body target is the member or staff root chosen above, and it opens the
                    // generic e-card link.
                    views.setOnClickPendingIntent(elementId, pendingStaffIntent);

                    views.setTextViewText(ViewIds.widget_tier, rewardElement.get("currentTierInfo").getAsString());
                    // Points are shown with a suffix, so "1200" appears as "1200 pts".
                    views.setTextViewText(ViewIds.widget_points, rewardElement.get("point").getAsString() + " pts");
                    // Applies the tier background to the same root view that takes the body click.
                    views.setInt(elementId, "setBackgroundResource", elementDrawable);
                }
            } else {
                views = nonLoginViews(context);
            }
        } else {
            views = nonLoginViews(context);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
