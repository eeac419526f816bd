/*
 * A single shared placeholder object that adds nothing beyond EmptyPlaceholderBase.
 */
package app.midalix.adapter;

public final class EmptyCardsPlaceholder extends EmptyPlaceholderBase {
    public static final EmptyCardsPlaceholder instance = new EmptyCardsPlaceholder();
}
