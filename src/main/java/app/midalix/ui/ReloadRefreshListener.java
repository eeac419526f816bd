/*
 * Swipe-to-refresh listener that reloads the home screen through the fragment's loadData, with the
 * Tracer refresh enter and exit kept paired by the finally block.
 */
package app.midalix.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import widget.midalix.com.widget.utility.Tracer;

public final class ReloadRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final HomeFragment fragment;

    public ReloadRefreshListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onRefresh() {
        Tracer.onRefreshEnter();
        try {
            this.fragment.loadData();
        } finally {
            Tracer.onRefreshExit();
        }
    }
}
