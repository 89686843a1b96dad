/*
 * Combines seven WorkManager constraint controllers (battery, storage and network conditions) into
 * one verdict per work spec id and reports it to a WorkConstraintsCallback. Each controller calls
 * back into this tracker. A met report is rechecked against every controller before ids reach
 * onMet, while an unmet report is forwarded as is. replaceWorkSpecs hands the same work spec set
 * to every controller, and reset clears them. All methods share one lock, so controller updates,
 * queries and replacement never interleave.
 */
package app.constraints;

import androidx.work.Logger;

import androidx.work.impl.constraints.controllers.BatteryChargingController;
import androidx.work.impl.constraints.controllers.BatteryNotLowController;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.controllers.NetworkConnectedController;
import androidx.work.impl.constraints.controllers.NetworkMeteredController;
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController;
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController;
import androidx.work.impl.constraints.controllers.StorageNotLowController;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that tracks {@link ConstraintController}s for a set of work specs.
 *
 */
public class WorkConstraintsTracker implements ConstraintController.OnConstraintUpdatedCallback {

    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    private final WorkConstraintsCallback callback;
    /**
     * Fixed at construction. areConstraintsMet checks them in this order and logs the first one
     * that blocks a work spec.
     */
    private final ConstraintController<?>[] trackers;
    private final Object lock;

    public WorkConstraintsTracker(
            Context context,
            TaskExecutor mainThreadExecutor,
            WorkConstraintsCallback callback) {

        Context appContext = context.getApplicationContext();
        this.callback = callback;
        this.trackers = new ConstraintController<?>[] {
                new BatteryChargingController(appContext, mainThreadExecutor),
                new BatteryNotLowController(appContext, mainThreadExecutor),
                new NetworkNotRoamingController(appContext, mainThreadExecutor),
                new StorageNotLowController(appContext, mainThreadExecutor),
                new NetworkMeteredController(appContext, mainThreadExecutor),
                new NetworkConnectedController(appContext, mainThreadExecutor),
                new NetworkUnmeteredController(appContext, mainThreadExecutor),
        };
        this.lock = new Object();
    }

    @Override
    public void onConstraintMet (List<String> workSpecIds) {
        synchronized (lock) {
            // A controller reporting met speaks only for its own constraint, so each id is
            // rechecked against all of them. For example, with ids a and b where b is still
            // blocked by the storage controller, onMet receives only [a]; it may also receive an
            // empty list.
            List<String> workSpecIdsConstraintsMet = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                if (areConstraintsMet(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    workSpecIdsConstraintsMet.add(workSpecId);
                }
            }
            // The callback runs while the lock is held, so it should not wait on another thread
            // that needs this tracker.
            if (callback != null) callback.onMet(workSpecIdsConstraintsMet);
        }
    }

    @Override
    public void onConstraintNotMet (List<String> workSpecIds) {
        synchronized (lock) {
            // One unmet constraint is enough to block a work spec, so the ids are forwarded
            // without rechecking.
            if (callback != null) callback.onUnmet(workSpecIds);
        }
    }

    public boolean areConstraintsMet (String workSpecId) {
        synchronized (lock) {
            for (ConstraintController<?> tracker : trackers) {
                if (tracker.isWorkSpecConstrained(workSpecId)) {
                    // We have a constraint that is not met.
                    Logger.get().debug(
                            TAG,
                            String.format(
                                    "Work %s constrained by %s", workSpecId, tracker.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Replaces the {@link WorkSpec}s to listen to.
     * @param workSpecs The new list of {@link WorkSpec}s
     */
    public void replaceWorkSpecs (Iterable<WorkSpec> workSpecs) {
        synchronized (lock) {
            // Callbacks are detached first so that no controller reports into this tracker while
            // others still hold the old work specs. They are reattached only once every controller
            // has been updated.
            for (ConstraintController<?> tracker : trackers) {
                tracker.setCallback(null);
            }
            for (ConstraintController<?> tracker : trackers) {
                tracker.replace(workSpecs);
            }
            for (ConstraintController<?> tracker : trackers) {
                tracker.setCallback(this);
            }
        }
    }

    public void reset() {
        synchronized (lock) {
            for (ConstraintController<?> tracker : trackers) {
                tracker.reset();
            }
        }
    }
}
