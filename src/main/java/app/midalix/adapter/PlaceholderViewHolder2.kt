/*
 * Holds a plain view with no bound data, as created by PlaceholderAdapter.
 */
package app.midalix.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder2(view: View): RecyclerView.ViewHolder(view)
