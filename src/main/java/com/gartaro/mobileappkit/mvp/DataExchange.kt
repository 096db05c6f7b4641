/*
 * Keeps one lazily created Publication per enum key, holding that key's latest value and a map
 * from presenter to Subscription. set stores a value and pushes it through every Subscription,
 * which decides by equality and its own flag whether to call its listener. subscribe registers a
 * listener, can deliver the stored value at once, and records the publication under the presenter
 * so unsubscribeAll can drop all of that presenter's subscriptions in one call. Null is accepted
 * only for keys whose canBeSetNull is true.
 */
package com.gartaro.mobileappkit.mvp

import android.os.Bundle
import com.gartaro.mobileappkit.utils.Logger

/**
 * A hub for publishing keyed values to subscribed [APresenter]s.
 **/
class DataExchange<K> where K : Enum<*>, K : DataExchange.IPublicationKey {
    companion object {
        const val LOG_TAG = "DataExchange"
    }

    /**
     * Decides whether set accepts null and whether subscribe delivers a null stored value
     * immediately.
     */
    interface IPublicationKey {
        val canBeSetNull: Boolean
    }

    interface IEventKey

    private val keyPublicationMap = HashMap<K, Publication>()
    /**
     * Reverse index of keyPublicationMap, letting unsubscribeAll reach a presenter's publications
     * without scanning every key.
     */
    private val presenterPublicationMap = HashMap<APresenter<*>, HashSet<Publication>>()

    /**
     * Unlike get, this creates an empty Publication with a null value on first use of a key.
     */
    private fun alwaysGetPublication(key: K): Publication =
        keyPublicationMap[key] ?: run {
            val publication = Publication(key)
            keyPublicationMap[key] = publication
            publication
        }

    /**
     * Returns false if the key rejects null. A maxRecipients of 0 or less reaches all subscribers;
     * 2 reaches the first two in HashMap iteration order, not subscription order.
     */
    fun set(
        key: K,
        value: Any?,
        bundle: Bundle? = null,
        maxRecipients: Int = 0
    ): Boolean =
        alwaysGetPublication(key).set(value, bundle, maxRecipients)

    /**
     * previousValue defaults to the current value, so only subscriptions created with
     * publishEvenUnchanged true get this call.
     */
    fun republish(
        key: K,
        bundle: Bundle? = null,
        maxRecipients: Int = 0
    ) =
        alwaysGetPublication(key).publish(bundle = bundle, maxRecipients = maxRecipients)

    /**
     * After the first trigger the value is already true, so repeat triggers reach only subscribers
     * with publishEvenUnchanged true, as subscribeEvent's are.
     */
    fun trigger(key: K, maxRecipients: Int = 0): Boolean = set(key, true, maxRecipients = maxRecipients)

    /**
     * Falls back to valueIfNull when the key has no publication or a null value; the cast is
     * unchecked, so a wrong V fails at the caller's use of the result.
     */
    fun <V> get(key: K, valueIfNull: V? = null): V? =
        keyPublicationMap[key]?.value?.let { it as V } ?: valueIfNull

    fun <V> alwaysGet(key: K, valueIfNull: V? = null): V? =
        alwaysGetPublication(key).value?.let { it as V } ?: valueIfNull

    fun <V> subscribe(
        presenter: APresenter<*>,
        key: K,
        publishNow: Boolean = true,
        publishNowBundle: Bundle? = null,
        publishEvenUnchanged: Boolean = true,
        onChangedListener: (
            key: K,
            value: V?,
            suppliedBundle: Bundle?
        ) -> Unit
    ): V? {
        val publication = alwaysGetPublication(key)
        // Must match the publication's own map, or unsubscribeAll would miss this subscription.
        presenterPublicationMap.getOrPut(presenter) {
            HashSet()
        }.add(publication)

        return publication.subscribe(
            presenter,
            publishNow,
            publishNowBundle,
            publishEvenUnchanged,
            onChangedListener
        )
    }

    fun subscribeEvent(
        presenter: APresenter<*>,
        key: K,
        onEventListener: (key: K) -> Unit
    ) {
        val publication = alwaysGetPublication(key)
        presenterPublicationMap.getOrPut(presenter) {
            HashSet()
        }.add(publication)

        // publishNow is false, so the listener fires only on later set, trigger or republish
        // calls, never for the value already stored.
        publication.subscribe<Boolean>(
            presenter,
            publishNow = false,
            publishNowBundle = null,
            publishEvenUnchanged = true
        ) { changedKey, _, _ ->
            onEventListener(changedKey)
        }
    }

    fun unsubscribe(
        presenter: APresenter<*>,
        key: K
    ) {
        // Keys never used have no publication, making this a no-op.
        keyPublicationMap[key]?.let { publication ->
            publication.unsubscribe(presenter)
            presenterPublicationMap[presenter]?.remove(publication)
        }
    }

    fun unsubscribeAll(
        presenter: APresenter<*>
    ) {
        // Removing the set first means a presenter with no subscriptions does nothing.
        presenterPublicationMap.remove(presenter)?.forEach { publication ->
            publication.unsubscribe(presenter)
        }
    }

    fun setOnSubscriberChangedListener(
        key: K,
        onSubscriberChangedListener: (
            key: K,
            subscribers: Int
        ) -> Unit
    ) {
        alwaysGetPublication(key).onSubscriberChangedListener = onSubscriberChangedListener
    }

    fun clearOnSubscriberChangedListener(
        key: K
    ) {
        alwaysGetPublication(key).onSubscriberChangedListener = null
    }

    private inner class Publication(val key: K) {
        var onSubscriberChangedListener: ((key: K, subscribers: Int) -> Unit)? = null
            set(value) {
                field = value
                onSubscriberChanged()
            }

        var value: Any? = null

        private val presenterSubscriptionMap = HashMap<APresenter<*>, Subscription>()

        fun publish(
            previousValue: Any? = value,
            bundle: Bundle? = null,
            maxRecipients: Int = 0
        ) {
            // Iterating a copy lets listeners subscribe or unsubscribe during delivery without
            // breaking the loop.
            presenterSubscriptionMap.values.toList().forEachIndexed { index, subscription ->
                if (maxRecipients < 1 || index < maxRecipients) {
                    subscription.publish(
                        key,
                        previousValue,
                        value,
                        bundle
                    )
                }
            }
        }

        fun set(
            value: Any?,
            bundle: Bundle? = null,
            maxRecipients: Int = 0
        ): Boolean =
            if (!key.canBeSetNull &&
                (value == null)) {
                Logger.logE(
                    LOG_TAG,
                    "Cannot set NULL value for ${key.name}"
                )
                false
            } else {
                // Kept before the overwrite so each Subscription can compare old against new.
                val previousValue = this.value
                this.value = value
                publish(previousValue, bundle, maxRecipients)
                true
            }

        private fun onSubscriberChanged() {
            onSubscriberChangedListener?.invoke(
                key,
                presenterSubscriptionMap.size
            )
        }

        /**
         * Returns initial value
         */
        fun <V> subscribe(
            presenter: APresenter<*>,
            publishNow: Boolean = true,
            publishNowBundle: Bundle? = null,
            publishEvenUnchanged: Boolean = true,
            onObjectChangedListener: (
                key: K,
                value: V,
                suppliedBundle: Bundle?
            ) -> Unit
        ): V {
            @Suppress("UNCHECKED_CAST")
            val subscription = Subscription(
                presenter,
                publishEvenUnchanged,
                onObjectChangedListener as (K, Any?, Bundle?) -> Unit
            )
            // A second subscribe by the same presenter replaces its listener, so each presenter
            // has at most one per key.
            presenterSubscriptionMap[presenter] = subscription

            // Delivered with forcePublish, so it reaches the listener even when unchanged; a null
            // value is skipped unless the key allows null.
            if (publishNow &&
                (this.value != null ||
                        key.canBeSetNull)
            ) {
                subscription.publish(
                    key,
                    null,
                    this.value,
                    publishNowBundle,
                    forcePublish = true
                )
            }

            onSubscriberChanged()

            // Returned whether or not publishNow delivered it, and may be null.
            @Suppress("UNCHECKED_CAST")
            return this.value as V
        }

        fun unsubscribe(
            presenter: APresenter<*>
        ) {
            presenterSubscriptionMap.remove(presenter)

            onSubscriberChanged()
        }

        private inner class Subscription(
            private val presenter: APresenter<*>,
            private val publishEvenUnchanged: Boolean,
            private val onChangedListener: (
                key: K,
                value: Any?,
                suppliedBundle: Bundle?
            ) -> Unit
        ) {
            fun publish(
                key: K,
                previousValue: Any?,
                value: Any?,
                bundle: Bundle?,
                forcePublish: Boolean = false
            ) {
                // Compared with equals: previous 5 and new 5 with publishEvenUnchanged false skips
                // the listener; new 6 calls it.
                if (forcePublish ||
                    value != previousValue ||
                    publishEvenUnchanged) {
                    onChangedListener.invoke(
                        key,
                        value,
                        bundle
                    )
                }
            }
        }
    }
}
