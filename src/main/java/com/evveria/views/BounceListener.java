/*
 * Receives bounce-scroller state changes and offsets, each flagged by direction.
 */
package com.evveria.views;

public interface BounceListener {
    void onState(boolean up, BounceScroller.State state);

    void onOffset(boolean up, int offset);
}
