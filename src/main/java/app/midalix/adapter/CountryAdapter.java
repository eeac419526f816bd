/*
 * Supplies a country spinner with two views per LPCountry: a compact closed view showing the flag
 * and "+dial code", and a drop-down row showing the flag, name and dial code. Both methods recycle
 * convertView through a DropdownViewHolder kept in the view's tag. Both load the flag through
 * Glide when the country has a non-empty image URL, and otherwise fall back to a drawable
 * resource.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

import app.login.EmptyStub;
import app.resources.LayoutResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.model.LPCountry;

/**
 * Adapter for the country dial-code spinner.
 */
public final class CountryAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList countries;

    public CountryAdapter(Context context, ArrayList countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return this.countries.size();
    }

    @Override
    public Object getItem(int position) {
        return (LPCountry) this.countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id, so an id only identifies an item within the current
        // list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DropdownViewHolder holder;
        // On first inflation the holder is built and stored as the tag. A recycled view gets its
        // holder back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(LayoutResources.lp_spinner_item_country, parent, false);
            holder = new DropdownViewHolder();
            holder.labelView = (TextView) convertView.findViewById(ViewIds.lp_spinner_item);
            holder.flagIcon = (ImageView) convertView.findViewById(ViewIds.lp_country_flag);
            convertView.setTag(holder);
        } else {
            holder = (DropdownViewHolder) convertView.getTag();
        }
        LPCountry country = (LPCountry) this.countries.get(position);
        
        // A non-empty URL takes priority over the resource, so a country with both shows the
        // downloaded image. EmptyStub is applied as the Glide transform before fitCenter scales
        // the result into the view.
        if (country.getImageUrl() != null && !country.getImageUrl().isEmpty()) {
            ((RequestBuilder) ((RequestBuilder)
                Glide.with(this.context)
                    .load(country.getImageUrl())
                    .transform(new EmptyStub())
                ).fitCenter()
            ).into(holder.flagIcon);
        } else {
            // The resource value is passed to setImageResource without any range check.
            holder.flagIcon.setImageResource(country.getImageResource());
        }
        holder.labelView.setText("+" + country.getDialCode());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropdownViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(LayoutResources.lp_dropdown_item_country, parent, false);
            // Here the holder is built from the inflated view itself, while getView fills the
            // holder's fields one by one.
            holder = new DropdownViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DropdownViewHolder) convertView.getTag();
        }
        LPCountry country = (LPCountry) this.countries.get(position);
        
        if (country.getImageUrl() != null && !country.getImageUrl().isEmpty()) {
            ((RequestBuilder) ((RequestBuilder)
                Glide.with(this.context)
                    .load(country.getImageUrl())
                    .transform(new EmptyStub())
                ).fitCenter()
            ).into(holder.flagIcon);
        } else if (country.getImageResource() > 0) {
            // Clearing cancels any Glide request still bound to this recycled ImageView, so an
            // earlier URL load for another country cannot overwrite the local drawable later.
            Glide.with(this.context).clear(holder.flagIcon);
            holder.flagIcon.setImageResource(country.getImageResource());
        } else {
            // With neither a URL nor a positive resource id, the flag is blanked instead of
            // keeping the previous country's image.
            Glide.with(this.context).clear(holder.flagIcon);
            holder.flagIcon.setImageBitmap(null);
        }
        // For example, name "Japan" with dial code 81 gives "Japan (+81)".
        holder.dropdownText.setText(country.getName() + " (+" + country.getDialCode() + ")");
        return convertView;
    }
}
