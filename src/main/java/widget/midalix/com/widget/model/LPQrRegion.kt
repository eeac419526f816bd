/*
 * Holds one region's country code, country name, currency code and optional flag drawable.
 */
package widget.midalix.com.widget.model

import android.graphics.drawable.Drawable

data class LPQrRegion(
    val countryCode: String,
    val countryName: String,
    val currencyCode: String,
    val flagIcon: Drawable?
)
