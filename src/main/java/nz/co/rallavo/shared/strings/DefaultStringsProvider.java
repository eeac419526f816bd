/*
 * Resolves strings, string arrays and plurals from the Android resources of the context given at
 * construction, and creates random unique ids.
 */
package nz.co.rallavo.shared.strings;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import java.util.UUID;

import nz.co.rallavo.shared.strings.contracts.StringsProvider;

public class DefaultStringsProvider implements StringsProvider {

  private final Context context;

  public DefaultStringsProvider(@NonNull Context context) {
    this.context = context;
  }

  @Override
  @NonNull
  public String get(@StringRes int resId) {
    return context.getString(resId);
  }

  @Override
  @NonNull
  public String get(@StringRes int resId, @NonNull Object... formatArgs) {
    return context.getString(resId, formatArgs);
  }

  @Override
  @NonNull
  public String generateUniqueId() {
    // Returns a new random type 4 UUID in its 36-character hyphenated form on each call.
    return UUID.randomUUID().toString();
  }

  @NonNull
  @Override
  public String[] getStringArray(@ArrayRes int resId) {
    return context.getResources().getStringArray(resId);
  }

  @NonNull
  @Override
  public String getPlural(@PluralsRes int resId, int quantity) {
    // Quantity is passed twice, once to pick the plural form and once as the format argument, so a
    // form like %d items with quantity 3 gives 3 items.
    return context.getResources().getQuantityString(resId, quantity, quantity);
  }

}
