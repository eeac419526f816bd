/*
 * Shared no-argument function that returns a fixed user-agent suffix; its leading space lets it be
 * appended directly.
 */
package app.callbacks;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class UserAgentProvider extends Lambda implements Function0 {
  public static final UserAgentProvider instance = new UserAgentProvider();

  public UserAgentProvider() {
    super(0);
  }

  @Override
  public final Object invoke() {
    return " WalletApp-Android/1.16.2";
  }
}
