/*
 * Starts a network request described by a properties object and reports its outcome to the given
 * delegate.
 */
package nz.co.rallavo.shared.network.contracts;

import android.support.annotation.NonNull;

import nz.co.rallavo.shared.network.models.NetworkRequestProperties;

public interface NetworkRequestProvider {

  void startRequest(@NonNull NetworkRequestProperties props, @NonNull NetworkRequestDelegate delegate);

}
