/*
 * Checks the remote protocol's byte framing against hand-built frames. The local frame helper
 * builds each frame, and MessageDecoder parses it either as one UDP packet with its sender address
 * through onNewPacket or as a stream through onNewData with a ByteDataBuffer. Parsed poll and salt
 * replies then feed DeviceCreator and AuthenticationTXMessage, so each test follows data from
 * bytes to objects and back to bytes.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.DeviceCreator
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.remote.messages.AuthenticationTXMessage
import com.gartaro.mobileappkit.remote.messages.PollRXMessage
import com.gartaro.mobileappkit.remote.messages.ResponseStatus
import com.gartaro.mobileappkit.remote.messages.ShortScreenStatusRXMessage
import com.gartaro.mobileappkit.remote.messages.TcpGetSaltRXMessage
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** LSAG frames: 8-byte ASCII id + LE16 opcode + payload. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RemoteFramesTest {

    /**
     * The opcode goes low byte first, so 0xC9 becomes C9 00. The id is not padded, so callers pass
     * exactly eight ASCII characters.
     */
    private fun frame(id: String, opCode: Int, payload: ByteArray) =
        id.toByteArray() + byteArrayOf(opCode.toByte(), (opCode shr 8).toByte()) + payload

    @Test
    fun pollRequestAndReplyFrames() {
        assertArrayEquals(
            frame("LSAG_ALL", 0, byteArrayOf(18, 0, 0, 0)),
            EnumeratorGeneralPollRequestBytes()
        )

        // 48-byte reply: name @0, firmware LE16 @20, serial LE32 @26, state @40, TCP port LE16 @46
        val payload = ByteArray(48)
        "MyStick".toByteArray().copyInto(payload, 0)
        // Read little-endian, 0x05 0x01 gives 0x0105, the firmware value asserted below.
        payload[20] = 0x05; payload[21] = 0x01
        // Read little-endian, 0x39 0x30 gives 0x3039, which is 12345.
        payload[26] = 0x39; payload[27] = 0x30
        payload[40] = 1
        // Read little-endian, 0x7E 0x09 gives 0x097E, which is 2430.
        payload[46] = 0x7e; payload[47] = 0x09
        val address = InetAddress.getByName("127.0.0.1")
        val message = MessageDecoder.onNewPacket(frame("Stick_3A", 0xC9, payload), address) as PollRXMessage
        assertEquals(DeviceIdentifier.STICK_3A, message.deviceIdentifier)
        // The name field keeps its zero padding, so it is trimmed before comparing.
        assertEquals("MyStick", message.stickName.trimEnd('\u0000'))
        assertEquals(0x105, message.firmwareVersion)
        assertEquals(12345, message.serialNumber)
        assertEquals(2430, message.tcpPort)
        val device = DeviceCreator.createDeviceFromMessage(message)!!
        assertEquals(address, device.address)
        assertEquals(12345, device.serialNumber)
    }

    @Test
    fun loginFrames() {
        val salt = ByteArray(32) { it.toByte() }
        // The payload is an eight-byte stamp, a four-byte status of zero, then the 32 salt bytes 0
        // to 31.
        val saltReply = frame("Siudi11A", 0x47, byteArrayOf(8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0) + salt)
        // a frame with an op code this version does not know is passed over, not stuck on
        val rx = MessageDecoder.onNewData(ByteDataBuffer(frame("Siudi11A", 0x7FFF, byteArrayOf()) + saltReply)).single() as TcpGetSaltRXMessage
        // Read little-endian, the stamp bytes 8 down to 1 give 0x0102030405060708.
        assertEquals(0x0102030405060708L, rx.stamp)
        assertEquals(ResponseStatus.NO_ERROR, rx.responseStatus)
        assertArrayEquals(salt, rx.salt)

        val bytes = AuthenticationTXMessage(rx.stamp, login = "operator", salt = rx.salt, userPassword = "pw")
            .toByteArray(DeviceIdentifier.SIUDI11A)
        // The 114 bytes are a 10-byte header, an 8-byte stamp, a 32-byte zero-padded login at 18,
        // the salt at 50 and a 32-byte MAC at 82.
        assertEquals(114, bytes.size)
        assertEquals("operator", String(bytes, 18, 8))
        assertTrue(bytes.copyOfRange(26, 50).all { it == 0.toByte() })
        assertArrayEquals(salt, bytes.copyOfRange(50, 82))
        // The MAC is HmacSHA256 over bytes 0 to 81, keyed with HARD_BASE_PASSWORD followed by the
        // user password.
        val key = (AuthenticationTXMessage.HARD_BASE_PASSWORD + "pw").toByteArray()
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }
        assertArrayEquals(mac.doFinal(bytes.copyOfRange(0, 82)), bytes.copyOfRange(82, 114))
    }

    @Test
    fun loneShortScreenStatusIsShortStatus() {
        // The 27-byte payload carries a name at offset 3. single() also requires that exactly one
        // message comes out of the buffer.
        val payload = ByteArray(27)
        "Scene 1".toByteArray().copyInto(payload, 3)
        val message = MessageDecoder.onNewData(ByteDataBuffer(frame("Stick_3A", 0x23, payload))).single()
        assertTrue(message is ShortScreenStatusRXMessage)
    }
}
