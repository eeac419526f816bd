/*
 * Folds a string's hash into a running value: ("a", 0, 31) gives 97 × 31 = 3007.
 */
package app.midalix.adapter;

public abstract class StringHashUtil {

    public static int combineHash(String str, int hash, int factor) {
        return (hash + str.hashCode()) * factor;
    }
}
