/*
 * Builds a SHA-512 signature for a request. signRequest normalises a sorted parameter map and
 * flattens it, along with selected nested objects, into an upper-case, URL-encoded KEY=VALUE&
 * string. It then appends the nonce and secret and returns the digest as upper-case hex.
 * toQueryString serves the nested objects by turning a Gson-serialisable object into the same
 * KEY=VALUE& form.
 */
package widget.midalix.com.widget.utility;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public abstract class RequestSigner {

    public static String toQueryString(Object obj) throws UnsupportedEncodingException {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        // Round-tripping through JSON turns the object's fields into map entries. Gson reads JSON
        // numbers into Object targets as Double by default, so a field holding 5 comes out as 5.0.
        Map<String, Object> map = gson.fromJson(json, new StringObjectMapToken().getType());

        String dataString = "";
        Set<Map.Entry<String, Object>> requestParams = map.entrySet();
        for (Map.Entry<String, Object> stringEntry : requestParams) {
            // Null and empty values are skipped. The result keeps a trailing '&', and an object
            // with no usable fields gives an empty string.
            if (stringEntry.getValue() != null && !String.valueOf(stringEntry.getValue()).isEmpty()) {
                String encodedValue = URLEncoder.encode(String.valueOf(stringEntry.getValue()).toUpperCase(), "UTF-8");
                dataString += stringEntry.getKey().toUpperCase() + "=" + encodedValue + "&";
            }
        }

        return dataString;
    }

    /**
     * Mutates requestParams: entries whose value is "" are removed and Boolean values become 1 or
     * 0. Every value must be non-null, since the first loop calls equals and toString on it.
     * Example: {amount=10, flag=true, note=""} with nonce ab and secret s hashes
     * AMOUNT=10&FLAG=1&NONCE=AB&SECRET=s.
     */
    public static String signRequest(TreeMap<String, Object> requestParams, String nonce, String secret) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        HashSet<String> removedKeys = new HashSet<String>();
        HashSet<String> convertedKeys = new HashSet<String>();

        Set<Map.Entry<String, Object>> requestParamsSet = requestParams.entrySet();
        Iterator<Map.Entry<String, Object>> requestParamsIterator = requestParamsSet.iterator();
        boolean hasBrackets = false;
        while (requestParamsIterator.hasNext()) {
            Map.Entry<String, Object> requestParamEntry = requestParamsIterator.next();
            String key = requestParamEntry.getKey();

            if (requestParamEntry.getValue().equals("")) {
                removedKeys.add(key);
            }

            if (requestParamEntry.getValue() instanceof Boolean) {
                convertedKeys.add(key);
            }

            if (requestParamEntry.getValue().toString().contains("(") || requestParamEntry.getValue().toString().contains(")")) {
                hasBrackets = true;
            }

            Objects.toString(requestParamEntry.getKey());
            Objects.toString(requestParamEntry.getValue());
        }

        // Removal waits until the loop ends, because removing from the map during iteration would
        // make the iterator throw ConcurrentModificationException.
        for (String key : removedKeys) {
            requestParams.remove(key);
        }

        for (String key : convertedKeys) {
            boolean value = (boolean)requestParams.get(key);
            int intValue = value ? 1 : 0;
            requestParams.put(key, intValue);
        }

        StringBuilder data = new StringBuilder();
        Set<Map.Entry<String, Object>> requestParameters = requestParams.entrySet();
        for (Map.Entry<String, Object> entry : requestParameters) {
            String key = entry.getKey().toString();
            // These four keys, matched case-insensitively, write no KEY= of their own. Their
            // value, or each non-null element of a collection, is appended as its own field list
            // via toQueryString.
            if (key.equalsIgnoreCase("ITEMS") || key.equalsIgnoreCase("SHOPS") || key.equalsIgnoreCase("PAYNOW_INFO") || key.equalsIgnoreCase("roamqr_info")) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (entry.getValue() instanceof Collection<?>) {
                    for (Object object : (Collection<?>) entry.getValue()) {
                        if (object == null) {
                            continue;
                        }
                        data.append(toQueryString(object));
                    }
                } else {
                    data.append(toQueryString(entry.getValue()));
                }
            } else {
                data.append(key.toUpperCase()).append("=");
                // If any value contained a bracket, brackets are restored after encoding in every
                // plain field: A(B) encodes to A%28B%29 and is written back as A(B).
                if (hasBrackets) {
                    String encodedString = URLEncoder.encode(String.valueOf(entry.getValue()).toUpperCase(), "UTF-8");
                    data.append(encodedString.replace("%29", ")").replace("%28", "("));
                } else {
                    data.append(URLEncoder.encode(String.valueOf(entry.getValue()).toUpperCase(), "UTF-8"));
                }
                data.append("&");
            }
        }
        data.append("NONCE=").append(URLEncoder.encode(nonce.toUpperCase(), "UTF-8"));
        // The secret, unlike every other value, is not upper-cased before encoding.
        data.append("&").append("SECRET=").append(URLEncoder.encode(secret, "UTF-8"));


        MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
        messageDigest.update(data.toString().getBytes());
        byte[] digest = messageDigest.digest();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }

        StringBuffer hexString = new StringBuffer();
        // Each byte becomes two hex digits: 0x0A gives a, is padded to 0a, and ends as 0A after
        // upper-casing. The 64-byte digest therefore yields 128 characters.
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(0xff & digest[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }

        return hexString.toString().toUpperCase();
    }
}
