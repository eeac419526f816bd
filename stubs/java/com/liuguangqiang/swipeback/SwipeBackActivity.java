// Stand-in for SwipeBack (com.github.liuguangqiang.swipeback:library, not served by any registry):
// an activity that closes when its content is dragged away in the DragEdge direction.
package com.liuguangqiang.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout swipeBackLayout;

    private SwipeBackLayout layout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
            swipeBackLayout.setListener(new SwipeBackLayout.SwipeBackListener() {
                @Override
                public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
                    SwipeBackActivity.this.onViewPositionChanged(fractionAnchor, fractionScreen);
                }

                @Override
                public void onSwipedAway() {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
        return swipeBackLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        SwipeBackLayout layout = layout();
        layout.removeAllViews();
        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(layout);
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        layout().setDragEdge(dragEdge);
    }

    /** Called while the content is dragged, with how far it moved (0..1). */
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
    }
}
