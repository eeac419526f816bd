package app.midalix.adapter

/**
 * What a voucher list row hands to the adapter's event handler: a toggled voucher or the footer's
 * request for the next page.
 */
abstract class AdapterEvent
