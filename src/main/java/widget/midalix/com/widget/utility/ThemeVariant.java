/*
 * Copies the theme selector's variant once, at construction; later selector changes never reach
 * it.
 */
package widget.midalix.com.widget.utility;

import app.resources.ThemeSelector;

public final class ThemeVariant {

    public final int variant;

    public ThemeVariant() {
        // Copied from the theme.
        variant = ThemeSelector.getInstance().variant;
    }
}
