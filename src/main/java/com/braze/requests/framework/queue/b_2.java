/*
 * Applies the same ordering as the framework comparator, h_2 items by field b with nulls first; an
 * argument that is not an h_2 fails with ClassCastException.
 */
package com.braze.requests.framework.queue;

import com.braze.requests.framework.h_2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class b_2 implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((h_2) first).b, ((h_2) second).b);
    }
}
