/*
 * Implements WorkManager's ForegroundUpdater. setForegroundAsync returns a settable future at once
 * and does the work on the task executor's background thread: it looks up the work spec by id,
 * requires that it exists and is not finished, asks the foreground processor to start the work in
 * the foreground, then sends a notify intent to the system foreground service. Any throwable
 * raised there completes the future exceptionally; otherwise the future is set to null.
 */
package app.work.foreground;

import androidx.work.ForegroundInfo;
import androidx.work.ForegroundUpdater;
import androidx.work.Logger;
import androidx.work.impl.model.WorkSpec;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public class WorkForegroundUpdater implements ForegroundUpdater {

    private static final String TAG = Logger.tagWithPrefix("WMFgUpdater");

    final ForegroundProcessor processor;
    private final TaskExecutor taskExecutor;
    final WorkSpecDao workSpecDao;

    public WorkForegroundUpdater(
            WorkDatabase workDatabase,
            ForegroundProcessor foregroundProcessor,
            TaskExecutor workTaskExecutor) {
        processor = foregroundProcessor;
        taskExecutor = workTaskExecutor;
        // The DAO is fetched once here and reused by every setForegroundAsync call.
        workSpecDao = workDatabase.workSpecDao();
    }

    @Override
    public ListenableFuture<Void> setForegroundAsync(
            final Context context,
            final UUID id,
            final ForegroundInfo foregroundInfo) {
        final SettableFuture<Void> future = SettableFuture.create();
        taskExecutor.executeOnBackgroundThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A future cancelled before the task runs skips all work; the later
                            // set(null) then has no effect on it.
                            if (!future.isCancelled()) {
                                String workSpecId = id.toString();
                                WorkSpec workSpec = workSpecDao.getWorkSpec(workSpecId);
                                // A missing spec or one in a finished state means the worker has
                                // already returned its result, so the call is rejected.
                                if (workSpec == null || workSpec.state.isFinished()) {
                                    throw new IllegalStateException(
                                            "Calls to setForegroundAsync() must complete before"
                                                    + " a ListenableWorker"
                                                    + " signals completion of work by returning an"
                                                    + " instance of Result.");
                                } else {
                                    // The processor is told first, then the system foreground
                                    // service receives the notify intent carrying the same id and
                                    // foreground info.
                                    processor.startForeground(workSpecId, foregroundInfo);
                                    Intent intent =
                                            SystemForegroundDispatcher.createNotifyIntent(
                                                    context, workSpecId, foregroundInfo);
                                    context.startService(intent);
                                }
                            }
                            future.set(null);
                        } catch (Throwable throwable) {
                            future.setException(throwable);
                        }
                    }
                });
        return future;
    }
}
