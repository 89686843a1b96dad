package app.constraints;

import app.work.Logger;

import app.constraints.controllers.BatteryChargingTracker;
import app.constraints.controllers.BatteryNotLowTracker;
import app.constraints.controllers.ConstraintController;
import app.constraints.controllers.NetworkConnectedTracker;
import app.constraints.controllers.NetworkMeteredTracker;
import app.constraints.controllers.NetworkStateTracker;
import app.constraints.controllers.NetworkUnmeteredTracker;
import app.constraints.controllers.StorageNotLowTracker;

import app.model.WorkSpec;

import app.taskexecutor.TaskExecutor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that tracks {@link ConstraintController}s for a set of work specs.
 *
 */
public class WorkConstraintsTracker implements ConstraintController.ConstraintListener {

    private static final String TAG = Logger.tagFor("WorkConstraintsTracker");

    private final WorkConstraintsCallback callback;
    private final ConstraintController<?>[] trackers;
    private final Object lock;

    public WorkConstraintsTracker(
            Context context,
            TaskExecutor mainThreadExecutor,
            WorkConstraintsCallback callback) {

        // Trackers are built with the application context, so none of them holds on to the context
        // that was passed in.
        Context appContext = context.getApplicationContext();
        this.callback = callback;
        this.trackers = new ConstraintController<?>[] {
                new BatteryChargingTracker(appContext, mainThreadExecutor),
                new BatteryNotLowTracker(appContext, mainThreadExecutor),
                new NetworkStateTracker(appContext, mainThreadExecutor),
                new StorageNotLowTracker(appContext, mainThreadExecutor),
                new NetworkMeteredTracker(appContext, mainThreadExecutor),
                new NetworkConnectedTracker(appContext, mainThreadExecutor),
                new NetworkUnmeteredTracker(appContext, mainThreadExecutor),
        };
        this.lock = new Object();
    }

    /**
     * Runs while holding the lock, so a replaceWorkSpecs or reset call waits until the callback
     * returns.
     */
    @Override
    public void onConstraintsChanged (List<String> workSpecIds) {
        synchronized (lock) {
            List<String> workSpecIdsConstraintsMet = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                if (areConstraintsMet(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    workSpecIdsConstraintsMet.add(workSpecId);
                }
            }
            // onMet is called even when no id passes, with an empty list. Ids that fail the check
            // are not reported as unmet here.
            if (callback != null) callback.onMet(workSpecIdsConstraintsMet);
        }
    }

    @Override
    public void onConstraintsUnmet (List<String> workSpecIds) {
        synchronized (lock) {
            // Ids are passed on as given, without checking them against the other trackers.
            if (callback != null) callback.onUnmet(workSpecIds);
        }
    }

    /**
     * A spec counts as met only when no tracker constrains it. The first tracker that constrains
     * it ends the check.
     */
    public boolean areConstraintsMet (String workSpecId) {
        synchronized (lock) {
            for (ConstraintController<?> tracker : trackers) {
                if (tracker.isConstrained(workSpecId)) {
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
            // Listeners stay detached for the whole swap, so no tracker can report a change while
            // others still hold the old specs. They are reattached only after every tracker has
            // the new set.
            for (ConstraintController<?> tracker : trackers) {
                tracker.setListener(null);
            }
            for (ConstraintController<?> tracker : trackers) {
                tracker.replace(workSpecs);
            }
            for (ConstraintController<?> tracker : trackers) {
                tracker.setListener(this);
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
