package app.constraints;

import java.util.List;

/**
 * Callback used to notify of constraints met/unmet.
 *
 */
public interface WorkConstraintsCallback {
    /**
     * To be invoked when some of the constraints are unmet.
     *
     * @param workSpecIds A {@link List} of {@code WorkSpec} ids
     */
    void onUnmet(List<String> workSpecIds);

    /**
     * To be invoked when all of the constraints are met.
     *
     * @param workSpecIds A {@link List} of {@code WorkSpec} ids
     */
    void onMet(List<String> workSpecIds);
}
