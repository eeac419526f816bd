/*
 * Signs a request map in place, adding a seconds-based nonce and a signature computed with the
 * session secret, and returns that same map.
 */
package app.payment

import app.session.SessionStore
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.TreeMap

object RequestSigner {
    fun signParams(params: TreeMap<String, Any?>): TreeMap<String, Any?> {
        try {
            val nonce = (System.currentTimeMillis() / 1000).toString()
            val signature = widget.midalix.com.widget.utility.RequestSigner.signRequest(params, nonce, SessionStore.secret)
            params["nonce"] = nonce
            params["sign"] = signature
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return params
    }
}
