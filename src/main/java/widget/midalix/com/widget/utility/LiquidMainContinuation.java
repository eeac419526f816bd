/*
 * Holds resume state for a suspended account refresh, namely the activity, the last result and a
 * label. On resume it stores the result, sets the label's top bit and calls
 * AccountRefresher.refreshAccount again with itself.
 */
package widget.midalix.com.widget.utility;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class LiquidMainContinuation extends sl.d_2 {
    public LPLiquidMainActivity mainActivity;

    public Object result;

    public int label;

    public LiquidMainContinuation(sl.d_2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return AccountRefresher.refreshAccount(null, this);
    }
}
