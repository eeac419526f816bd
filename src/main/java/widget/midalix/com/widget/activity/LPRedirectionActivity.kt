/*
 * Forwards straight to the main tabbed screen, clearing anything above it, and then finishes
 * itself.
 */
package widget.midalix.com.widget.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity as BaseLiquidActivity

class LPRedirectionActivity : BaseLiquidActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LPLiquidMainActivity.restartInMainTask(this)
    }
}
