/*
 * An ErrorHandler that never asks to report and ignores every error it receives.
 */
package app.error

import app.reporting.ErrorSource

class QuietErrorHandler : ErrorHandler {

  override fun shouldReport(): Boolean = false

  override fun onError(reference: ErrorSource, e: Throwable?) {
    // Do nothing
  }

}
