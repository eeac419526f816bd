/*
 * Schedules a runnable to run on the main thread.
 */
package nz.co.rallavo.shared.threadutils.contracts;

import android.support.annotation.NonNull;

public interface ThreadUtilsProvider {

  void runOnMainThread(@NonNull Runnable runnable);

}
