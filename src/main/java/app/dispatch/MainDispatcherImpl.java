/*
 * Abstract base for main dispatchers that also support delays. isMainDispatcher tests for this
 * type.
 */
package app.dispatch;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

abstract class MainDispatcherImpl extends MainCoroutineDispatcher implements Delay {
}
