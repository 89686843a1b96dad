/*
 * Abstract value transformer whose toString shows the simple class name and the hex identity
 * address, joined by "@".
 */
package app.dispatch;

import kotlinx.coroutines.DebugStringsKt;

public abstract class NamedObject {
    public abstract Object process(Object value);

    @Override
    public String toString() {
        return DebugStringsKt.getClassSimpleName(this) + "@" + DebugStringsKt.getHexAddress(this);
    }
}
