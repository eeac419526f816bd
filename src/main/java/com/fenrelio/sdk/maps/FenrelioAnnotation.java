package com.fenrelio.sdk.maps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * UI Element drawn on a FenrelioMap
 */
public abstract class FenrelioAnnotation {
    /**
     * Fixed at construction. The annotation's identity and type come from these options, while
     * subclasses decide the view.
     */
    private final FenrelioAnnotationOptions options;

    /**
     * The options are stored as given and are what getOptions returns.
     */
    public FenrelioAnnotation(@NonNull FenrelioAnnotationOptions options) {
        this.options = options;
    }

    /**
     * Returns the options used to create this annotation.
     * @return
     */
    @NonNull
    public FenrelioAnnotationOptions getOptions() {
        return options;
    }

    /**
     * Returns the corresponding view object.
     * @return
     */
    @Nullable
    public abstract Object getConcreteView();

    /**
     * Changes the internal corresponding view object.
     * @param view
     */
    public abstract void setConcreteView(Object view);

    /**
     * Returns the internal id of this annotation.
     * @return
     */
    public abstract long getId();

    /**
     * Resets the annotation to its original state
     */
    public abstract void reset();
}
