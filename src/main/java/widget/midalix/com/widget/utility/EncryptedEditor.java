/*
 * Editor that encodes every key and value with the EncryptedPreferences helpers before handing
 * them to the editor of the wrapped preferences. Typed values are first turned into text, so every
 * entry is stored as a string or a string set. Readers must therefore decode and parse the values
 * back. All edits are staged on the one underlying editor created in the constructor, and nothing
 * is persisted until apply or commit.
 */
package widget.midalix.com.widget.utility;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class EncryptedEditor implements SharedPreferences.Editor {

    public final SharedPreferences.Editor delegate;
    public final EncryptedPreferences preferences;

    public EncryptedEditor(final EncryptedPreferences preferences) {
        this.preferences = preferences;
        // A single underlying editor per instance means chained puts batch into one apply or
        // commit.
        this.delegate = this.preferences.sharedPreferences.edit();
    }

    @Override
    public final void apply() {
        this.delegate.apply();
    }

    @Override
    public final SharedPreferences.Editor clear() {
        // Returns this wrapper rather than the delegate, so later chained calls are still encoded.
        this.delegate.clear();
        return this;
    }

    @Override
    public final boolean commit() {
        return this.delegate.commit();
    }

    @Override
    public final SharedPreferences.Editor putBoolean(final String key, final boolean value) {
        // For example, true is stored as the encoded form of "true" under the encoded key. Calling
        // getBoolean on the raw preferences would throw ClassCastException, because the stored
        // value is a String.
        this.delegate.putString(EncryptedPreferences.encodeKey(key), EncryptedPreferences.encodeValue(preferences, Boolean.toString(value)));
        return this;
    }

    @Override
    public final SharedPreferences.Editor putFloat(final String key, final float value) {
        this.delegate.putString(EncryptedPreferences.encodeKey(key), EncryptedPreferences.encodeValue(preferences, Float.toString(value)));
        return this;
    }

    @Override
    public final SharedPreferences.Editor putInt(final String key, final int value) {
        this.delegate.putString(EncryptedPreferences.encodeKey(key), EncryptedPreferences.encodeValue(preferences, Integer.toString(value)));
        return this;
    }

    @Override
    public final SharedPreferences.Editor putLong(final String key, final long value) {
        this.delegate.putString(EncryptedPreferences.encodeKey(key), EncryptedPreferences.encodeValue(preferences, Long.toString(value)));
        return this;
    }

    @Override
    public final SharedPreferences.Editor putString(final String key, final String value) {
        this.delegate.putString(EncryptedPreferences.encodeKey(key), EncryptedPreferences.encodeValue(preferences, value));
        return this;
    }

    @Override
    public final SharedPreferences.Editor putStringSet(final String key, final Set<String> values) {
        // Each member is encoded on its own. A null set throws on size().
        final Set<String> cryptoValues = new HashSet<>(values.size());
        for (final String value : values) {
            cryptoValues.add(EncryptedPreferences.encodeValue(preferences, value));
        }
        this.delegate.putStringSet(EncryptedPreferences.encodeKey(key), cryptoValues);
        return this;
    }

    @Override
    public final SharedPreferences.Editor remove(final String s) {
        // The key has to be encoded the same way as in the put methods, or the stored entry would
        // not be found.
        this.delegate.remove(EncryptedPreferences.encodeKey(s));
        return this;
    }
}
