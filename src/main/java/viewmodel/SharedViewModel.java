package viewmodel;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;

import widget.midalix.com.widget.utility.SingleLiveEvent;

/**
 * State an activity shares with what it launches: the results of activities started through the
 * activity's result launcher, handed on once as resultEvent.
 */
public class SharedViewModel extends ViewModel {
    public final SingleLiveEvent<ActivityResult> resultEvent = new SingleLiveEvent<>();
    public final ResultProcessor processor = new ResultProcessor();

    /** Holds a delivered result until an owner is attached, then posts it to resultEvent. */
    public final class ResultProcessor {
        private ActivityResult pending;

        public void deliverResult(ActivityResult result) {
            pending = result;
        }

        public void attach(LifecycleOwner owner) {
            if (pending != null) {
                ActivityResult result = pending;
                pending = null;
                resultEvent.setValue(result);
            }
        }
    }
}
