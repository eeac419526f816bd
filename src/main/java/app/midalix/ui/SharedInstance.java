/*
 * Holds one eagerly created instance of itself in a static final field and has no other state.
 */
package app.midalix.ui;

public final class SharedInstance {
    public static final SharedInstance instance = new SharedInstance();
}
