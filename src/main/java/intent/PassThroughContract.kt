/*
 * An activity result contract that launches the given Intent unchanged and wraps the result code
 * and returned Intent in an ActivityResult.
 */
package intent

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class PassThroughContract : ActivityResultContract<Intent, ActivityResult>() {

    override fun createIntent(context: Context, input: Intent): Intent {
        return processInput(context, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    /**
     * Returns the input as is; createIntent routes through it.
     */
    fun processInput(context: Context, input: Intent): Intent = input

    companion object
}
