/*
 * Card number field built on LPEditText that attaches a CardNumberWatcher to its own text, uses
 * the phone keypad input type, and returns the number with spaces removed.
 */
package widget.midalix.com.widget.view;

import app.campaign.CardNumberWatcher;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

public class LPCardField extends LPEditText {

    /** Told when the typed card number becomes complete and valid, or stops being so. */
    public interface CardValidationListener {
        default void onValidCardNumberEntered() {}

        default void onInValidCardNumberEntered() {}
    }

    public static final int DEFAULT_INDEX = 0;
    public CardValidationListener validationListener;
    /**
     * Starts as UNKNOWN. Nothing in this class changes it, so getCardType returns whatever another
     * class last wrote to this public field.
     */
    public String cardType = "UNKNOWN";


    public LPCardField(Context context, AttributeSet attrs) {
        super(context,attrs);

        CardNumberWatcher ccw = new CardNumberWatcher(this);
        addTextChangedListener(ccw);
        setInputType(InputType.TYPE_CLASS_PHONE);

    }

    public String getCardNumber(){
        String numberWithSpace = getText().toString();
        // Example: 4111 1111 1111 1111 gives 4111111111111111.
        return numberWithSpace.replace(" ", "").trim();
    }

    public String getCardType(){
        return cardType;
    }



    public void setCcValidationListener(CardValidationListener validationListener){
        this.validationListener = validationListener;
    }



}
