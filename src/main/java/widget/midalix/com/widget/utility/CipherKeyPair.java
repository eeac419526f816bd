/*
 * Immutable holder for a secret key and its key spec. Equality and hashing use both keys, and the
 * string form is both keys Base64-encoded.
 */
package widget.midalix.com.widget.utility;

import android.util.Base64;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class CipherKeyPair {

    public final SecretKey secretKey;
    public final SecretKeySpec keySpec;

    public CipherKeyPair(SecretKey secretKey, SecretKeySpec keySpec) {
        this.secretKey = secretKey;
        this.keySpec = keySpec;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The comparison is by exact class rather than instanceof. Both fields of each object must
        // be non-null, or the equals calls below throw.
        if (CipherKeyPair.class != obj.getClass()) {
            return false;
        }
        final CipherKeyPair other = (CipherKeyPair) obj;
        if (!this.keySpec.equals(other.keySpec)) {
            return false;
        }
        if (!this.secretKey.equals(other.secretKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the usual 31-multiplier combination of the two key hashes. It is consistent with
        // equals because it uses the same two fields.
        result = prime * result + this.secretKey.hashCode();
        result = prime * result + this.keySpec.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // Produces "<secretKey base64>:<keySpec base64>". NO_WRAP keeps each part on a single line
        // with no line breaks.
        return Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP)
                + ":"
                + Base64.encodeToString(keySpec.getEncoded(), Base64.NO_WRAP);
    }
}
