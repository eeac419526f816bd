/*
 * Rebuilds the expected signature by hand and compares it with RequestSigner.signRequest.
 */
package widget.midalix.com.widget.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

/** Request signing: sorted KEY=VALUE pairs, upper-cased values, booleans as 1/0, empty values dropped. */
public class RequestSignerTest {

    /**
     * A SHA-512 digest is 64 bytes, so %0128X gives exactly 128 upper-case hex digits, padding the
     * leading zeros that BigInteger would drop.
     */
    private static String sha512Upper(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%0128X", new BigInteger(1, digest));
    }

    @Test
    public void signsSortedUpperCasedPairsWithNonceAndSecret() throws Exception {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("mobile_number", "91234567");
        params.put("dialing_code", "+65");
        params.put("pin", "");
        params.put("force_update", Boolean.TRUE);

        String sign = RequestSigner.signRequest(params, "1700000000", "s3cret");

        // "+65" appears as %2B65, so values are URL-encoded; Boolean.TRUE becomes 1, and NONCE and
        // SECRET follow the sorted pairs.
        assertEquals(sha512Upper("DIALING_CODE=%2B65&FORCE_UPDATE=1&MOBILE_NUMBER=91234567&NONCE=1700000000&SECRET=s3cret"), sign);
        // signRequest removes empty values from the caller's map itself, not only from the signed
        // text.
        assertFalse(params.containsKey("pin"));
    }
}
