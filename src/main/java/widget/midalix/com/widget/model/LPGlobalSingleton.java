/*
 * Holds app-wide state behind one lazily created shared instance: the application context, the
 * card list, the widget profile, and a LiveData carrying the latest liquid response cards. Callers
 * reach it through getInstance, store values with the setters and read them back later.
 * setApplicationContext returns the instance, so it can be chained straight after getInstance.
 * destroyInstance drops the shared reference, so the next getInstance builds a fresh object with
 * an empty card list and no value in the LiveData.
 */
package widget.midalix.com.widget.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class LPGlobalSingleton {

    private static LPGlobalSingleton instance;

    private Context applicationContext;

    private ArrayList<LPCard> cardArray;
    private LPWidgetProfile widgetProfile;
    /**
     * Raw MutableLiveData: observers receive whatever list setLiquidResponseCard stores, and
     * getLiquidResponseCard casts it back to a list of response cards.
     */
    private MutableLiveData lpResponseCardsLiveData;

    public LPGlobalSingleton(){
        cardArray = new ArrayList<>();
        lpResponseCardsLiveData = new MutableLiveData();
    }

    public static LPGlobalSingleton getInstance(){
        if(instance==null)
            instance = new LPGlobalSingleton();

        return instance;
    }

    public void destroyInstance(){
        this.instance = null;
    }

    public Context getApplicationContext(){
        return applicationContext;
    }

    public ArrayList<LPCard> getCardArray(){
        if(cardArray == null)
            cardArray = new ArrayList<>();

        return cardArray;
    }

    public ArrayList<LPLiquidResponseCard> getLiquidResponseCard(){

        // Until a value is set, the LiveData holds null; an empty list is returned instead, so
        // callers can iterate without a null check.
        if(lpResponseCardsLiveData.getValue()==null)
            return new ArrayList<>();

        return (ArrayList<LPLiquidResponseCard>) lpResponseCardsLiveData.getValue();
    }

    public LiveData getLiquidResponseCardLiveData(){
        return lpResponseCardsLiveData;
    }

    public LPWidgetProfile getWidgetProfile(){
        return widgetProfile;
    }

    /**
     * Matches only the first six and last four characters against each stored card. For
     * "1234567890123456" it looks for bin "123456" and last four "3456". Input shorter than six
     * characters throws from substring.
     */
    public boolean isCardExist(String PANCard){
        String bin = PANCard.substring(0,6);
        String last_four = PANCard.substring(PANCard.length() - 4, PANCard.length());

        for(LPCard lpCard: cardArray){
            if(lpCard.bin.contentEquals(bin) && lpCard.last_four.contentEquals(last_four))
                return true;
        }

        return false;
    }

    public LPGlobalSingleton setApplicationContext(Context applicationContext){
        this.applicationContext = applicationContext;

        return this;
    }

    public void setCardArray(ArrayList<LPCard> cardArray){
        this.cardArray = cardArray;
    }

    public void setLiquidResponseCard(ArrayList<LPLiquidResponseCard> cardArray){
        lpResponseCardsLiveData.setValue(cardArray);
    }

    public void setWidgetProfile(LPWidgetProfile lpWidgetProfile){
        this.widgetProfile = lpWidgetProfile;
    }

}
