/*
 * Declares a binder-backed source for a mute reason's text and description.
 */
package ads;

import android.os.IInterface;

public interface MuteThisAdReason extends IInterface {
    String getReason();
    String getDescription();
}
