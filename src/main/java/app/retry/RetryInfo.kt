/*
 * Pairs a retry count with an optional reason.
 */
package app.retry

data class RetryInfo(
    val count: Int,
    val reason: String?,
)
