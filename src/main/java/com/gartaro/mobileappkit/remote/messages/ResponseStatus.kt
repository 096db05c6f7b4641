/*
 * Maps numeric response codes from a remote device to enum constants, each paired with a string
 * resource holding its user-facing message.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.R

enum class ResponseStatus(val code: Int, val messageResourceId: Int) {
  UNKNOWN_ERROR(-1, R.string.mobileappkit_remote_response_status_unknown_error),
  NO_ERROR(0, R.string.mobileappkit_remote_response_status_no_error),

  SYSTEM_PERMISSION_DENIED(10, R.string.mobileappkit_remote_response_status_system_permission_denied),
  SYSTEM_OUT_OF_MEMORY(11, R.string.mobileappkit_remote_response_status_system_out_of_memory),

  INCORRECT_USAGE(24, R.string.mobileappkit_remote_response_status_rtfm),

  COMMUNICATION_ERROR(34, R.string.mobileappkit_remote_response_status_communication_error),
  OPERATION_NOT_PERMITTED(31, R.string.mobileappkit_remote_response_status_operation_not_permitted),

  INVALID_LOGIN_PASSWORD(100, R.string.mobileappkit_remote_response_status_invalid_login_password),
  DEVICE_INTERNAL_ERROR(105, R.string.mobileappkit_remote_response_status_device_internal_error);

  companion object {

    internal const val LOG_TAG = "ResponseStatus"

    /**
     * Scans all constants for the first matching code. Any code not listed, such as 42, falls back
     * to UNKNOWN_ERROR rather than null, so callers always get a message resource.
     */
    fun fromValue(searchCode: Int): ResponseStatus {
      for (status in ResponseStatus.values()) {
        if (status.code == searchCode) {
          return status
        }
      }
      return UNKNOWN_ERROR
    }

  }

}
