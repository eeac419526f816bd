/*
 * Builds the supported QR regions from a string-array resource whose entries hold a country code,
 * country name and currency code, separated by commas. Each well-formed entry becomes an
 * LPQrRegion with a flag drawable looked up by name, and malformed entries are dropped. The result
 * is returned as an ArrayList<Any>.
 */
package widget.midalix.com.widget.utility

import android.content.Context
import app.resources.AttrRes
import widget.midalix.com.widget.model.LPQrRegion

object QrRegionLoader {
    fun loadQrRegions(context: Context): ArrayList<Any> {
        return ArrayList(
            context.resources.getStringArray(AttrRes.lp_alipay_support_region).mapNotNull { regionString ->
                val parts = regionString.split(",")
                // Exactly three parts are required; "AA,Name,CUR" passes, but a name with a comma
                // gives four parts and the entry is skipped. Parts are not trimmed.
                if (parts.size == 3) {
                    val countryCode = parts[0]
                    val countryName = parts[1]
                    val currencyCode = parts[2]
                    LPQrRegion(
                        countryCode,
                        countryName,
                        currencyCode,
                        try {
                            androidx.core.content.ContextCompat.getDrawable(
                                context,
                                context.resources.getIdentifier(
                                    "lp_country_${
                                        countryCode.lowercase()
                                    }",
                                    "drawable",
                                    context.packageName
                                )
                            )
                        } catch (e: Exception) {
                            null
                        },
                    )
                } else {
                    null
                }
            }
        )
    }
}
