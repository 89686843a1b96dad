package app.dispatch;

import coroutines.DebugStrings;

public abstract class NamedObject {
    public abstract Object process(Object value);

    @Override
    public String toString() {
        // Gives the simple class name plus a hex identity tag, for example Name@1f2e, and never
        // field values.
        return DebugStrings.classSimpleName(this) + "@" + DebugStrings.hexAddress(this);
    }
}
