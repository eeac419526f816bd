/*
 * Runs work on the Android main thread by posting it to a Handler bound to the context's main
 * looper.
 */
package nz.co.rallavo.shared.threadutils;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import nz.co.rallavo.shared.threadutils.contracts.ThreadUtilsProvider;

public final class DefaultThreadUtilsProvider implements ThreadUtilsProvider {

  private final Context context;

  public DefaultThreadUtilsProvider(@NonNull Context context) {
    this.context = context;
  }

  @Override
  public void runOnMainThread(@NonNull Runnable runnable) {
    // Always posts, even when called on the main thread, so the runnable runs later rather than
    // inline.
    new Handler(context.getMainLooper()).post(runnable);
  }

}
