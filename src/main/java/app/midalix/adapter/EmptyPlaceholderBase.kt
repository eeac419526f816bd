package app.midalix.adapter

/**
 * State of the voucher list's footer row: loading, or a message to show.
 */
abstract class EmptyPlaceholderBase
