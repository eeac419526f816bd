package widget.midalix.com.widget.utility

import android.support.customtabs.CustomTabsCallback

/** Callback of the custom-tab session that UrlLauncher opens; the widget takes no navigation events from it. */
class CustomTabSessionCallback : CustomTabsCallback()
