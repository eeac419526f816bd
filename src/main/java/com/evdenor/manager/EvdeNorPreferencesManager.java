/*
 * Validates and stores typed app preferences in a key-value persistence manager. A key must first
 * be declared with a label and a type, which is kept only in memory; setPreference then checks the
 * value against that declaration and writes value, label and type under separately prefixed keys,
 * plus the Long-or-Double kind for numbers. getPreference and getPreferences rebuild preference
 * objects from those prefixed entries, so reads work across instances while writes need a
 * declaration made on this instance. Removal clears both the stored entries and the declaration.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evdenor.manager.exception.ValidationException;
import com.evdenor.manager.preferences.EvdeNorPreference;
import com.evdenor.manager.preferences.EvdeNorPreference.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EvdeNorPreferencesManager {

    private static final String TAG = "evdenor";
    private static final String EMPTY = "";
    /**
     * Each preference is spread over up to four stored entries, e.g. key age gives PREFS_age for
     * the value, PREFSLABEL_age, PREFSTYPE_age and, for numbers, PREFSNUMTYPE_age; none of these
     * prefixes starts with another, which keeps the startsWith tests below apart.
     */
    private static final String PREFIX_PREFS = "PREFS_";
    private static final String PREFIX_PREFS_LABEL = "PREFSLABEL_";
    private static final String PREFIX_PREFS_TYPE = "PREFSTYPE_";
    private static final String PREFIX_PREFS_NUMBER_TYPE = "PREFSNUMTYPE_";
    /**
     * One to 25 letters, digits or underscores and nothing else, so user_age passes while user-age
     * or an empty key fails.
     */
    private static final String PREFERENCE_KEY_VALIDATOR = "^([a-zA-Z0-9_]{1,25})$";

    private EvdeNorPersistenceManager mEvdeNorPersistenceManager;
    /**
     * Declarations live only here and are not persisted, so a fresh instance rejects setPreference
     * for every key until it is declared again.
     */
    private Map<String, EvdeNorPreference> mPreferenceTempHolder = new HashMap<String, EvdeNorPreference>();


    public EvdeNorPreferencesManager(Context context) {
        mEvdeNorPersistenceManager = new EvdeNorPersistenceManager(context);
    }

    protected void declarePreference(String key, String label, Type type) throws ValidationException{

        if (!isValidKey(key)) {
            throw new ValidationException("Invalid Key");
        }

        if(!isValidLabel(label)){
            throw new ValidationException("Invalid Label");
        }

        if(type == null){
            throw new ValidationException("Invalid Type");
        }

        EvdeNorPreference evdeNorPreference = new EvdeNorPreference();
        evdeNorPreference.setKey(key);
        evdeNorPreference.setLabel(label);
        evdeNorPreference.setType(type);

        // Declaring an existing key again replaces the earlier declaration; nothing is written to
        // storage yet.
        mPreferenceTempHolder.put(key, evdeNorPreference);
    }

    protected boolean setPreference(String key, Object value) throws ValidationException{

        Log.d(TAG, "PPM key: "+key+", value: "+value);

        // An undeclared key returns false instead of throwing; the key check below then only
        // re-checks a key that already passed at declaration.
        if(mPreferenceTempHolder.containsKey(key)) {

            Log.d(TAG, "PPM mPreferenceTempHolder.containsKey");

            if(!isValidKey(key)){
                throw new ValidationException("Invalid Key");
            }

            Log.d(TAG, "PPM isValidKey");

            EvdeNorPreference temp = mPreferenceTempHolder.get(key);
            Type type = temp.getType();

            if(!isValueOfTypeDeclared(type, value)){
                throw new ValidationException("value type different from the type declared.");
            }

            boolean isValuePersisted = false;
            // The type is written before the value and nothing is rolled back, so a failed later
            // write leaves the entries already stored.
            boolean isTypePersisted = mEvdeNorPersistenceManager.putString(PREFIX_PREFS_TYPE + key, type.toString());

            if(type == Type.STRING){

                isValuePersisted = mEvdeNorPersistenceManager.putString(PREFIX_PREFS + key, (String)value);

            }else if(type == Type.NUMBER){

                // a preference of type number accepts both long and
                // double values, hence the number type is stored too
                // so that the matching getter is chosen on read

                boolean doublePersisted = false;
                boolean numTypePersisted = false;

                // The casts hold because isValueOfTypeDeclared admitted only Long or Double; an
                // Integer 5 is rejected there, while 5L is stored with putLong and kind Long, and
                // 5.0 with putDouble and kind Double.
                if(value instanceof Double){
                    doublePersisted =  mEvdeNorPersistenceManager.putDouble(PREFIX_PREFS + key, (Double)value);
                    numTypePersisted =  mEvdeNorPersistenceManager.putString(PREFIX_PREFS_NUMBER_TYPE + key, Double.class.getSimpleName());
                }
                else {
                    doublePersisted =  mEvdeNorPersistenceManager.putLong(PREFIX_PREFS + key, (Long)value);
                    numTypePersisted =  mEvdeNorPersistenceManager.putString(PREFIX_PREFS_NUMBER_TYPE + key, Long.class.getSimpleName());
                }

                // Both the number and its kind must be stored for the value to count as persisted.
                isValuePersisted = (doublePersisted && numTypePersisted);

            }else if(type == Type.BOOLEAN){

                isValuePersisted = mEvdeNorPersistenceManager.putBoolean(PREFIX_PREFS + key, (Boolean)value);
            }

            boolean isLabelPersisted = mEvdeNorPersistenceManager.putString(PREFIX_PREFS_LABEL + key, temp.getLabel());

            Log.d(TAG, "PPM isValuePersisted: "+isValuePersisted+
                    ",isLabelPersisted: "+isLabelPersisted+
                    ",isTypePersisted: "+ isTypePersisted);

            // check for evdenor persistance operation
            if(isValuePersisted && isLabelPersisted && isTypePersisted)
                return true;
            else
                return false;

        } else {

            return false;
        }
    }

    protected EvdeNorPreference getPreference(String key){

        Log.d(TAG, "gP key: "+key);

        // The value, label and type entries must all exist, otherwise null; the number-kind entry
        // is not required, and when it is missing or unknown a NUMBER preference comes back with
        // its value left unset.
        if(mEvdeNorPersistenceManager.containsKey(PREFIX_PREFS + key)
                && mEvdeNorPersistenceManager.containsKey(PREFIX_PREFS_LABEL + key)
                && mEvdeNorPersistenceManager.containsKey(PREFIX_PREFS_TYPE + key)){

            String temp = mEvdeNorPersistenceManager.getString(PREFIX_PREFS_TYPE + key);
            // valueOf throws IllegalArgumentException when the stored name matches no Type
            // constant.
            Type type =  Type.valueOf(temp);

            EvdeNorPreference pioPreferece = new EvdeNorPreference();
            pioPreferece.setKey(key);
            pioPreferece.setType(type);

            if(type == Type.STRING)
                pioPreferece.setValue(mEvdeNorPersistenceManager.getString(PREFIX_PREFS + key));
            else if (type == Type.NUMBER) {

                String numberTypeString = mEvdeNorPersistenceManager.getString(PREFIX_PREFS_NUMBER_TYPE + key);

                if(Long.class.getSimpleName().equalsIgnoreCase(numberTypeString))
                    pioPreferece.setValue(mEvdeNorPersistenceManager.getLong(PREFIX_PREFS + key));
                else if (Double.class.getSimpleName().equalsIgnoreCase(numberTypeString))
                    pioPreferece.setValue(mEvdeNorPersistenceManager.getDouble(PREFIX_PREFS + key));
            }
            else if(type == Type.BOOLEAN)
                pioPreferece.setValue(mEvdeNorPersistenceManager.getBoolean(PREFIX_PREFS + key));

            pioPreferece.setLabel(mEvdeNorPersistenceManager.getString(PREFIX_PREFS_LABEL + key));

            return pioPreferece;

        }else{
            return null;
        }
    }

    /**
     * Scans every stored entry, groups those with the value, label or type prefix by their bare
     * key and fills one preference object per key; number-kind entries and unrelated keys are
     * skipped. A key missing some entries still appears, with those fields unset.
     */
    protected List<EvdeNorPreference> getPreferences() {
        Log.d(TAG, "Get All EvdeNor Preferences");
        Map<String, EvdeNorPreference> prefs = new HashMap<String, EvdeNorPreference>();
        Map<String, ?> mEvdeNorPersistenceManagerMap = mEvdeNorPersistenceManager.getAll();


        Log.d(TAG, "mEvdeNorPersistenceManagerMap: "+mEvdeNorPersistenceManagerMap.size());

        Iterator<? extends Entry<String, ?>> entrySetIterator = mEvdeNorPersistenceManagerMap.entrySet().iterator();

        while(entrySetIterator.hasNext()) {

            Entry<String, ?> pair = entrySetIterator.next();

            String prefKey = pair.getKey();

            Log.d(TAG, "gPs key: "+prefKey);

            if(prefKey.startsWith(PREFIX_PREFS)
                    || prefKey.startsWith(PREFIX_PREFS_LABEL)
                    || prefKey.startsWith(PREFIX_PREFS_TYPE)){

                Object prefValue = pair.getValue();

                String commonPrefKey = removePrefix(prefKey);

                EvdeNorPreference temp;

                if(prefs.containsKey(commonPrefKey)){
                    temp = prefs.get(commonPrefKey);
                }else{

                    temp = new EvdeNorPreference();
                    temp.setKey(commonPrefKey);
                }

                if(prefKey.equals(PREFIX_PREFS + commonPrefKey)){

                    temp.setValue(prefValue);

                }else if(prefKey.equals(PREFIX_PREFS_LABEL + commonPrefKey)){

                    temp.setLabel(String.valueOf(prefValue));

                }else if(prefKey.equals(PREFIX_PREFS_TYPE + commonPrefKey)){

                    Type type;
                    type = Type.valueOf(String.valueOf(prefValue));
                    temp.setType(type);
                }

                // Map order is unspecified, so the raw number may be seen before or after the
                // type; whenever the type is NUMBER the value is re-read as Long or Double,
                // overwriting any raw value taken from the map.
                if(temp.getType() == Type.NUMBER) {

                    String numberTypeString = mEvdeNorPersistenceManager.getString(PREFIX_PREFS_NUMBER_TYPE + temp.getKey());

                    if(Long.class.getSimpleName().equalsIgnoreCase(numberTypeString))
                        temp.setValue(mEvdeNorPersistenceManager.getLong(PREFIX_PREFS + temp.getKey()));
                    else if (Double.class.getSimpleName().equalsIgnoreCase(numberTypeString))
                        temp.setValue(mEvdeNorPersistenceManager.getDouble(PREFIX_PREFS + temp.getKey()));
                }

                Log.d(TAG, "gPs key: "+commonPrefKey+", pref: "+temp.getValue());

                prefs.put(commonPrefKey, temp);
            }
        }

        // The list order follows the HashMap and is not defined.
        return new ArrayList<EvdeNorPreference>(prefs.values());
    }

    /**
     * Clears the stored entries and the declaration, so setPreference for this key returns false
     * until it is declared again.
     */
    protected void removePreference(String key){

        removePref(key);
        mPreferenceTempHolder.remove(key);
    }

    /**
     * Each of the four entries is removed only if present, so an unknown key changes nothing.
     */
    private void removePref(String key){
        if(mEvdeNorPersistenceManager.containsKey(PREFIX_PREFS + key))
            mEvdeNorPersistenceManager.remove(PREFIX_PREFS + key);
        if(mEvdeNorPersistenceManager.containsKey(PREFIX_PREFS_NUMBER_TYPE + key))
            mEvdeNorPersistenceManager.remove(PREFIX_PREFS_NUMBER_TYPE + key);
        if(mEvdeNorPersistenceManager.containsKey(PREFIX_PREFS_LABEL + key))
            mEvdeNorPersistenceManager.remove(PREFIX_PREFS_LABEL + key);
        if(mEvdeNorPersistenceManager.containsKey(PREFIX_PREFS_TYPE + key))
            mEvdeNorPersistenceManager.remove(PREFIX_PREFS_TYPE + key);
    }

    /**
     * Deletes the stored entries of every key found by getPreferences, then drops all
     * declarations.
     */
    protected void clearPreferences(){
        List<EvdeNorPreference> pushPreferenceList = getPreferences();
        for(EvdeNorPreference pref : pushPreferenceList){
            removePref(pref.getKey());
        }
        mPreferenceTempHolder.clear();
    }

    /**
     * Strips the prefix, e.g. PREFSLABEL_age becomes age; replaceAll reads the prefix as a regex,
     * which matches literally here since the prefixes hold only letters and underscores.
     */
    private String removePrefix(String key){

        if(key.startsWith(PREFIX_PREFS_LABEL)){

            return key.replaceAll(PREFIX_PREFS_LABEL, EMPTY).trim();

        }else if(key.startsWith(PREFIX_PREFS)){

            return  key.replaceAll(PREFIX_PREFS, EMPTY).trim();

        }else if(key.startsWith(PREFIX_PREFS_TYPE)){

            return  key.replaceAll(PREFIX_PREFS_TYPE, EMPTY).trim();
        }

        return key;
    }


    private boolean isValidKey(String key) {

        boolean flag = false;
        if (!TextUtils.isEmpty(key)) {

            // The pattern is compiled on each call, and matches requires the whole key to fit, not
            // just a part of it.
            Pattern pattern = Pattern.compile(PREFERENCE_KEY_VALIDATOR);
            Matcher matcher = pattern.matcher(key);

            flag = matcher.matches();
        }

        return flag;
    }

    private boolean isValueOfTypeDeclared(Type type, Object value){

        // A null value never matches a type, so setPreference throws for it.
        if(value == null)
            return false;


        if(type == Type.BOOLEAN)
            return value instanceof Boolean;
        else if(type == Type.NUMBER)
            return (value instanceof Long || value instanceof Double);
        else if(type == Type.STRING)
            return value instanceof String;
        else
            return false;

    }

    private boolean isValidLabel(String label){
        // Labels need one to 1024 characters.
        return (!TextUtils.isEmpty(label) && label.length() <= 1024);
    }
}
