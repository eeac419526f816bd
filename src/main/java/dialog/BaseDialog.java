package dialog;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

import widget.midalix.com.widget.model.LPCard;

/**
 * Card source of the card stack (CardStackView2): the cards it shows, the layout they use
 * (0 placeholder, 1 card) and the observable that tells of changed cards.
 */
public class BaseDialog {
    public final Activity activity;
    public final LayoutInflater inflater;
    public final DataSetObservable observable = new DataSetObservable();
    public List<LPCard> cards = new ArrayList<>();
    public int layoutType = 1;

    public BaseDialog(Context context) {
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(context);
    }
}
