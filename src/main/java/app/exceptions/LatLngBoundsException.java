/*
 * Unchecked exception whose message embeds the rejected list's item count.
 */
package app.exceptions;

public class LatLngBoundsException extends RuntimeException {

    public LatLngBoundsException(int listSize) {
        super("Cannot create a LatLngBounds from " + listSize + " items");
    }
}
