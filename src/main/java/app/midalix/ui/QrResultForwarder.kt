/*
 * Function object that passes each decoded QR string to CameraScannerFragment.handleScanResult.
 */
package app.midalix.ui

/**
 * 负责将二维码结果转发给 CameraScannerFragment
 */
class QrResultForwarder(private val callback: CameraScannerFragment) : (String) -> Unit {
    override fun invoke(result: String) {
        callback.handleScanResult(result)
    }
}
