package com.belnevo;

/** Marks a pager fragment that refreshes itself when its adapter is told that the data changed. */
public interface UpdateableFragment {
}
