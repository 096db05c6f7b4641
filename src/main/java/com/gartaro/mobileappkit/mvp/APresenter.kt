package com.gartaro.mobileappkit.mvp

import android.os.Bundle
import com.gartaro.mobileappkit.task.ALifecycleObserver
import com.gartaro.mobileappkit.utils.Logger

/**
 *  Generic Presenter
 *
 */
abstract class APresenter<VC : AViewContract<*>>(protected val viewContract: VC) {

  /**
   * When null, lifecycle events from APresenterContract are not forwarded, but viewIsActive is
   * still updated.
   */
  var lifecycleObserver: ALifecycleObserver<*>? = null

  /**
   * Set by APresenterContract: true on create, size change, restart, start and resume; false on
   * pause, stop and destroy.
   */
  var viewIsActive = false

  /**
   * subscribe to DataExchange data changes and associate it to this presenter
   *
   * @param key key identifying the data to listen to
   * @param publishNow flag indicating if the data changed listener should be immediately called with the
   *                                  value of the last publication.
   * @param publishNowBundle optional bundle passed to the data changed listener when publishNow is true.
   *                    this is useful if multiple types of data change share the same publication key
   * @param publishEvenUnchanged flag indicating whether or not the data changed listener should be called in case of
   *                          equal values published several times
   * @param onObjectChangedListener listener called when some data matching the publication key changes
   * @return optional current value of the data matching the subscribed publication key
   *
   */
  fun <K, V> DataExchange<K>.subscribe (
          key: K,
          publishNow: Boolean,
          publishNowBundle: Bundle? = null,
          publishEvenUnchanged: Boolean = true,
          onObjectChangedListener: (key: K?, value: Any?, extraBundle: Bundle?) -> Unit ):
      V? where K: Enum<K>, K: DataExchange.IPublicationKey {
    // The cast to V is erased at runtime, so a wrong V does not fail here but later, where the
    // caller uses the value.
    @Suppress("UNCHECKED_CAST")
    return subscribe(this@APresenter, key, publishNow, publishNowBundle, publishEvenUnchanged, onObjectChangedListener) as V?
  }

  /**
   * Subscribe to a non-Bundle DataExchange event published multiple times
   *
   * @param key key identifying the data to listen to
   * @param onEventListener listener called when this event occurs
   */
  fun <K> DataExchange<K>.subscribeEvent(
          key: K,
          onEventListener: (key: K?) -> Unit ) where K: Enum<K>, K: DataExchange.IPublicationKey {
    // The presenter itself is registered as subscriber; unsubscribe passes the same object with
    // the same key.
    return subscribeEvent(this@APresenter, key){onEventListener(it)}
  }

  /**
   * Removes the subscription of this presenter to the given key.
   *
   * @param key key identifying the data to listen.
   */
  fun <K> DataExchange<K>.unsubscribe(key: K)
      where K: Enum<K>, K: DataExchange.IPublicationKey {
    return unsubscribe(this@APresenter, key)
  }

  /**
   * Function executed in a "tryCatch" failsafe block and displays an alert on failure
   *
   * @param onErrorLogMessage optional message associated with eventual log of the caught error
   * @param onError optional failure callback
   * @param onAlertDismissed optional callback triggered when the eventual displayed alert is dismissed
   * @param tryBlock function executed in the failsafe block
   * @return the result of the tryBlock in case of success, null if failure
   */
  fun <T : Any> tryCatchAlert(
          onErrorLogMessage: String = "Caught error",
          onError: ((throwable : Throwable) -> Unit?)? = null,
          onAlertDismissed: (() -> Unit)? = null,
          tryBlock: () -> T?): T? {

    // Catches every Throwable, Errors included. Null is returned both on failure and when tryBlock
    // itself returns null, so callers cannot tell them apart.
    return try {
      tryBlock()
    } catch (throwable: Throwable) {
      Logger.logE(LOG_TAG, onErrorLogMessage, throwable)
      // Runs before the alert: if onError throws, no alert is shown and that exception escapes.
      onError?.invoke(throwable)
      viewContract.displayAlert(throwable.toString(), onAlertDismissed)
      null
    }
  }

  companion object {
    const val LOG_TAG = "APresenter"
  }
}
