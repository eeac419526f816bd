/*
 * Gathers the URIs an Intent carries, its data URI first and then each clip item's URI, without
 * duplicates.
 */
package intent

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import java.util.LinkedHashSet

abstract class MultipleUrisContract : ResultContract() {

    companion object {
        fun parseUris(intent: Intent): List<Uri> {
            // LinkedHashSet drops repeated URIs while keeping first-seen order.
            val uris = LinkedHashSet<Uri>()
            val dataUri = intent.data
            if (dataUri != null) {
                uris.add(dataUri)
            }
            val clipData = intent.clipData
            // With no data URI and no clip data the result is an empty list.
            if (clipData != null || uris.isNotEmpty()) {
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        val itemUri = clipData.getItemAt(i).uri
                        if (itemUri != null) {
                            uris.add(itemUri)
                        }
                    }
                }
                return ArrayList(uris)
            }
            return emptyList()
        }
    }
}
