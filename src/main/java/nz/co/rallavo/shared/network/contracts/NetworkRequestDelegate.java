/*
 * Receives one request's outcome: completion with status and output, failure with status and error
 * text, or a connection failure.
 */
package nz.co.rallavo.shared.network.contracts;

import android.support.annotation.NonNull;

public interface NetworkRequestDelegate {

  void onRequestComplete(int statusCode, @NonNull String requestOutput);

  void onRequestFailed(int statusCode, @NonNull String error);

  void onConnectionFailed();

}
