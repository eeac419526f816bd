/*
 * Feeds a looping pager with JSON ticker objects, binding each page's text and click behaviour.
 * bindView reads the localized message and the "link" field from the item. On a tap the link is
 * resolved: a "url:" link with an http or https address opens in an external viewer through an
 * ACTION_VIEW intent, and any other value is matched against fixed keywords that call navigation
 * methods on the HomeFragment. If either field is missing, the JSONException is logged and the
 * page gets no click listener.
 */
package com.evveria.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.fragments.HomeFragment;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looping pager adapter showing home ticker messages; tapping a message opens its link.
 */
public class TickerInfiniteAdapter extends LoopingPagerAdapter<JSONObject> {
    /**
     * Target for the keyword links; its navigation methods run on the thread that handles the tap.
     */
    private HomeFragment homeFragment;

    public TickerInfiniteAdapter(Context context, ArrayList<JSONObject> itemList, boolean isInfinite,HomeFragment homeFragment) {
        super(context, itemList, isInfinite);
        this.homeFragment = homeFragment;
    }

    @Override
    protected View inflateView(int viewType, int position) {
        int resID;
        // Both view types inflate the same layout, so viewType has no effect on the page shown.
        resID = viewType == 0 ? R.layout.cell_landing_msg : R.layout.cell_landing_msg;
        return LayoutInflater.from(context).inflate(resID, null);
    }

    @Override
    protected void bindView(View convertView, final int listPosition, int viewType) {

        final TextView lbl_msg = (TextView) convertView.findViewById(R.id.lblLandingMsg);

        try {
            // Builds a separate JSONObject from the item's string form, so reads below do not
            // touch the list entry.
            JSONObject ticker_json = new JSONObject(String.valueOf(itemList.get(listPosition)));
            // The message key name comes from LocalizationHelper. If that key is absent, getString
            // throws and the rest of the binding, including the click listener, is skipped.
            lbl_msg.setText(ticker_json.getString(new LocalizationHelper(context).getKeyLocalized("msg")));
            // A missing "link" throws here, after the text has already been set, so the page shows
            // its message but does nothing when tapped.
            final String strLink = ticker_json.getString("link");
            // Turning off horizontal scrolling lets the message wrap onto several lines.
            lbl_msg.setHorizontallyScrolling(false);
            lbl_msg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick( View view ) {
                    HashMap<String,String> linkHashMap = new HashMap<String,String>();
                    linkHashMap.put("link",strLink);
                    // The click event is logged on every tap, before the link is examined, so taps
                    // on unusable links are counted too.
                    FlurryHelper.sendFlurryEvent("Home Ticker Click", null);


                    // The whole link is lowercased before matching, so keywords and the "url:"
                    // prefix match in any case. The URL handed to the browser keeps its original
                    // case.
                    String link = strLink.toLowerCase();
                    if(link.startsWith("url:"))
                    {
                        // replaceAll removes every "url:" occurrence in the string, in any case, not
                        // only the leading one.
                        String strURL = strLink.replaceAll("(?i)url:","");
                        if(strURL.toLowerCase().startsWith("http://") || strURL.toLowerCase().startsWith("https://"))
                        {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(strURL).normalizeScheme());
                                // The flag is cleared before the launch and set back to true only
                                // when no activity can handle the intent.
                                Main.SHOW_BLACK_SCREEN = false;
                                context.startActivity(intent);
                            }catch (ActivityNotFoundException e)
                            {
                                Main.SHOW_BLACK_SCREEN = true;
                                Toast.makeText(context,"No application can handle this request. Please install a webbrowser",Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        // The switch runs on the lowercased link, so "MyTrips" matches "mytrips".
                        // Only exact matches act; any other value falls to default and does
                        // nothing.
                        switch (link)
                        {
                            case "shop" :
                                homeFragment.GoToShopDine("shop","HomeFragmentTicker");
                                break;
                            case "dine" :
                                homeFragment.GoToShopDine("dine","HomeFragmentTicker");
                                break;
                            case "mylibrary" :
                                homeFragment.GoToMyLibrary();
                                break;
                            case "mytrips" :
                                homeFragment.GoToMyTrips();
                                break;
                            case "mychangi" :
                                homeFragment.GoToMyChangi();
                                break;
                            case "ecard":
                                homeFragment.CheckForCR();
                                break;
                            case "petalclouds":
                                // The value passed is the lowercased link, which here is always
                                // "petalclouds".
                                homeFragment.GoToPetalClouds(link);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
