/*
 * Static helpers for the manager: permission and service-intent lookup, signature checking, in-app
 * message view-type and date parsing, image download, dp-to-pixel conversion, action-URI
 * validation, and small CSV, query-string, retry-delay and JSON helpers. Action-URI checks run
 * from isValidActionUrl through isSchemeValid to isAppIdValid. isAppIdValid compares the id
 * embedded in the scheme with one taken from the manager's API key, or from the asset config when
 * that key is empty, and cuts it down with getAppIdFromApiKey when no account token is set. The
 * methods share no state apart from the constant scheme prefix.
 */
package com.evdenor.manager.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evdenor.manager.EvdeNorConfig;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.EvdeNorSharedPrefs;
import com.evdenor.manager.iam.EvdeNorMessageViewType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtils {
    private static final String ACTION_URI_SCHEME_PREFIX = "pio-";

    /**
     * The permission is checked against this app's own package name, so the result reflects only
     * what was granted to the calling app.
     */
    public static boolean isPermissionGranted(Context pContext, String pPermission) {
        PackageManager packageManager = pContext.getPackageManager();
        return packageManager.checkPermission(pPermission, pContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Queries services matching the implicit intent and returns a copy aimed at the first match
     * whose package passes the filter below; returns null when nothing resolves or no match
     * passes.
     */
    public static Intent createExplicitFromImplicitIntent(Context pContext, Intent pImplicitIntent) {
        PackageManager packageManager = pContext.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(pImplicitIntent, 0);
        if (resolveInfoList == null || resolveInfoList.size() < 1) {
            return null;
        }
        Intent explicitIntent = null;
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.serviceInfo.packageName;
            // filter Intent to GCM and ADM only
            if (packageName == null || !packageName.equals("com.google.android.gms") && !packageName.equals("com.amazon.device.messaging")) {
                continue;
            }
            String className = resolveInfo.serviceInfo.name;
            ComponentName componentName = new ComponentName(packageName, className);
            // Copying the implicit intent keeps its action, data and extras, and only the target
            // component is added.
            explicitIntent = new Intent(pImplicitIntent);
            explicitIntent.setComponent(componentName);
            break;
        }

        return explicitIntent;
    }

    /**
     * Check if the signature is valid
     *
     * @param pPublicKey          Public key
     * @param content             Content
     * @param pSignature          Signature
     * @param pKeyAlgorithm       Key algorithm
     * @param pSignatureAlgorithm Signature algorithm
     * @return boolean
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws UnsupportedEncodingException
     */
    public static boolean isSignatureValid(String pPublicKey, String content, String pSignature, String pKeyAlgorithm, String pSignatureAlgorithm)
            throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException, UnsupportedEncodingException {
        Log.d("evdenor","publicKey: " + pPublicKey + ", content" + content + ", " +
                ", signature: " + pSignature + ", keyAlgorithm: " + pKeyAlgorithm +", " +
                "signatureAlgorithm: " + pSignatureAlgorithm);
        // An empty key, signature or algorithm name yields false rather than an exception.
        if (!TextUtils.isEmpty(pPublicKey) && !TextUtils.isEmpty(pSignature) && !TextUtils.isEmpty(pKeyAlgorithm) && !TextUtils.isEmpty(pSignatureAlgorithm)) {

            // The key text is Base64 of an X.509 encoded public key, and the cast below means the
            // key algorithm must yield an RSA key.
            byte[] tAPNSKey = Base64.decode(pPublicKey, Base64.DEFAULT);
            X509EncodedKeySpec tx509EncodedKeySpec = new X509EncodedKeySpec(tAPNSKey);
            RSAPublicKey tRSAPublicKey = (RSAPublicKey) KeyFactory.getInstance(pKeyAlgorithm).generatePublic(tx509EncodedKeySpec);

            Signature tSignature = Signature.getInstance(pSignatureAlgorithm);
            tSignature.initVerify(tRSAPublicKey);
            // getBytes uses the platform default charset, UTF-8 on Android, so the signer must
            // have signed the same bytes.
            tSignature.update(content.getBytes());

            byte[] tSignatureBytes = Base64.decode(pSignature, Base64.DEFAULT);

            return tSignature.verify(tSignatureBytes);
        } else {
            return false;
        }
    }

    /**
     * Matching is case-insensitive against each constant's toString, so "banner" and "BANNER" both
     * give BANNER. Any other text gives null, and a null argument throws.
     */
    public static EvdeNorMessageViewType getIAMViewType(String pViewString) {
        if (pViewString.equalsIgnoreCase(EvdeNorMessageViewType.ALERT.toString())) {
            return EvdeNorMessageViewType.ALERT;
        } else if (pViewString.equalsIgnoreCase(EvdeNorMessageViewType.FULLSCREEN.toString())) {
            return EvdeNorMessageViewType.FULLSCREEN;
        } else if (pViewString.equalsIgnoreCase(EvdeNorMessageViewType.BANNER.toString())) {
            return EvdeNorMessageViewType.BANNER;
        } else {
            return null;
        }
    }

    public static Date getDate(String pDateString, String pDateFormat) throws ParseException {
        // Locale.US makes month and day names parse the same whatever the device locale is. Text
        // that does not fit the pattern throws ParseException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pDateFormat, Locale.US);
        Date date = dateFormat.parse(pDateString);
        return date;
    }

    public static Bitmap getBitmap(String pURLString) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(pURLString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // The 5000 ms limit bounds only connection setup.
            connection.setConnectTimeout(5000);
            connection.connect();

            inputStream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode as an image, so callers get null
            // both on network errors and on bad image data.
            bitmap = BitmapFactory.decodeStream(inputStream);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs on success and failure alike, closing the stream before releasing the
            // connection.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;
    }

    public static int dpToPx(Context pContext, int pDp) {
        DisplayMetrics displayMetrics = pContext.getResources().getDisplayMetrics();

        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example, 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26 px, and 3 dp
        // at density 1.5 gives 5 px.
        return (int) ((pDp * displayMetrics.density) + 0.5);
    }

    /**
     * A URI passes only when it is non-null, its scheme passes isSchemeValid, and its authority is
     * exactly show_iam. For example, pio-<app id>://show_iam/... passes when the app id matches.
     */
    public static boolean isValidActionUrl(Context pContext, Uri pActionUrl) {
        Log.d("evdenor", "CU iVAU: " + pActionUrl);
        if (pActionUrl == null) {
            return false;
        }

        String scheme = pActionUrl.getScheme();
        Log.d("evdenor", "CU scheme: " + scheme);
        if (!isSchemeValid(pContext, scheme)) {
            return false;
        }

        Log.d("evdenor", "CU iSV");

        String actionUrlString = pActionUrl.toString();
        String authority = pActionUrl.getAuthority();
        Log.d("evdenor", "CU uri_auth: " + authority);

        // equals is case-sensitive, so an authority of SHOW_IAM is rejected.
        if (TextUtils.isEmpty(authority) || !authority.equals("show_iam")) {
            return false;
        }

        if (TextUtils.isEmpty(actionUrlString)) {
            return false;
        }

        return true;
    }

    /**
     * The scheme must be the prefix followed by at least one character, and that remainder must
     * pass isAppIdValid. A null scheme or any other scheme gives false.
     */
    public static boolean isSchemeValid(Context pContext, String pScheme) {
        try {
            // Scheme = <prefix><app-id>
            if (pScheme.startsWith(ACTION_URI_SCHEME_PREFIX)) {
                if (pScheme.length() <= ACTION_URI_SCHEME_PREFIX.length()) {
                    return false;
                }
                // Because the scheme starts with the prefix, indexOf finds it at 0 and the
                // substring is everything after it, so pio-abc gives abc.
                String schemeAppId = pScheme.substring(pScheme.indexOf(ACTION_URI_SCHEME_PREFIX) + ACTION_URI_SCHEME_PREFIX.length());
                Log.d("evdenor", "CU schemeAppId: " + schemeAppId);
                if (!TextUtils.isEmpty(schemeAppId) && isAppIdValid(pContext, schemeAppId)) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            //Invalid scheme
            Log.d("evdenor", "CU Invalid scheme: " + pScheme);
            Log.d("evdenor", "CU " + e.getMessage());
        }
        return false;
    }

    /**
     * Builds the expected app id for this install and compares it with the id taken from the
     * scheme.
     */
    private static boolean isAppIdValid(Context pContext, String pAppId) {
        EvdeNorManager evdeNorManager = EvdeNorManager.getInstance(pContext);
        String appId = evdeNorManager.getAPIKey();
        Log.d("evdenor", "CU apiKey: " + appId);
        // An empty API key on the manager falls back to the key in the asset config for the stored
        // notification service. If there is no config, the id does not match.
        if (TextUtils.isEmpty(appId)) {
            EvdeNorSharedPrefs evdeNorSharedPrefs = new EvdeNorSharedPrefs(pContext);
            int notificatioService = evdeNorSharedPrefs.getNotificationService();
            EvdeNorConfig evdeNorConfig = EvdeNorConfig.createEvdeNorConfigFromAssets(pContext, notificatioService);
            if (evdeNorConfig == null) {
                return false;
            }
            appId = evdeNorConfig.getEvdeNorKey();

        }
        // Without an account token the app id is the part of the API key before the underscore
        if (TextUtils.isEmpty(evdeNorManager.getAccountToken())) {
            appId = getAppIdFromApiKey(appId);
        }

        Log.d("evdenor", "CU appId: " + appId);

        // If either id is empty there is no match, so two absent ids never compare equal. This
        // also covers getAppIdFromApiKey returning null.
        if (TextUtils.isEmpty(pAppId) || TextUtils.isEmpty(appId)) {
            return false;
        }

        return appId.equals(pAppId);
    }
    /**
     * Splits on underscores and returns the first part only when there are exactly two parts.
     * abc_def gives abc, while abc and a_b_c give null, as does abc_, because split drops trailing
     * empty parts.
     */
    public static String getAppIdFromApiKey(String pApiKey) {
        String[] apiKeySeparated = pApiKey.split("_");
        if (apiKeySeparated.length == 2) {
            return apiKeySeparated[0];
        }
        return null;
    }

    /** Splits comma-separated values; a value in double quotes may hold commas ("" is a quote). */
    public static String[] csvToArray(String csv) {
        List<String> values = new java.util.ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        // Walks the text one character at a time. A lone quote flips the quoted state, so quote
        // marks are dropped from the output while commas between them are kept.
        for (int i = 0; i < csv.length(); i++) {
            char c = csv.charAt(i);
            if (c == '"') {
                // Inside quotes, a doubled quote stands for one literal quote and the second one
                // is skipped. For example, a,"b""c",d gives a, b"c and d.
                if (quoted && i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                    value.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        // The last value is added after the loop, so an empty string gives one empty value and a
        // trailing comma gives a trailing empty value.
        values.add(value.toString());
        return values.toArray(new String[0]);
    }

    /** Joins values with commas, quoting those that hold a comma or a quote. */
    public static String toCSV(String[] values) {
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // A null entry is written as an empty field, so it reads back as an empty string, not
            // null.
            String v = values[i] == null ? "" : values[i];
            if (i > 0) {
                csv.append(',');
            }
            // Only values holding a comma or quote are wrapped, with inner quotes doubled,
            // matching the quoting that csvToArray reads.
            csv.append(v.contains(",") || v.contains("\"") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
        }
        return csv.toString();
    }

    public static String getCurrentDateStr(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    /** Milliseconds to wait before retry number retryCount: 2^retryCount seconds. */
    public static long getWaitTime(int retryCount) {
        // The double from Math.pow is cast to long before the multiply. retryCount 0, 3 and 5 give
        // 1000, 8000 and 32000 ms.
        return (long) Math.pow(2, retryCount) * 1000;
    }

    /** key=value pairs joined with &amp;, null values left out; URL-encoded when encode is set. */
    public static String mapToUrlQueryString(java.util.Map<String, String> map, boolean encode) {
        StringBuilder query = new StringBuilder();
        // Pairs appear in the map's iteration order, so a HashMap gives no fixed order.
        for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes before every kept pair but the first, so skipped null values
            // leave no stray ampersands.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode ? Uri.encode(entry.getKey()) : entry.getKey()).append('=')
                    .append(encode ? Uri.encode(entry.getValue()) : entry.getValue());
        }
        return query.toString();
    }

    /** The string at key, or null when it is missing or JSON null. */
    public static String optString(org.json.JSONObject json, String key) {
        // isNull is true both for an absent key and for JSON null, so both give null here, as does
        // a null json object.
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }
}
