/*
 * Looks up string, formatted string, string-array and plural resources by id, and generates unique
 * id strings; every result is non-null.
 */
package nz.co.rallavo.shared.strings.contracts;

import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

public interface StringsProvider {

  @NonNull
  String get(@StringRes int resId);

  @NonNull
  String get(@StringRes int resId, @NonNull Object... formatArgs);

  @NonNull
  String generateUniqueId();

  @NonNull
  String[] getStringArray(@ArrayRes int resId);

  @NonNull
  String getPlural(@PluralsRes int resId, int quantity);

}
