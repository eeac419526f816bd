package com.tornemex.adr.core.preference;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tornemex.adr.ADRManager;

import java.util.Observable;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class ADRPreferencesManager extends Observable {
    public static final class Singleton {
        private static final ADRPreferencesManager INSTANCE = new ADRPreferencesManager();

        public static ADRPreferencesManager get() {
            return INSTANCE;
        }
    }

    /** 0 light, 1 alternative (sepia), 2 dark. */
    private int template;
    private int fontSize = 100;
    private int lineHeight = 150;
    private ADRColorTemplate current;

    public void updateTemplates() {
        current = template == 2 ? ADRManager.Singleton.get().getDesignParameter().getDarkTemplate()
                : template == 1 ? ADRManager.Singleton.get().getDesignParameter().getAlternativeTemplate()
                : ADRManager.Singleton.get().getDesignParameter().getLightTemplate();
    }

    public ADRColorTemplate getCurrentTemplate() {
        if (current == null) {
            updateTemplates();
        }
        return current;
    }

    public void loadPreferences(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("adr_preferences", Activity.MODE_PRIVATE);
        template = prefs.getInt("template", 0);
        fontSize = prefs.getInt("font_size", 100);
        lineHeight = prefs.getInt("line_height", 150);
        updateTemplates();
    }

    /** The reader's article script is built in; nothing to load. */
    public void loadWebviewInterfaceJavascriptAsync(Activity activity) {
    }

    public String getWebviewInterfaceJavascript() {
        return "";
    }

    /** Applies the reading preferences to the article page. */
    public String getJavascriptPreferences() {
        ADRColorTemplate t = getCurrentTemplate();
        return String.format("document.body.style.fontSize='%d%%';document.body.style.lineHeight='%d%%';"
                        + "document.body.style.background='#%06X';document.body.style.color='#%06X';",
                fontSize, lineHeight, t.getBackgroundColor() & 0xFFFFFF, t.getForegroundColor() & 0xFFFFFF);
    }
}
