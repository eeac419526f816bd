/*
 * Stateless AdapterEvent subtype exposed as one shared instance.
 */
package app.midalix.adapter;

public final class PlaceholderViewHolder extends AdapterEvent {
   public static final PlaceholderViewHolder instance = new PlaceholderViewHolder();
}
