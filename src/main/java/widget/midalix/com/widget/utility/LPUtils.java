package widget.midalix.com.widget.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import app.resources.StringResourceIds;
import app.session.SessionStore;

/** Dialogs, screen sizes, tokens, card checks and small conversions that the widget's screens share. */
public final class LPUtils {
    /** The dialog on screen, or null; cleared by DialogCancelListener. */
    public static AlertDialog dialog;
    public static Toast toast;
    public static View toastView;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    public static void showErrorDialog(Context context, String message) {
        showErrorDialog(context, message, null);
    }

    /** An error with one OK button; onOk (may be null) gets the button. */
    public static void showErrorDialog(Context context, String message, View.OnClickListener onOk) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(StringResourceIds.lp_button_ok), new DialogCancelListener());
        dialog = builder.create();
        dialog.show();
        if (onOk != null) {
            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ok.setOnClickListener(v -> {
                dialog.dismiss();
                dialog = null;
                onOk.onClick(v);
            });
        }
    }

    /** A message with an OK button that runs okListener. */
    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
        if (context == null) {
            return;
        }
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(StringResourceIds.lp_button_ok), okListener)
                .create();
        dialog.show();
    }

    public static void showFeatureNotAvailableDialog(Context context) {
        if (context != null) {
            showErrorDialog(context, context.getString(app.resources.R.string.lp_feature_not_available));
        }
    }

    /**
     * A dialog with an icon, a title, a message, an optional note and up to two buttons. A button
     * with an empty label is hidden. Each button dismisses the dialog, then runs its listener.
     */
    public static void showUnlinkDiscardDialog(Activity activity, Boolean cancelable, int iconRes, String title,
                                               String message, String note, String positiveLabel, String negativeLabel,
                                               View.OnClickListener onPositive, View.OnClickListener onNegative,
                                               DialogInterface.OnDismissListener onDismiss) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int pad = dpToPx(16f, activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        if (iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            layout.addView(icon);
        }
        for (String text : new String[]{title, message, note}) {
            if (!TextUtils.isEmpty(text)) {
                TextView view = new TextView(activity);
                view.setText(text);
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, pad / 2, 0, 0);
                if (text == title) {
                    view.setTypeface(Typeface.DEFAULT_BOLD);
                }
                layout.addView(view);
            }
        }
        AlertDialog created = new AlertDialog.Builder(activity).setView(layout)
                .setCancelable(cancelable == null || cancelable).create();
        for (Object[] button : new Object[][]{{positiveLabel, onPositive}, {negativeLabel, onNegative}}) {
            if (!TextUtils.isEmpty((String) button[0])) {
                Button view = new Button(activity);
                view.setText((String) button[0]);
                View.OnClickListener listener = (View.OnClickListener) button[1];
                view.setOnClickListener(v -> {
                    created.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                });
                layout.addView(view);
            }
        }
        if (onDismiss != null) {
            created.setOnDismissListener(onDismiss);
        }
        dialog = created;
        created.show();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The user id claim ("uid", else "sub") of a JWT access token; empty when it can't be read. */
    public static String getUid(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return "";
        }
        String[] parts = accessToken.split("\\.");
        if (parts.length < 2) {
            return "";
        }
        try {
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
            JSONObject claims = new JSONObject(payload);
            return claims.optString("uid", claims.optString("sub", ""));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Upper-case ISO country of the SIM, else of the network, else of the locale. */
    public static String getDeviceCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = "";
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    /** The VPA of the stored-value card of the signed-in account, empty when none is known. */
    public static String getVPAID(Context context) {
        if (widget.midalix.com.widget.model.LPGlobalSingleton.getInstance().getCardArray() != null) {
            for (widget.midalix.com.widget.model.LPCard card : widget.midalix.com.widget.model.LPGlobalSingleton.getInstance().getCardArray()) {
                if (card != null && !TextUtils.isEmpty(card.vpa)) {
                    return card.vpa;
                }
            }
        }
        return "";
    }

    /** The id part of "type:id" or "type_id" style ids named by key; the id itself otherwise. */
    public static String extractTxnId(String id, String key) {
        if (id == null) {
            return "";
        }
        String prefix = key.replace("_id", "");
        for (String sep : new String[]{":", "_", "-"}) {
            if (id.startsWith(prefix + sep)) {
                return id.substring(prefix.length() + 1);
            }
        }
        return id;
    }

    /** Luhn check of a card number; spaces are ignored. */
    public static boolean isLuhnValid(String number) {
        if (number == null) {
            return false;
        }
        String digits = number.replace(" ", "");
        if (digits.length() < 12 || !TextUtils.isDigitsOnly(digits)) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /** True when month (1-12) and year (2 or 4 digits) are this month or later. */
    public static boolean isExpiryValid(String month, String year) {
        try {
            int m = Integer.parseInt(month.trim());
            int y = Integer.parseInt(year.trim());
            if (y < 100) {
                y += 2000;
            }
            if (m < 1 || m > 12) {
                return false;
            }
            Calendar now = Calendar.getInstance();
            int thisYear = now.get(Calendar.YEAR);
            int thisMonth = now.get(Calendar.MONTH) + 1;
            return y > thisYear || (y == thisYear && m >= thisMonth);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A session is valid while an access token is held and its saved lifetime has not run out. */
    public static boolean isSessionValid(Context context) {
        if (TextUtils.isEmpty(SessionStore.accessToken)) {
            return false;
        }
        try {
            long lifetime = Long.parseLong(PrefsHelper.getAccountStore(context).getString("lp_t_s", "0")) * 1000L;
            long since = System.currentTimeMillis() - PrefsHelper.getAccountStore(context).getLong("lp_l_l", 0L);
            return since < lifetime;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean validateEmailFormat(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static double safeParseDouble(String value) {
        try {
            return value == null ? 0.0 : Double.parseDouble(value.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /** 5.0 -> "5", 5.50 -> "5.5". */
    public static String removeTrailingZero(double value) {
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public static void sendEmailIntent(Activity activity) {
        if (activity == null) {
            return;
        }
        String email = activity.getString(FeatureFlags.isChangiEnabled() ? StringResourceIds.lp_changi_support_email : StringResourceIds.lp_support_email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, email, Toast.LENGTH_LONG).show();
        }
    }

    public static Bitmap createQrBitmap(String content, int width, int height) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** The flag drawable lp_country_CODE of a country code, 0 when there is none. */
    public static int getImageFile(String countryCode) {
        if (countryCode == null) {
            return 0;
        }
        android.content.Context context = widget.midalix.com.widget.model.LPGlobalSingleton.getInstance().getApplicationContext();
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier("lp_country_" + countryCode.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
    }

    /** plain + bold + plain, separated by spaces. */
    public static CharSequence buildBoldTextView(String before, String bold, String after) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(before)) {
            text.append(before).append(' ');
        }
        int start = text.length();
        text.append(bold);
        text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(after)) {
            text.append(' ').append(after);
        }
        return text;
    }

    /** A vibration of pulses pulses of duration ms, each after a pause of the same length. */
    public static long[] getVibratePattern(int pulses, long duration) {
        long[] pattern = new long[pulses * 2];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = duration;
        }
        return pattern;
    }

    public void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }
}
