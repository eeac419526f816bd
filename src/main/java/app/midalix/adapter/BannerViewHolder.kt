/*
 * Holds the banner binding so the adapter can reach its views.
 */
package app.midalix.adapter

import androidx.recyclerview.widget.RecyclerView
import app.midalix.databinding.BannerItemBinding

class BannerViewHolder(val binding: BannerItemBinding) : RecyclerView.ViewHolder(binding.root)
