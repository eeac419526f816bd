/*
 * A placeholder entry that carries a single text value.
 */
package app.midalix.adapter

data class Show(val text: String) : EmptyPlaceholderBase()
