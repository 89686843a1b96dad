package app.dispatch;

import coroutines.DelayCapable;
import coroutines.MainDispatcher;

/**
 * isMainDispatcher tests a dispatcher's immediate form against this type.
 */
final class MainDispatcherImpl extends MainDispatcher implements DelayCapable {
}
