/* Stand-in for the Paper API: Folia's schedulers, declared only as far as SKBaltop's Folia branch calls them. */
package io.papermc.paper.threadedregions.scheduler;

/** A task on one of Folia's schedulers. */
public interface ScheduledTask {

    /** What a cancel did. */
    enum CancelledState { CANCELLED_BY_CALLER, CANCELLED_ALREADY, RUNNING, ALREADY_EXECUTED }

    CancelledState cancel();
}
