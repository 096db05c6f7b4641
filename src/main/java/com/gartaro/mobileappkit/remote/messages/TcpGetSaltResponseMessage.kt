/*
 * Decodes a salt reply from a ByteDataBuffer into a message object and formats it as labelled text
 * for logging. parse reads the fields in a fixed order and hands them to the constructor.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.toShortDump
import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * This message is the response to the message [TcpGetSaltRequestMessage]
 *
 * @param stamp The stamp of the message
 * @param salt A 32 byte salt
 */
class TcpGetSaltResponseMessage(
  deviceIdentifier: DeviceIdentifier,
  var stamp: Long,
  var responseStatus: ResponseStatus,
  var salt: ByteArray
) : ARXMessage(MessageType.TCP_GET_SALT_RESPONSE, deviceIdentifier) {

  companion object {

    val NAME = "TcpGetSaltResponseMessage"
    val LOG_TAG = NAME

    fun parse(deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer): TcpGetSaltResponseMessage {
      byteDataBuffer.apply {
        // Fields are read in wire order: stamp, then status, then salt. Swapping any two reads
        // would shift every later field, and 8 + 4 + 32 = 44 bytes are consumed in all.
        val stamp = takeLELongOrThrow(8)
        val statusValue = takeLEIntOrThrow(LENGTH_STATUS)
        val salt = takeBytesOrThrow(32)
        // The raw status is mapped only after all three fields are taken.
        val status = ResponseStatus.fromValue(statusValue)

        return TcpGetSaltResponseMessage(
          deviceIdentifier = deviceIdentifier,
          stamp = stamp,
          responseStatus = status,
          salt = salt
        )
      }
    }

    private const val LENGTH_STATUS = 4
  }

  override val opCode = OpCode.TCP_GET_SALT

  /**
   * The salt is shown through toShortDump rather than printed in full.
   */
  override fun toFriendlyString() = buildFriendlyString(
    "  Stamp             : $stamp\n" +
    "  Status            : ${responseStatus.name}\n" +
    "  Salt              : ${salt.toShortDump()}\n")
}
