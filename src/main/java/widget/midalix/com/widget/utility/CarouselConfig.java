package widget.midalix.com.widget.utility;

import app.resources.ThemeSelector;

public final class CarouselConfig {

    public final int pageCount;

    public CarouselConfig() {
        // The page count comes from the theme's variant value.
        pageCount = ThemeSelector.getInstance().variant;
    }
}
