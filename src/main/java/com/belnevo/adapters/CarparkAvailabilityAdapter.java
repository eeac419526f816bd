/*
 * Renders carpark availability entries: an entry with a non-null title is drawn as a section
 * header, any other as a card with level, space counts, a message and a map button. English or
 * Chinese fields are picked through the LocalizationHelper passed in. UpdateData swaps the list
 * and redraws everything. The row click listener is attached when each holder is created, so
 * setItemClickListener must be called before the first holders are made. The map button opens
 * Google Maps and sends a Flurry event.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.model.CarparkAvailability;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class CarparkAvailabilityAdapter extends RecyclerView.Adapter<CarparkAvailabilityAdapter.MyViewHolder> {
    private Context mContext;
    private List<CarparkAvailability> list;
    private View.OnClickListener onItemClickListener;
    /**
     * Only the most recently created holder is kept here.
     */
    private MyViewHolder mViewHolder;
    private LocalizationHelper local;

    public CarparkAvailabilityAdapter(Context context, LocalizationHelper local, List<CarparkAvailability> list) {
        this.mContext = context;
        this.list = list;
        this.local = local;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's one each time a holder is created, and
        // later colour, drawable and startActivity calls use it.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.carpark_availability_item, parent, false);
        mViewHolder = new MyViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CarparkAvailability carpark = list.get(position);

        if (carpark.getTitle() != null) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(carpark.getTitle());
            holder.layooutCardView.setVisibility(View.GONE);
        } else {
            holder.tvTitle.setVisibility(View.GONE);
            holder.layooutCardView.setVisibility(View.VISIBLE);

            String max_level="";
            String title="";
            String level="";

            if (local.isEnglish()) {
                max_level = carpark.getName();
            } else {
                max_level = carpark.getName_zh();
            }

            // The name is split on "-": "Car Park A - Level 2" gives title "Car Park A" and level
            // "Level 2"; without a hyphen the whole name is the title; with more hyphens only the
            // first two pieces are used. A null or empty name leaves both blank.
            if(max_level!=null && !max_level.equals("")){
                String[] temp = max_level.split("-");
                if(temp.length>1){
                    title = temp[0].trim();
                    level = temp[1].trim();
                } else {
                    title=max_level;
                }
            }

            // With no level only the bold title is shown, avoiding a dangling " - ".
            if(level.equals("")){
                holder.txtLevel.setText(Html.fromHtml("<b>" + title + "</b>"));
            }else {
                holder.txtLevel.setText(Html.fromHtml("<b>" + title + "</b> - " + level));
            }

            holder.txtGeneralSpaces.setText(carpark.getGeneralSpaces());
            holder.txtAccessibleSpaces.setText(carpark.getAccessibleSpaces());

            // Only the text "FULL" (any case) turns general spaces red; every other value,
            // including numbers, is green.
            if (carpark.getGeneralSpaces().equalsIgnoreCase("FULL")) {
                holder.txtGeneralSpaces.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            } else {
                holder.txtGeneralSpaces.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            }

            // Accessible spaces count as unavailable for both "FULL" and "N/A", and the icon
            // changes along with the text colour.
            if (carpark.getAccessibleSpaces().equalsIgnoreCase("FULL")
                    || carpark.getAccessibleSpaces().equalsIgnoreCase("N/A")) {
                holder.imgAccessible.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_accessible_red));
                holder.txtAccessibleSpaces.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            } else {
                holder.imgAccessible.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_accessible_green));
                holder.txtAccessibleSpaces.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            }

            String msg = local.isEnglish() ? carpark.getMessage() : carpark.getMessage_zh();

            // The message must be non-null here; the literal text "null" is treated like an empty
            // message and hides the view.
            if (msg.equals("") || msg.equals("null")) {
                holder.txtMsg.setVisibility(View.GONE);
            } else {
                holder.txtMsg.setVisibility(View.VISIBLE);
                holder.txtMsg.setText(msg);
            }

            holder.locationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String encodedName = "";
                    try {
                        // The English name is used for the map label even in Chinese mode; if
                        // encoding fails the label stays empty.
                        encodedName = URLEncoder.encode(carpark.getName(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // For lat 1.3, lng 103.9 and name "A B" this gives "geo:?q=1.3,103.9(A+B)",
                    // since URLEncoder turns spaces into "+".
                    Uri gmmIntentUri = Uri.parse(String.format("geo:?q=%s,%s", carpark.getLat(), carpark.getLng()) + "(" + encodedName + ")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    // If no Maps activity resolves, nothing opens, but the Flurry event below is
                    // still sent.
                    if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(mapIntent);
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("carpark_name", carpark.getName());
                    FlurryHelper.sendFlurryEvent("Carpark_Open_Map_Clicked", params);
                    Timber.e("Carpark_Open_Map %s", params.toString());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void UpdateData(List<CarparkAvailability> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public CarparkAvailability getItem(int position) {
        return list.get(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtLevel;
        TextView txtMsg;
        TextView txtGeneralSpaces;
        TextView txtAccessibleSpaces;
        ImageView imgAccessible;
        TextView tvTitle;
        TextView txtTerminal;
        LinearLayout layooutCardView;
        ImageView locationIcon;


        public MyViewHolder(View view) {
            super(view);
            txtLevel = view.findViewById(R.id.txtLevel);
            txtMsg = view.findViewById(R.id.txtMsg);
            txtGeneralSpaces = view.findViewById(R.id.txtGeneralSpaces);
            txtAccessibleSpaces = view.findViewById(R.id.txtAccessibleSpaces);
            tvTitle = view.findViewById(R.id.tvTitle);
            layooutCardView = view.findViewById(R.id.layooutCardView);
            imgAccessible = view.findViewById(R.id.icon_accessible);
            locationIcon = view.findViewById(R.id.location_icon);
            // Tagging the root view with its holder lets the shared click listener recover the row
            // from the clicked view.
            view.setTag(this);
            // Reads the listener field at creation time; holders built before setItemClickListener
            // keep the earlier value.
            view.setOnClickListener(onItemClickListener);
        }
    }
}
