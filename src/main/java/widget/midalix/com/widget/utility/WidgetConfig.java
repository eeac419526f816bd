package widget.midalix.com.widget.utility;

import app.resources.ThemeSelector;
import widget.midalix.com.widget.handler.LPWidgetInterface;

/** The running widget's configuration: its theme and the host's status listener. */
public final class WidgetConfig {
    private static WidgetConfig instance;
    public static LPWidgetInterface statusListener;
    /** The theme every widget activity sets before it builds its views. */
    public int theme;

    private WidgetConfig() {
        theme = ThemeSelector.getInstance().themeStyle;
    }

    public static synchronized WidgetConfig getInstance() {
        if (instance == null) {
            instance = new WidgetConfig();
        }
        instance.theme = ThemeSelector.getInstance().themeStyle;
        return instance;
    }
}
