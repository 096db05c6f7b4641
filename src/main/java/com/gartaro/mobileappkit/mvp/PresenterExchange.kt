/*
 * Keeps one value per enum key and pushes changes to presenters that subscribed to that key. set
 * finds or creates the key's Publication, stores the value and passes old and new values to each
 * of its subscriptions, which decide whether their listener fires. subscribe also records the
 * Publication in a per-presenter set, so unsubscribeAll can detach that presenter from every key
 * in one call.
 */
package com.gartaro.mobileappkit.mvp

import com.gartaro.mobileappkit.utils.Logger

/*
 *
 * Container for storing and exchanging data between presenters.
 *
 */
class PresenterExchange<K> where K: Enum<*>, K: PresenterExchange.IPublicationKey {
    /*
     * Interface for enum keys used with PresenterExchange
     */
    interface IPublicationKey {
        /*
         * Can set a null value for this type of publication
         */
        val canBeNull: Boolean
    }

    /*
     * Marker interface for event keys used with PresenterExchange
     */
    interface IEventKey

    private inner class Publication(val key: K) {
        internal var value: Any? = null
        private val presenterSubscriptionMap = HashMap<APresenter<*>, Subscription>()

        /**
         * For a key whose canBeNull is false, null is logged and refused with false, leaving the
         * stored value and subscribers untouched.
         */
        fun<V> set(value: V): Boolean {
            if (!this.key.canBeNull && (null == value)) {
                Logger.logE(LOG_TAG, "Cannot set NULL value for ${this.key.name}")
                return false
            }

            val previousValue = this.value
            this.value = value

            for (subscription in presenterSubscriptionMap.values) {
                subscription.publish(this.key, previousValue, this.value, false)
            }

            return true
        }

        inner class Subscription(
            private val presenter: APresenter<*>,
            private val onlyPublishChanges: Boolean,
            private val onChangedListener: (K, Any?) -> Unit
        ) {
            fun<V> publish(key: K, previousValue: V?, value: V?, forcePublish: Boolean = false) {
                // Fires when forced, when the values differ by equals, or for subscribers wanting
                // every set; e.g. setting true twice with onlyPublishChanges notifies only once.
                if (forcePublish || (value != previousValue) || !this.onlyPublishChanges) {
                    this.onChangedListener(key, value)
                }
            }
        }

        fun<V> subscribe(
            presenter: APresenter<*>,
            publishNow: Boolean = true,
            onlyPublishChanges: Boolean = true,
            onObjectChangedListener: (K, V) -> Unit
        ) : V? {
            @Suppress("UNCHECKED_CAST")
            val subscription = Subscription(presenter, onlyPublishChanges, onObjectChangedListener as (K, Any?) -> Unit)
            // A presenter holds at most one subscription per key, so subscribing again replaces
            // its earlier listener.
            presenterSubscriptionMap[presenter] = subscription
            // Immediate delivery is forced because previousValue is passed as null; for
            // non-nullable keys it waits until a value exists.
            if (publishNow && (this.key.canBeNull || (this.value != null))) {
                subscription.publish(this.key, null, this.value, true)
            }
            @Suppress("UNCHECKED_CAST")
            return this.value as? V
        }

        fun unsubscribe(presenter: APresenter<*>) : Subscription? {
            return presenterSubscriptionMap.remove(presenter)
        }
    }

    private val keyPublicationMap = HashMap<K, Publication>()

    /**
     * Created on first use so presenters can subscribe before any value is set.
     */
    private fun alwaysGetPublication(key: K) : Publication {
        var publication = keyPublicationMap[key]
        if (publication == null) {
            publication = Publication(key)
            keyPublicationMap[key] = publication
        }

        return publication
    }

    fun set(key: K, value: Any?) : Boolean {
        return alwaysGetPublication(key).set(value)
    }

    fun trigger(key: K) : Boolean {
        // Stores true, so with onlyPublishChanges repeated triggers notify only once unless
        // another value is set in between.
        return set(key, true)
    }

    /**
     * Falls back to valueIfNull when the key was never set or holds null.
     */
    fun<V> get(key: K, valueIfNull: V? = null) : V? {
        val publication = keyPublicationMap[key]
        @Suppress("UNCHECKED_CAST")
        return publication?.value as? V ?: valueIfNull
    }

    fun<V> subscribe(
        presenter: APresenter<*>,
        key: K,
        publishNow: Boolean = true,
        onlyPublishChanges: Boolean = true,
        onChangedListener: (K, V) -> Unit
    ) : V? {
        val publication = alwaysGetPublication(key)

        // map presenters to publications for unsubscribeAll()
        var pubs = presenterPublicationMap[presenter]
        if (pubs == null) {
            pubs = HashSet()
            presenterPublicationMap[presenter] = pubs
        }
        pubs.add(publication)

        return publication.subscribe(presenter, publishNow, onlyPublishChanges, onChangedListener)
    }

    private val presenterPublicationMap = HashMap<APresenter<*>, HashSet<Publication>>()

    /**
     * A presenter with no recorded subscriptions is ignored.
     */
    fun unsubscribeAll(presenter: APresenter<*>) {
        val pubs = presenterPublicationMap.remove(presenter)
        if (pubs != null) {
            for (pub in pubs) {
                pub.unsubscribe(presenter)
            }
        }
    }

    companion object {
        const val LOG_TAG = "PresenterExchange"
    }
}
