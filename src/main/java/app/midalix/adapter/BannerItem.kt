/*
 * Banner entry with an id and an image url.
 */
package app.midalix.adapter

data class BannerItem(val id: String, val url: String) {

    companion object {
        val DEFAULT: BannerItem = BannerItem("1", "")
    }
}
