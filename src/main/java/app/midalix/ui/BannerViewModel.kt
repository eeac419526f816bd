/*
 * Starts an asynchronous banner request on each call and reports through exactly one of the two
 * callbacks. The view model keeps no state, so repeated calls send repeated requests.
 */
package app.midalix.ui

import androidx.lifecycle.ViewModel
import app.midalix.adapter.BannerItem
import app.midalix.network.LPApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import widget.midalix.com.widget.model.LPBannersResponse
import widget.midalix.com.widget.model.LPGlobalSingleton

/** Loads the active banners of the overview carousel (GET v1/lookup/banners/active), highest priority first. */
class BannerViewModel : ViewModel() {
    fun loadBanners(onSuccess: (List<BannerItem>) -> Unit, onError: (String) -> Unit) {
        LPApiClient(LPGlobalSingleton.getInstance().applicationContext, 5).service.getActiveBanners().enqueue(object : Callback<LPBannersResponse> {
            override fun onResponse(call: Call<LPBannersResponse>, response: Response<LPBannersResponse>) {
                val items = response.body()?.items
                // A success status with a null body or null items counts as an error, so onSuccess
                // only ever gets a non-null list, which may be empty.
                if (!response.isSuccessful || items == null) {
                    onError("HTTP ${response.code()}")
                    return
                }
                // Null ids or image URLs become empty strings instead of dropping the banner.
                // Priorities 3, 7 and 5 arrive in the order 7, 5, 3.
                onSuccess(items.sortedByDescending { it.priority }.map { BannerItem(it.id ?: "", it.imageUrl ?: "") })
            }

            override fun onFailure(call: Call<LPBannersResponse>, t: Throwable) {
                // A throwable without a message gives onError an empty string.
                onError(t.message ?: "")
            }
        })
    }
}
