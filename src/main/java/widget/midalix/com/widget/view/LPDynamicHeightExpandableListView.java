/*
 * Expandable list that replaces its parent's height limit with an AT_MOST spec of the largest size
 * a MeasureSpec can carry, so its height follows the rows it measures rather than the parent's
 * bound.
 */
package widget.midalix.com.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class LPDynamicHeightExpandableListView extends ExpandableListView {

    public LPDynamicHeightExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
