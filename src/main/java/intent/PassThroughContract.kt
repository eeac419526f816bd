package intent

import android.content.Context
import android.content.Intent
import result.ContractResult

class PassThroughContract : ResultContract<Intent, ContractResult>() {

    override fun createIntent(context: Context, input: Intent): Intent {
        // The caller's intent is launched exactly as given.
        return processInput(context, input)
    }

    override fun createResult(resultCode: Int, intent: Intent?): ContractResult {
        // The result code and returned intent, which may be null, are passed through unchanged.
        return ContractResult(resultCode, intent)
    }

    fun processInput(context: Context, input: Intent): Intent = input

    companion object
}
