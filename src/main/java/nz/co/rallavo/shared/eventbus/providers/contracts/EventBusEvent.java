/*
 * Base for bus events, carrying an owner id that is never null because a null argument is stored
 * as the empty string.
 */
package nz.co.rallavo.shared.eventbus.providers.contracts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class EventBusEvent {

    private String ownerId;

    public EventBusEvent(@Nullable String ownerId) {
        this.ownerId = ownerId == null ? "" : ownerId;
    }

    @NonNull
    public String getOwnerId() {
        return ownerId;
    }
}
