package com.gartaro.mobileappkit.task;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.gartaro.mobileappkit.utils.Logger;

/**
 * T is the concrete subclass; each handler casts this to T and returns it so calls chain on the
 * subclass type. The cast is unchecked, so a subclass must name itself as T.
 */
public abstract class ALifecycleObserver<T extends ALifecycleObserver<T>> implements LifecycleObserver
{
    private static final String LOG_TAG = "ALifecycleObserver";

    private static final boolean DEBUG_LIFECYCLE_STATE = false;

    /**
     * This class extends the observed Lifecycle to provide intermediate states BEING_CREATED,
     * BEING_RESTARTED, BEING_STARTED and BEING_RESUMED. These are for showing activity progress
     * stages between the regular lifecycle states.<br>
     *
     * E.G. When an app is being restarted but not yet in the started state it would be
     * BEING_RESTARTED.
     *
     */
    public enum GranularLifecycleState
    {
        /**
         * @see Lifecycle.State#DESTROYED
         */
        DESTROYED(Lifecycle.State.DESTROYED, false),


        /**
         * The initialised state
         *
         * @see Lifecycle.State#INITIALIZED
         */
        INITIALISED(Lifecycle.State.INITIALIZED, false),

        /**
         * The being created state
         *
         * @see Lifecycle.State#INITIALIZED
         */
        BEING_CREATED(Lifecycle.State.INITIALIZED, true),

        /**
         * @see Lifecycle.State#CREATED
         */
        CREATED(Lifecycle.State.CREATED, false),

        /**
         * The being restarted state
         *
         * @see Lifecycle.State#CREATED
         */
        BEING_RESTARTED(Lifecycle.State.CREATED, true),

        /**
         * The being started state
         *
         * @see Lifecycle.State#CREATED
         */
        BEING_STARTED(Lifecycle.State.CREATED, true),

        /**
         * The started state
         *
         * @see Lifecycle.State#STARTED
         */
        STARTED(Lifecycle.State.STARTED, false),

        /**
         * The being resumed state
         *
         * @see Lifecycle.State#STARTED
         */
        BEING_RESUMED(Lifecycle.State.STARTED, true),

        /**
         * The resumed state
         *
         * @see Lifecycle.State#RESUMED
         */
        RESUMED(Lifecycle.State.RESUMED, false);

        /**
         * Several constants share one Lifecycle.State (CREATED, BEING_RESTARTED and BEING_STARTED
         * all map to CREATED), so this mapping is many-to-one.
         */
        private Lifecycle.State equivalentLifecycleState;
        /**
         * True only for the four BEING_ constants, the transitional states between regular ones.
         */
        protected boolean isBecomingActive;

        /**
         * Constructor
         *
         * @param equivalentLifecycleState the Lifecycle.State this state maps to
         * @param isBecomingActive Is this state for showing activity progression
         */
        GranularLifecycleState(Lifecycle.State equivalentLifecycleState,
                               boolean isBecomingActive)
        {
            this.equivalentLifecycleState = equivalentLifecycleState;
            this.isBecomingActive = isBecomingActive;
        }

        /**
         * @see Lifecycle.State#isAtLeast(Lifecycle.State)
         *
         * @param state the state to compare with
         * @return true if this state is the same as or later than the given state, false if null
         */
        protected boolean isAtLeast(GranularLifecycleState state)
        {
            if (state == null) return false;
            // Comparison uses declaration order, so the constants must stay in progression order
            // (DESTROYED 0 up to RESUMED 8). E.g. BEING_RESUMED (7) is at least STARTED (6);
            // BEING_STARTED (5) is not.
            return ordinal() >= state.ordinal();
        }

        /**
         * Convert a Lifecycle.State to a GranularLifecycleState
         *
         * @param state the Lifecycle.State to convert
         * @return the first matching state, or DESTROYED if none matches
         */
        private static GranularLifecycleState alwaysFrom(final Lifecycle.State state)
        {

            // Returns the first match in declaration order, which is the regular constant because
            // each is declared before its BEING_ variants; reordering them would map owners to a
            // transitional state.
            for (GranularLifecycleState granularLifecycleState : GranularLifecycleState.values())
                if (granularLifecycleState.equivalentLifecycleState == state)
                    return granularLifecycleState;

            // Every Lifecycle.State value has a constant above, so this is reached only for a null
            // state.
            return GranularLifecycleState.DESTROYED;

        }
    }

    /**
     * No initializer; each constructor path assigns it.
     */
    protected GranularLifecycleState mCurrentGranularLifecycleState;
    /**
     * Only seen before the first transition; setLifecycleState overwrites it with the current
     * state.
     */
    protected GranularLifecycleState mPreviousGranularLifecycleState = GranularLifecycleState.INITIALISED;

    private boolean mLogStateChanges = DEBUG_LIFECYCLE_STATE;

    private LifecycleOwner mLifecycleOwner;

    /**
     * Implement the pass through to each onLifecycleOwnerXXXX event
     */

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onLifecycleOwnerCreated(LifecycleOwner lifecycleOwner)
    {
        // The owner argument is ignored; each annotated method only forwards to the matching
        // no-argument handler, which subclasses override.
        onLifecycleOwnerCreated();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onLifecycleOwnerStarted(LifecycleOwner lifecycleOwner)
    {
        onLifecycleOwnerStarted();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onLifecycleResumed(LifecycleOwner lifecycleOwner)
    {
        onLifecycleOwnerResumed();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onLifecycleOwnerPause(LifecycleOwner lifecycleOwner)
    {
        onLifecycleOwnerPaused();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onLifecycleOwnerStop(LifecycleOwner lifecycleOwner)
    {
        onLifecycleOwnerStopped();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onLifecycleOwnerDestroy(LifecycleOwner lifecycleOwner)
    {
        onLifecycleOwnerDestroyed();
    }

    /**
     * Base constructor
     *
     * @param logStateChanges are we logging state changes ?
     */
    private ALifecycleObserver(final boolean logStateChanges)
    {
        // Both protected constructors chain here, so the DEBUG_LIFECYCLE_STATE initializer on
        // mLogStateChanges is always replaced by the argument.
        mLogStateChanges = logStateChanges;
    }

    /**
     * Constructor which uses a LifecycleOwner
     *
     * @param lifecycleOwner the owner to observe, may be null
     * @param logStateChanges are we logging state changes ?
     */
    protected ALifecycleObserver(final LifecycleOwner lifecycleOwner, final boolean logStateChanges)
    {
        this(logStateChanges);

        // Without an owner nothing is registered and the state starts at INITIALISED; an owner can
        // be attached later with setLifecycleOwner.
        if (lifecycleOwner != null)
            setLifecycleOwner(lifecycleOwner);

        else
            mCurrentGranularLifecycleState = GranularLifecycleState.INITIALISED;
    }


    /**
     * Constructor
     *
     * @param lifecycleState the initial state
     * @param logStateChanges are we logging state changes ?
     */
    protected ALifecycleObserver(final GranularLifecycleState lifecycleState, final boolean logStateChanges)
    {
        this(logStateChanges);
        // No owner is registered, so the state moves only when a caller invokes the handlers.
        mCurrentGranularLifecycleState = lifecycleState;
    }

    /**
     * Assign a new LifecycleOwner to this observer, note that this observer gets its initial state
     * by converting from the lifecycleOwner's current Lifecycle.State
     *
     * @param lifecycleOwner the owner to observe, may be null
     *
     * @note that this assumes any lifecycleOwner passed is in a granular lifecycle active state if
     * they are.
     */
    public void setLifecycleOwner(final LifecycleOwner lifecycleOwner)
    {
        if (mLifecycleOwner != null && mLifecycleOwner != lifecycleOwner)
            mLifecycleOwner.getLifecycle().removeObserver(this);

        mLifecycleOwner = lifecycleOwner;

        if (lifecycleOwner != null)
        {
            final Lifecycle lifecycle = mLifecycleOwner.getLifecycle();
            // Assigned directly, not through setLifecycleState, so this initial sync neither
            // updates the previous state nor calls onLifecycleStateChanged.
            mCurrentGranularLifecycleState =
                    GranularLifecycleState.alwaysFrom(lifecycle.getCurrentState());

            // addObserver replays events up to the owner's current state, so the handlers run at
            // once: an owner already STARTED takes this observer STARTED -> CREATED -> STARTED
            // through onLifecycleStateChanged.
            lifecycle.addObserver(this);
        }

    }

    /**
     * Default handler for when lifecycle owner about to be created, this sets the correct state for
     * this initialising phase.
     *
     *
     * @return T the observer which we mark it as a generic to get the right type to return
     */
    @SuppressWarnings("unchecked")
    public T onLifecycleOwnerBeingCreated()
    {
        // The BEING_ handlers are not bound to any Lifecycle.Event; only explicit calls reach
        // these intermediate states.
        setLifecycleState(GranularLifecycleState.BEING_CREATED);
        return (T) this;
    }

    /**
     * Default handler for when lifecycle owner created
     *
     *
     * @return T the observer which we mark it as a generic to get the right type to return
     */
    @SuppressWarnings("unchecked")
    public T onLifecycleOwnerCreated()
    {
        setLifecycleState(GranularLifecycleState.CREATED);
        return (T) this;
    }

    /**
     *
     * Default handler for when lifecycle owner about to be restarted, this sets the correct state for this restart
     * phase
     *
     *
     * @return T the observer which we mark it as a generic to get the right type to return
     */
    @SuppressWarnings("unchecked")
    public T onLifecycleOwnerBeingRestarted()
    {
        setLifecycleState(GranularLifecycleState.BEING_RESTARTED);
        return (T) this;
    }

    /**
     * Default handler for when lifecycle owner about to be started, this sets the correct state for this starting
     * phase
     *
     *
     * @return T the observer which we mark it as a generic to get the right type to return
     */
    @SuppressWarnings("unchecked")
    public T onLifecycleOwnerBeingStarted()
    {
        setLifecycleState(GranularLifecycleState.BEING_STARTED);
        return (T) this;
    }

    /**
     * Default handler for when lifecycle owner started
     *
     *
     * @return T the observer which we mark it as a generic to get the right type to return
     */
    @SuppressWarnings("unchecked")
    public T onLifecycleOwnerStarted()
    {
        setLifecycleState(GranularLifecycleState.STARTED);
        return (T) this;
    }


    /**
     *
     * Default handler for when lifecycle owner about to be resumed, this sets the correct state for this
     * resuming phase
     *
     *
     * @return T the observer which we mark it as a generic to get the right type to return
     */
    @SuppressWarnings("unchecked")
    public T onLifecycleOwnerBeingResumed()
    {
        setLifecycleState(GranularLifecycleState.BEING_RESUMED);
        return (T) this;
    }


    /**
     * Default handler for when lifecycle owner resumed
     *
     *
     * @return T the observer which we mark it as a generic to get the right type to return
     */
    @SuppressWarnings("unchecked")
    public T onLifecycleOwnerResumed()
    {
        setLifecycleState(GranularLifecycleState.RESUMED);
        return (T) this;
    }

    /**
     * Default handler for when lifecycle owner paused
     *
     *
     * @return T the observer which we mark it as a generic to get the right type to return
     */
    @SuppressWarnings("unchecked")
    public T onLifecycleOwnerPaused()
    {
        // Pause steps back to STARTED and stop to CREATED, matching the Lifecycle.State an owner
        // holds after those events.
        setLifecycleState(GranularLifecycleState.STARTED);
        return (T) this;
    }



    /**
     * Default handler for when lifecycle owner stopped
     *
     *
     * @return T the observer which we mark it as a generic to get the right type to return
     */
    @SuppressWarnings("unchecked")
    public T onLifecycleOwnerStopped()
    {
        setLifecycleState(GranularLifecycleState.CREATED);
        return (T) this;
    }

    /**
     * Default handler for when lifecycle owner destroyed
     *
     *
     * @return T the observer which we mark it as a generic to get the right type to return
     */
    @SuppressWarnings("unchecked")
    public T onLifecycleOwnerDestroyed()
    {
        setLifecycleState(GranularLifecycleState.DESTROYED);
        return (T) this;
    }



    /**
     * Helper method to set the lifecycle state and also call onLifecycleStateChanged
     * who knows about both the previous state and the state we will end up in.
     *
     * @param nextLifecycleState the next state we are moving to
     */
    protected void setLifecycleState(final GranularLifecycleState nextLifecycleState)
    {
        // Logged before the fields change, so the message reads old -> new.
        if (mLogStateChanges)
            Logger.logD(LOG_TAG, "setLifecycleState: " +
                    mCurrentGranularLifecycleState + " -> " + nextLifecycleState);

        // No check for an unchanged state: repeating a handler still records it and calls
        // onLifecycleStateChanged with equal arguments.
        mPreviousGranularLifecycleState = mCurrentGranularLifecycleState;
        mCurrentGranularLifecycleState = nextLifecycleState;

        // Called after both fields are updated, so overrides already see the new state in
        // mCurrentGranularLifecycleState.
        onLifecycleStateChanged(mPreviousGranularLifecycleState, mCurrentGranularLifecycleState);
    }

    /**
     * This will return true if we are in a state that is becoming active or at least STARTED.
     *
     * @return true if in a becoming active state or at least STARTED
     */
    protected boolean isBecomingActiveOrAtLeastStarted()
    {
        // The flag admits transitional states below STARTED: BEING_CREATED (2) returns true, while
        // CREATED (3) returns false.
        return mCurrentGranularLifecycleState.isBecomingActive ||
                mCurrentGranularLifecycleState.isAtLeast(GranularLifecycleState.STARTED);
    }

    /**
     * @param lifecycleState the Lifecycle state we are >= too
     * @return true if the Lifecycle state we are state is at least the Lifecycle state wanted
     */
    protected boolean isAtLeast(final GranularLifecycleState lifecycleState)
    {
        // Delegates to the ordinal comparison; a null argument gives false.
        return mCurrentGranularLifecycleState.isAtLeast(lifecycleState);
    }

    /**
     * Our state has just changed
     *
     * @param prevLifecycleState the previous state we moved from
     * @param nextLifecycleState the next state we moved to
     */
    protected void onLifecycleStateChanged(final GranularLifecycleState prevLifecycleState,
                                           final GranularLifecycleState nextLifecycleState)
    {
        // Override points for child classes
    }

}
