/*
 * Turns raw touch events on a view into on/off button behaviour with click detection, using a
 * small state machine. onTouchEvent reduces each MotionEvent to one of four actions plus an
 * inside-the-view flag, then picks a transition from the current Mode and State. Every transition
 * goes through setState, which stores the state and may call the state and click listeners. The
 * single state field is shared by touch handling, isOn and setOn, so setOn can silently override
 * whatever point a touch sequence has reached. Mode is a public var and can change between events,
 * while the stored state carries over unchanged.
 */
package com.gartaro.mobileappkit.widget

import android.view.MotionEvent
import android.view.View
import com.gartaro.mobileappkit.extensions.isInside
import com.gartaro.mobileappkit.utils.Logger

/**
 * parentView is used only as the target of the inside test. Both listeners are optional and are
 * skipped when null.
 */
class ButtonTouchController(
    var parentView: View,
    var mode: Mode = Mode.MOMENTARY,
    var onStateChangedListener: ((isOn: Boolean) -> Unit)? = null,
    var onClickListener: (() -> Unit)? = null,
) {
    /**
     * Contains the full touch state of the button
     */
    enum class State(val isOn: Boolean) {
        OFF(isOn = false),
        /**
         * The _DOWN states mark a press in progress while keeping the reported on/off value, so
         * OFF_DOWN still reports off until the release decides the outcome.
         */
        OFF_DOWN(isOn = false),
        ON(isOn = true),
        ON_DOWN(isOn = true),
    }

    enum class Mode {
        /**
         * On only while pressed: it goes on at DOWN, goes off with a click at UP, or goes off
         * without a click when the finger slides out of the view.
         */
        MOMENTARY,
        /**
         * A press from off reports on at once. Release inside turns it off with a click, while
         * release outside leaves it latched on; a later press and release inside then turns it off
         * with a click.
         */
        LATCH,
        /**
         * Nothing is published on press. Release inside flips the state with a click, while
         * release outside or any other action restores the state held before the press.
         */
        TOGGLE,
        /**
         * Behaves like TOGGLE while off, but once on it ignores every touch, so only setOn(false)
         * can turn it off again.
         */
        RADIO,
    }

    /**
     * Maps the rather similar "touch-related" states of [MotionEvent] to a unified list (in place
     * of the rather diverse different values which could be considered the particularly relevant
     * states).
     */
    enum class MotionEventAction {
        DOWN,
        MOVE,
        UP,
        /**
         * Any action value besides the three plain ones, for example ACTION_CANCEL, lands here;
         * several modes treat it as an abort of the press.
         */
        OTHER,
    }

    /**
     * The current state of the touch
     */
    private var state: State = State.OFF

    /**
     * @return Whether this button is currently "on".  This will be true when the touch is down
     * within the button, or when it has most recently been "latched" on, depending on the mode.
     */
    fun isOn(): Boolean {
        return state.isOn
    }

    /**
     * Sets the button on or off as if externally asserted, without publishing the change.
     */
    fun setOn(isOn: Boolean) {
        // Only ON or OFF is set, so a press in progress is dropped, and because publishChange is
        // false neither listener fires.
        setState(if (isOn) State.ON else State.OFF, isClicked = false, publishChange = false)
    }

    // Processes a touch event according to the current mode and state; always consumes it.
    fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event changes nothing but is still reported as consumed.
        if (event != null) {
            val action = when (event.action) {
                MotionEvent.ACTION_DOWN -> MotionEventAction.DOWN
                MotionEvent.ACTION_MOVE -> MotionEventAction.MOVE
                MotionEvent.ACTION_UP -> MotionEventAction.UP
                else -> MotionEventAction.OTHER
            }
            // Computed once per event. MOMENTARY uses it only for MOVE, and the other modes only
            // for UP in a _DOWN state.
            val eventInsideView = event.isInside(parentView)

            if (DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "onTouchEvent: action = ${action.toString()}, eventInsideView = ${eventInsideView.toString()}, currentState = ${state.toString()}")
            }

            when (mode) {
                Mode.MOMENTARY -> {
                    when (state) {
                        State.OFF -> {
                            when (action) {
                                MotionEventAction.DOWN -> {
                                    // Set ON
                                    setState(State.ON, isClicked = false, publishChange = true)
                                }
                                // Sliding back into the view while still pressed turns the button
                                // on again. An UP while OFF does nothing, so a press that slid out
                                // ends without a click.
                                MotionEventAction.MOVE -> if (eventInsideView) {
                                    // Set ON
                                    setState(State.ON, isClicked = false, publishChange = true)
                                }
                                // Do nothing
                                MotionEventAction.OTHER -> {}
                                // Do nothing
                                MotionEventAction.UP -> {}
                            }
                        }
                        // MOMENTARY never sets a _DOWN state itself; this state arises only if the
                        // mode was switched mid-press, and the next event of any kind drops the
                        // press silently. ON_DOWN below is handled the same way.
                        State.OFF_DOWN -> {
                            // All cases:
                            // Fall to OFF
                            // Set OFF
                            setState(State.OFF, isClicked = false, publishChange = false)
                        }
                        State.ON -> {
                            when (action) {
                                // The click is given without checking the inside flag, because a
                                // MOVE outside the view has already turned the button OFF before
                                // any release.
                                MotionEventAction.UP -> {
                                    // Set OFF, is click
                                    setState(State.OFF, isClicked = true, publishChange = true)
                                }
                                MotionEventAction.MOVE -> if (!eventInsideView) {
                                    // Set OFF
                                    setState(State.OFF, isClicked = false, publishChange = true)
                                }
                                // Fall to OFF
                                MotionEventAction.DOWN,
                                MotionEventAction.OTHER -> {
                                    // Set OFF
                                    setState(State.OFF, isClicked = false, publishChange = true)
                                }
                            }
                        }
                        State.ON_DOWN -> {
                            // All cases:
                            // Fall to ON
                            // Set ON
                            setState(State.ON, isClicked = false, publishChange = false)
                        }
                    }
                }
                Mode.LATCH -> {
                    when (state) {
                        State.OFF -> {
                            when (action) {
                                // The state listener receives true at press time, before any
                                // release.
                                MotionEventAction.DOWN -> {
                                    // Set ON_DOWN, publish state change
                                    setState(State.ON_DOWN, isClicked = false, publishChange = true)
                                }
                                // Do nothing
                                MotionEventAction.UP,
                                MotionEventAction.MOVE,
                                MotionEventAction.OTHER-> {}
                            }
                        }
                        State.OFF_DOWN -> {
                            // All cases:
                            // Fall to OFF
                            // Set OFF
                            setState(State.OFF, isClicked = false, publishChange = false)
                        }
                        State.ON -> {
                            when (action) {
                                MotionEventAction.DOWN -> {
                                    // Set ON_DOWN
                                    setState(State.ON_DOWN, isClicked = false, publishChange = false)
                                }
                                // Do nothing
                                MotionEventAction.UP,
                                MotionEventAction.MOVE,
                                MotionEventAction.OTHER-> {}
                            }
                        }
                        State.ON_DOWN -> {
                            when (action) {
                                MotionEventAction.UP -> {
                                    // Example: a press inside from OFF reports true; dragging out
                                    // and releasing gives ON with nothing published. The next
                                    // press moves silently to ON_DOWN, and releasing inside gives
                                    // OFF, reports false and fires the click.
                                    if (eventInsideView) {
                                        // Set OFF, is click
                                        setState(State.OFF, isClicked = true, publishChange = true)
                                    } else {
                                        // Set ON
                                        setState(State.ON, isClicked = false, publishChange = false)
                                    }
                                }
                                // Cancel-like actions end in OFF and report it, whether the press
                                // started from OFF or ON.
                                MotionEventAction.OTHER -> {
                                    // Set OFF
                                    setState(State.OFF, isClicked = false, publishChange = true)
                                }
                                // Do nothing
                                MotionEventAction.DOWN,
                                MotionEventAction.MOVE -> {}
                            }
                        }
                    }
                }
                Mode.TOGGLE -> {
                    when (state) {
                        State.OFF -> {
                            when (action) {
                                MotionEventAction.DOWN -> {
                                    // Set OFF_DOWN
                                    setState(State.OFF_DOWN, isClicked = false, publishChange = false)
                                }
                                // Do nothing
                                MotionEventAction.UP,
                                MotionEventAction.MOVE,
                                MotionEventAction.OTHER-> {}
                            }
                        }
                        State.OFF_DOWN -> {
                            when (action) {
                                MotionEventAction.UP -> {
                                    // Only here is the change published, together with a click.
                                    // Releasing outside returns silently to OFF, so an abandoned
                                    // press is never reported.
                                    if (eventInsideView) {
                                        // Set ON, isClicked
                                        setState(State.ON, isClicked = true, publishChange = true)
                                    } else {
                                        // Set OFF
                                        setState(State.OFF, isClicked = false, publishChange = false)
                                    }
                                }
                                // Cancel-like actions restore the pre-press state without
                                // publishing, unlike LATCH, which reports OFF.
                                MotionEventAction.OTHER -> {
                                    // Set OFF
                                    setState(State.OFF, isClicked = false, publishChange = false)
                                }
                                // Do nothing
                                MotionEventAction.DOWN,
                                MotionEventAction.MOVE-> {}
                            }
                        }
                        State.ON -> {
                            when (action) {
                                MotionEventAction.DOWN -> {
                                    // Set ON_DOWN
                                    setState(State.ON_DOWN, isClicked = false, publishChange = false)
                                }
                                // Do nothing
                                MotionEventAction.UP,
                                MotionEventAction.MOVE,
                                MotionEventAction.OTHER-> {}
                            }
                        }
                        State.ON_DOWN -> {
                            when (action) {
                                MotionEventAction.UP -> {
                                    if (eventInsideView) {
                                        // Set OFF, is click
                                        setState(State.OFF, isClicked = true, publishChange = true)
                                    } else {
                                        // Set ON
                                        setState(State.ON, isClicked = false, publishChange = false)
                                    }
                                }
                                MotionEventAction.OTHER -> {
                                    // Set ON
                                    setState(State.ON, isClicked = false, publishChange = false)
                                }
                                // Do nothing
                                MotionEventAction.DOWN,
                                MotionEventAction.MOVE -> {}
                            }
                        }
                    }
                }
                Mode.RADIO -> {
                    when (state) {
                        State.OFF -> {
                            when (action) {
                                MotionEventAction.DOWN -> {
                                    // Set OFF_DOWN
                                    setState(State.OFF_DOWN, isClicked = false, publishChange = false)
                                }
                                // Do nothing
                                MotionEventAction.UP,
                                MotionEventAction.MOVE,
                                MotionEventAction.OTHER-> {}
                            }
                        }
                        // The UP and OTHER handling here matches TOGGLE; the difference lies in ON
                        // and ON_DOWN below, which ignore every action.
                        State.OFF_DOWN -> {
                            when (action) {
                                MotionEventAction.UP -> {
                                    if (eventInsideView) {
                                        // Set ON, is click
                                        setState(State.ON, isClicked = true, publishChange = true)
                                    } else {
                                        // Set OFF
                                        setState(State.OFF, isClicked = false, publishChange = false)
                                    }
                                }
                                MotionEventAction.OTHER -> {
                                    // Set OFF
                                    setState(State.OFF, isClicked = false, publishChange = false)
                                }
                                // Do nothing
                                MotionEventAction.DOWN,
                                MotionEventAction.MOVE-> {}
                            }
                        }
                        // Do nothing
                        State.ON, State.ON_DOWN -> {}
                    }
                }
            }

        }
        return true
    }

    /**
     * This is the only writer of state. Each published transition from onTouchEvent changes isOn,
     * so touch handling never calls the state listener with an unchanged value.
     */
    private fun setState(state: State, isClicked: Boolean, publishChange: Boolean) {
        if (DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "setState( state = $state, isClicked = $isClicked, publishChange = $publishChange )")
        }
        // The state is stored before the listeners run, so isOn() called from inside a listener
        // already sees the new value.
        this.state = state

        if (publishChange) {
            onStateChangedListener?.invoke(state.isOn)
            // Clicks are reported only together with a published change and after the state
            // listener; isClicked has no effect when publishChange is false.
            if (isClicked) {
                onClickListener?.invoke()
            }
        }
    }

    companion object {
        const val LOG_TAG = "ButtonTouchController"
        /**
         * A plain val, not const. When true, every event and every transition is written to the
         * debug log.
         */
        val DEBUGGING_ENABLED = false
    }
}
