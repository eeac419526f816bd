/*
 * Bounded, synchronized list keeping the newest maxSize inserted items and dropping the oldest
 * first; copy() returns a separate snapshot list that callers may change.
 */
package com.fenrelio.sdk.utils.internal;

import java.util.ArrayList;
import java.util.List;

public class FifoBuffer<T> {

    private List<T> data = new ArrayList<T>();
    private int size = 0;

    public FifoBuffer(int maxSize) {
        this.size = maxSize;
    }

    public synchronized void insert(T o) {
        data.add(o);
        if (data.size() > size) {
            data.remove(0);
        }
    }

    public synchronized List<T> copy() {
        List<T> list = new ArrayList<T>();
        list.addAll(data);
        return list;
    }

}
