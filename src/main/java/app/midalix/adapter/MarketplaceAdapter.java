/*
 * Drives a RecyclerView of marketplace sections, where each LPMarketPlaceListItem's type picks
 * both the layout and the binding. The types are -1 for a programmes header, 0 for a popular pager
 * with tab dots, 1 for new vouchers, 2 for nearby vouchers and 3 for merchant vouchers.
 * onCreateViewHolder and onBindViewHolder must agree on these codes, because binding casts the
 * holder to the class created for the same type. updateSection lets the fragment swap one
 * section's data or drop the section. locationEnabled, together with the LocationHelper permission
 * check, decides whether the nearby section shows its list or a location-off card.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.login.LocationHelper;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.midalix.ui.MarketplaceFragment;
import widget.midalix.com.widget.model.LPMarketPlaceListItem;

public final class MarketplaceAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Shared with the caller; updateSection removes entries from it in place.
     */
    public final ArrayList items;
    public final MarketplaceFragment listener;
    /**
     * Starts false, so the nearby section stays on its location-off card until this is set and
     * permission is granted.
     */
    public boolean locationEnabled;
    public final LocationHelper locationProvider;

    public MarketplaceAdapter(Context ctx, ArrayList list, MarketplaceFragment fragment, LocationHelper helper) {
        context = ctx;
        items = list;
        listener = fragment;
        locationEnabled = false;
        locationProvider = helper;
    }

/**
 * With a non-empty list, the matching section's data is replaced and that position is rebound;
 * with a null or empty list, the matching section is removed. If no item has the type, nothing
 * happens. The scan continues after a hit, so with duplicate types the last match is used.
 * Example: for item types [-1, 0, 3], updateSection(3, empty) removes index 2 and notifies removal
 * at 2.
 */
public final void updateSection(int type, ArrayList list){
        int idx = -1;
        if(list != null && list.size() > 0){
            for(int i=0; i<items.size(); i++){
                if(((LPMarketPlaceListItem)items.get(i)).type == type){
                    idx = i;
                }
            }
            if(idx >= 0){
                ((LPMarketPlaceListItem)items.get(idx)).data = list;
                notifyItemChanged(idx);
            }
        }else{
            for(int i=0; i<items.size(); i++){
                if(((LPMarketPlaceListItem)items.get(i)).type == type){
                    idx = i;
                }
            }
            if(idx >= 0){
                items.remove(idx);
                notifyItemRemoved(idx);
            }
        }
    }

    @Override
public final int getItemCount(){
        return items.size();
    }

    @Override
public final int getItemViewType(int position){
        // The item type is used directly as the view type, so it reaches onCreateViewHolder
        // unchanged.
        return ((LPMarketPlaceListItem)items.get(position)).type;
    }

    @Override
public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        LPMarketPlaceListItem item = (LPMarketPlaceListItem)items.get(position);
        // Each case casts holder to the class onCreateViewHolder made for the same type, and a new
        // child adapter is built on every bind.
        if(item != null){
            switch(item.type){
                case 0:
                    PopularCardsViewHolder topMerchantsHolder = (PopularCardsViewHolder)holder;
                    topMerchantsHolder.sectionTitle.setText(StringResourceIds.lp_section_title_popular_now);
                    VoucherPagerAdapter adapter = new VoucherPagerAdapter(context, item.data, listener);
                    topMerchantsHolder.pager.setAdapter(adapter);
                    // The tab dots follow the pager's pages; true makes them refresh when the
                    // pager's adapter changes.
                    topMerchantsHolder.tabDots.setupWithViewPager(topMerchantsHolder.pager, true);
                    break;
                case 1:
                    VoucherSectionViewHolder newMerchantsHolder = (VoucherSectionViewHolder)holder;
                    newMerchantsHolder.titleView.setText(StringResourceIds.lp_section_title_new_vouchers);
                    VoucherListingAdapter listAdapter = new VoucherListingAdapter(item.data, listener);
                    newMerchantsHolder.voucherList.setAdapter(listAdapter);
                    break;
                case 2:
                    NearbyVoucherViewHolder nearbyVoucherViewHolder = (NearbyVoucherViewHolder)holder;
                    nearbyVoucherViewHolder.sectionTitle.setText(StringResourceIds.lp_section_title_near_you);
                    // Both the flag and a live permission check must pass. If either fails, the
                    // list is hidden and the location-off card is shown instead.
                    if(locationEnabled && locationProvider.checkLocationPermission()){
                        nearbyVoucherViewHolder.locationOffCard.setVisibility(View.GONE);
                        nearbyVoucherViewHolder.nearbyList.setVisibility(View.VISIBLE);
                        VoucherListingAdapter nearbyListAdapter = new VoucherListingAdapter(item.data, listener);
                        nearbyVoucherViewHolder.nearbyList.setAdapter(nearbyListAdapter);
                    }else{
                        nearbyVoucherViewHolder.nearbyList.setVisibility(View.GONE);
                        nearbyVoucherViewHolder.locationOffCard.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    SectionViewHolder2 sectionViewHolder = (SectionViewHolder2)holder;
                    ArrayList list = item.data;
                    // A null or empty data list hides the whole merchant section.
                    if(list != null && list.size() > 0){
                        sectionViewHolder.sectionLayout.setVisibility(View.VISIBLE);
                        sectionViewHolder.sectionTitle.setText(StringResourceIds.lp_section_title_merchants_vouchers);

                        MerchantVoucherAdapter voucherAdapter = new MerchantVoucherAdapter(context, item.data);
                        sectionViewHolder.voucherList.setAdapter(voucherAdapter);

                        sectionViewHolder.voucherList.setOnItemClickListener(new MerchantItemClickListener(this, item));
                    }else{
                        sectionViewHolder.sectionLayout.setVisibility(View.GONE);
                    }
                    break;
                case -1:
                    SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder)holder;
                    sectionHeaderViewHolder.titleView.setText(StringResourceIds.lp_section_title_programmes);
                    break;
            }
        }

    }

    @Override
public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view;
        // Types outside -1 to 3 get a BlankViewHolder, and onBindViewHolder has no case for them,
        // so those positions stay unbound.
        switch(viewType){
            case -1:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_mp_programmes_section, parent, false);
                return new SectionHeaderViewHolder(this, view);
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_mp_popular_section, parent, false);
                return new PopularCardsViewHolder(this, view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_mp_new_voucher_section, parent, false);
                return new VoucherSectionViewHolder(this, view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_mp_nearby_section, parent, false);
                return new NearbyVoucherViewHolder(this, view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_mp_merchant_section, parent, false);
                return new SectionViewHolder2(this, view);
            default:
                return new BlankViewHolder(parent);
        }
    }
}
