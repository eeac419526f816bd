/*
 * Shows banner images in a carousel that loops without end once it holds more than one item. It
 * starts with the single default item. Each cell's image is loaded through Glide into the inflated
 * banner view, with placeholder and error drawables.
 */
package app.midalix.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.midalix.databinding.BannerItemBinding
import app.resources.Drawable2
import app.resources.LayoutResources
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.ObjectKey

class BannerCarouselAdapter : BaseListAdapter(listOf(BannerItem.DEFAULT)){

    override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean {
        // Both sides are cast to BannerItem and compared as whole data-class values, so id and url
        // must both match.
        return (oldItem as BannerItem) == (newItem as BannerItem)
    }

    override fun getItemCount(): Int {
        // Int.MAX_VALUE fake positions let the user keep swiping, and binding maps each back with
        // a modulo. For example, with 3 banners, position 7 binds index 1. One or zero items give
        // a plain count.
        return if (items.size > 1) Int.MAX_VALUE else items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val binding = holder as BannerViewHolder
        val item = items[if (items.size == 0) 0 else position % items.size] as BannerItem

        Glide.with(binding.itemView.context)
            .load(item.url)
            .signature(ObjectKey(item.id))
            .placeholder(Drawable2.carousel_placeholder)
            .error(Drawable2.overview_cover)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(binding.binding.banner)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = BannerItemBinding.bind(LayoutInflater.from(parent.context).inflate(LayoutResources.lp_item_banner_carousel, parent, false))
        return BannerViewHolder(binding)
    }
}
