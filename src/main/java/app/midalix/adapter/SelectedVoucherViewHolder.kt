/*
 * Keeps the selected voucher binding so the adapter can set its label and value.
 */
package app.midalix.adapter

import app.databinding.SelectedVoucherBinding
import androidx.recyclerview.widget.RecyclerView

class SelectedVoucherViewHolder(val binding: SelectedVoucherBinding) :
    RecyclerView.ViewHolder(binding.root)
