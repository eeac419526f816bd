// Stand-in for alphabetsindexfastscrollrecycler (in.myinnos), not served by Maven Central: a RecyclerView
// whose index bar can be hidden (the bar itself is not drawn).
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class IndexFastScrollRecyclerView extends RecyclerView {
    private boolean indexBarVisible = true;

    public IndexFastScrollRecyclerView(Context context) {
        super(context);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
    }
}
