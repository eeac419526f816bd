/*
 * Annotation with no view of its own: getConcreteView returns null, setConcreteView and reset do
 * nothing, and getId is -1 for every instance.
 */
package com.fenrelio.sdk.maps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class FenrelioLayer extends FenrelioAnnotation {

    public FenrelioLayer(@NonNull FenrelioAnnotationOptions options) {
        super(options);
    }

    @Nullable
    @Override
    public Object getConcreteView() {
        return null;
    }

    @Override
    public void setConcreteView(Object view) {

    }

    @Override
    public long getId() {
        return -1L;
    }

    @Override
    public void reset() {

    }

}
