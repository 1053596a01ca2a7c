package payload;

import androidx.annotation.Keep;

/**
 * The JSON of a push message's "data" value, read by NewsNotificationWork.
 */
@Keep
public class RemoteConfigPayload {
}
