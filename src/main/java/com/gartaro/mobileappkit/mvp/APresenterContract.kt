package com.gartaro.mobileappkit.mvp

/**
 * Base class that forwards the lifecycle events received from the view
 * to the associated [P] presenter.
 *
 * @param [P] the type of [APresenter] receiving the view events
 */
abstract class APresenterContract<P: APresenter<*>> (protected val presenter: P){

    /**
     * Treats the event corresponding to the creation
     * of the associated view by forwarding the event to the [P]
     *
     * @param firstShown whether the view is shown for the first time
     */
    open fun onViewCreate(firstShown: Boolean) {
        // The observer is notified before viewIsActive changes, so during its callbacks the flag
        // still holds the previous state; every handler below keeps this order.
        presenter.lifecycleObserver?.onLifecycleOwnerBeingCreated()
        presenter.viewIsActive = true
    }

    /**
     * Treats the event corresponding to a size change
     * of the associated view by marking the [P] view as active
     */
    open fun onViewSizeChanged(width: Int, height: Int, previousWidth: Int, previousHeight: Int) {
        // Only marks the view active; no lifecycle observer call is made for a size change.
        presenter.viewIsActive = true
    }

    /**
     * Treats the event corresponding to the restart
     * of the associated view by forwarding the event to the [P]
     */
    open fun onViewRestart() {
        presenter.lifecycleObserver?.onLifecycleOwnerBeingRestarted()
        presenter.viewIsActive = true
    }

    /**
     * Treats the event corresponding to the start
     * of the associated view by forwarding the event to the [P]
     */
    open fun onViewStart() {
        presenter.lifecycleObserver?.onLifecycleOwnerBeingStarted()
        presenter.viewIsActive = true
    }

    /**
     * Treats the event corresponding to the resume
     * of the associated view by forwarding the event to the [P]
     */
    open fun onViewResume() {
        presenter.lifecycleObserver?.onLifecycleOwnerBeingResumed()
        presenter.viewIsActive = true
    }

    /**
     * Treats the event corresponding to the pause
     * of the associated view by forwarding the event to the [P]
     */
    open fun onViewPause() {
        presenter.lifecycleObserver?.onLifecycleOwnerPaused()
        // The flag goes false at pause, before stop, and stays false until a later create, size
        // change, restart, start or resume.
        presenter.viewIsActive = false
    }

    /**
     * Treats the event corresponding to the stop
     * of the associated view by forwarding the event to the [P]
     */
    open fun onViewStop() {
        presenter.lifecycleObserver?.onLifecycleOwnerStopped()
        presenter.viewIsActive = false
    }

    /**
     * Treats the event corresponding to the destruction
     * of the associated view by forwarding the event to the [P]
     */
    open fun onViewDestroy() {
        presenter.lifecycleObserver?.onLifecycleOwnerDestroyed()
        presenter.viewIsActive = false
    }
}
