package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * This message is the response to the message [ZoneStatusRequestMessage]
 *
 * @param stamp The stamp of the message
 * @param zoneID Zone id
 * @param runningScene The running scene
 * @param sceneState The state of the scene
 * @param dimmer The dimmer value
 * @param speed The speed value
 * @param colorRGB The color, read from 4 bytes
 * @param colorSaturation The color saturation
 * @param extraColor1 First extra color value
 * @param extraColor2 Second extra color value
 * @param extraColor3 Third extra color value
 */
class ZoneStatusResponseMessage (
  deviceIdentifier: DeviceIdentifier,
  val stamp: Long,
  val zoneID: Int,
  val runningScene: Int,
  val sceneState: Int,
  val dimmer: Int,
  val speed: Int,
  val colorRGB: Int,
  val colorSaturation: Int,
  val extraColor1: Int,
  val extraColor2: Int,
  val extraColor3: Int
) : ARXMessage(MessageType.ZONE_STATUS_RESPONSE, deviceIdentifier) {

  companion object {

    const val LOG_TAG = "ZoneStatusResponseMessage"

    /**
     * These are byte counts on the wire. Their sum plus the 8-byte stamp gives the 30-byte message
     * body.
     */
    private const val LENGTH_ZONE_ID = 2
    private const val LENGTH_RUNNING_SCENE = 2
    private const val LENGTH_SCENE_STATE = 2
    private const val LENGTH_DIMMER = 2
    private const val LENGTH_SPEED = 2
    private const val LENGTH_COLOR_RGB = 4
    private const val LENGTH_COLOR_SATURATION = 2
    private const val LENGTH_EXTRA_COLOR_1 = 2
    private const val LENGTH_EXTRA_COLOR_2 = 2
    private const val LENGTH_EXTRA_COLOR_3 = 2

    /**
     * Reads must follow wire order exactly. Each take advances the buffer, so a swapped or resized
     * read shifts every later field.
     */
    fun parse(deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer): ZoneStatusResponseMessage {
      byteDataBuffer.apply {
        val stamp = takeLELongOrThrow(8)
        val zoneID = takeLEIntOrThrow(LENGTH_ZONE_ID)
        val runningScene = takeLEIntOrThrow(LENGTH_RUNNING_SCENE)
        val sceneState = takeLEIntOrThrow(LENGTH_SCENE_STATE)
        val dimmer = takeLEIntOrThrow(LENGTH_DIMMER)
        val speed = takeLEIntOrThrow(LENGTH_SPEED)
        // colorRGB is the only 4-byte field. Reading it with 2 bytes would misalign the saturation
        // and all three extra colors.
        val colorRGB = takeLEIntOrThrow(LENGTH_COLOR_RGB)
        val colorSaturation = takeLEIntOrThrow(LENGTH_COLOR_SATURATION)
        val extraColor1 = takeLEIntOrThrow(LENGTH_EXTRA_COLOR_1)
        val extraColor2 = takeLEIntOrThrow(LENGTH_EXTRA_COLOR_2)
        val extraColor3 = takeLEIntOrThrow(LENGTH_EXTRA_COLOR_3)

        return ZoneStatusResponseMessage(
          deviceIdentifier = deviceIdentifier,
          stamp = stamp,
          zoneID = zoneID,
          runningScene = runningScene,
          sceneState = sceneState,
          dimmer = dimmer,
          speed = speed,
          colorRGB = colorRGB,
          colorSaturation = colorSaturation,
          extraColor1 = extraColor1,
          extraColor2 = extraColor2,
          extraColor3 = extraColor3
        )
      }
    }
  }

  /**
   * This is the same opcode as the request message. Request and response are told apart by the
   * message type, not the opcode.
   */
  override val opCode = OpCode.ZONE_STATUS

  override fun toFriendlyString() = buildFriendlyString(
    "  Stamp             : $stamp\n" +
    "  Zone id           : $zoneID\n" +
    "  Running scene     : $runningScene\n" +
    "  Scene state       : $sceneState\n" +
    "  Dimmer            : $dimmer\n" +
    "  Speed             : $speed\n" +
    "  Color rgb         : $colorRGB\n" +
    "  Color saturation  : $colorSaturation\n" +
    "  Extra color 1     : $extraColor1\n" +
    "  Extra color 2     : $extraColor2\n" +
    "  Extra color 3     : $extraColor3\n")
}
