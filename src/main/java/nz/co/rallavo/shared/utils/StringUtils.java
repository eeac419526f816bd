/*
 * Null-tolerant string helpers: one maps null to an empty string, the other treats null and zero
 * length alike as empty.
 */
package nz.co.rallavo.shared.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The string helper utils class.
 */
public final class StringUtils {

  private StringUtils() {
    // private constructor
  }

  @NonNull
  public static String emptyIfNull(@Nullable String string) {
    return string == null ? "" : string;
  }

  public static boolean isEmpty(@Nullable String string) {
    // A string of only spaces counts as non-empty here.
    return string == null || string.length() == 0;
  }

}
