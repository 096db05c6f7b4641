package com.cysavex.remotesdk.devices;

import android.util.Log;

import java.util.Arrays;

/**
 * Buffers a byte stream and splits it into packets that begin with a device ID followed by a
 * little-endian opcode.
 */
public class StreamPacketiser
{
	// Logging tag
	private static final String LOG_TAG = "StreamPacketiser";

	// Input buffer is allocated space in increments of this many bytes
	private static final int DEFAULT_RECEIVE_BUFFER_SIZE_INCREMENT = 32;

	// Backing array for buffered bytes received from device
	private final int mReceiveBufferSizeIncrement;
	private byte[] mReceiveDataBuffer;
	private int mReceiveDataStartIndex;
	private int mReceivedDataLength;

	// Device identification string and its byte equivalent
	public static final String DEVICE_IDENTIFICATION_STRING_ALL = "LSAG_ALL";
	private static final int DEVICE_IDENTIFICATION_LENGTH = 8;
	/**
	 * Packets carrying this ID are accepted by every instance, as well as those carrying the
	 * instance's own ID.
	 */
	private static final byte[] DEVICE_IDENTIFICATION_BYTES_ALL = DEVICE_IDENTIFICATION_STRING_ALL.getBytes();

	// Opcode length in bytes
	private static final int OPCODE_LENGTH = 2;

	// Opcodes
	public static final int OPCODE_SALT_RESPONSE = 0x0047;
	public static final int OPCODE_SYSTEM_INFO = 0x0009;
	public static final int OPCODE_AUTH_RESPONSE = 0x0048;
	public static final int OPCODE_FILE_DATA = 0x0020;
	public static final int OPCODE_SCENE_STATUS = 0x010B;

	/* System info packet: device identification string (8) followed by opcode (2) */
	private static final int PACKET_SIZE_SYSTEM_INFO =
			DEVICE_IDENTIFICATION_LENGTH + OPCODE_LENGTH;

	// Scene status packet has no fixed size - this is determined from the packet

	/* Salt response packet: device identification string (8), opcode (2) and 44 bytes of data */
	private static final int PACKET_SIZE_SALT_RESPONSE =
			DEVICE_IDENTIFICATION_LENGTH + OPCODE_LENGTH + 44;

	/* Authentication response packet: device identification string (8), opcode (2) and
	 * 12 further bytes
	 */
	private static final int PACKET_SIZE_AUTH_RESPONSE =
				DEVICE_IDENTIFICATION_LENGTH + OPCODE_LENGTH + 12;

	/* File data packet sizes */
	private static final int UNUSED_LENGTH = 1;
	private static final int SIZE_LENGTH = 2;
	private static final int STAMP_LENGTH = 8;
	private static final int VERSION_LENGTH = 2;
	private static final int SCENE_ID_LENGTH = 2;
	private static final int FILE_NAME_LENGTH = 32;
	private static final int FILE_DATA_LENGTH = 512;
	private static final int FILE_END_LENGTH = 1;
	private static final int PACKET_SIZE_FILE_DATA = 560;

	private final byte[] mIdentificationBytes;

	/**
	 * Construct a StreamPacketiser.
	 * @param identificationString device identification string. Expected to be of length
	 *                             DEVICE_IDENTIFICATION_LENGTH
	 * @param receiveBufferSizeIncrement step in which the receive buffer grows
	 */
	public StreamPacketiser(String identificationString, int receiveBufferSizeIncrement)
	{
		// Compared by length and content, so an ID whose byte form is not eight bytes long never
		// matches a scanned slice.
		mIdentificationBytes = identificationString.getBytes();
		mReceiveBufferSizeIncrement = receiveBufferSizeIncrement;
		mReceiveDataBuffer = new byte[ mReceiveBufferSizeIncrement];
		mReceiveDataStartIndex = 0;
		mReceivedDataLength = 0;
	}

	public StreamPacketiser(String identificationString)
	{
		this(identificationString, DEFAULT_RECEIVE_BUFFER_SIZE_INCREMENT);
	}

	/**
	 * Callback to be used when data is available
	 * @param data received bytes
	 */
	public void onDataReceived(byte[] data)
	{
		// If new data is too large for the backing buffer...
		if(mReceiveDataStartIndex + mReceivedDataLength + data.length > mReceiveDataBuffer.length)
		{
			int combinedBytesLength = mReceivedDataLength + data.length;

			// Reuse bytes already present if they are in any position other than the first index
			// in the backing buffer and if this reuse results in enough space being available.
			if(mReceiveDataStartIndex > 0 && mReceiveDataBuffer.length > combinedBytesLength)
			{
				int startIndex = 0;
				System.arraycopy(
						mReceiveDataBuffer, mReceiveDataStartIndex,
						mReceiveDataBuffer, startIndex, mReceivedDataLength);
			}
			// Repopulate new array if no bytes are being retained or if retained bytes cannot be
			// reused.
			else
			{
				// Growth rounds up and keeps at least one spare increment: with increment 32, 40
				// bytes give 64 and 64 bytes give 96.
				byte[] oldArray = mReceiveDataBuffer;

				// Allocate extra space
				mReceiveDataBuffer =
						new byte[(combinedBytesLength / mReceiveBufferSizeIncrement + 1)
								* mReceiveBufferSizeIncrement];

				// Transfer bytes already present to new array
				System.arraycopy(oldArray, mReceiveDataStartIndex,
						mReceiveDataBuffer, 0, mReceivedDataLength);
			}

			// Either branch leaves the retained bytes starting at index zero.
			mReceiveDataStartIndex = 0;
		}

		System.arraycopy(data, 0, mReceiveDataBuffer,
				mReceiveDataStartIndex + mReceivedDataLength, data.length);
		mReceivedDataLength += data.length;
	}

	/**
	 * Returns the current buffered data as an array of bytes.
	 * @return buffered data
	 */
	public byte[] getBytes()
	{
		return Arrays.copyOfRange(
				mReceiveDataBuffer,
				mReceiveDataStartIndex,
				mReceiveDataStartIndex + mReceivedDataLength);
	}

	/**
	 * Extract the next packet from the input buffer if there is one. Packet identification is done
	 * by checking for the presence of the device ID bytes. As opcodes are constant length,
	 * getPacket looks for the opcode next to device ID bytes to identify the packet type. The
	 * length of packets is fixed except for scene status packet whose length is stated in the
	 * packet itself.
	 * @return the next packet, or null if no complete packet is available
	 */
	@SuppressWarnings("UnnecessaryLabelOnBreakStatement")
	public byte[] getPacket()
	{
		byte[] packet = null;
		int packetSize;

		// Scans byte by byte so leading bytes that are not an ID are skipped; they are discarded
		// only when a packet after them is taken.
		mainFor:
		for (int searchIndex = mReceiveDataStartIndex;
			 searchIndex < mReceiveDataStartIndex + mReceivedDataLength;
			 searchIndex++) {
			// Stops once fewer than eight bytes remain from the search index; those bytes stay
			// buffered for the next call.
			if (!receiveBytesAvailable(searchIndex, DEVICE_IDENTIFICATION_LENGTH)) {
				// Not enough bytes available in buffer for device id check
				break;
			}

			byte[] identificationBytes = Arrays.copyOfRange(
					mReceiveDataBuffer,
					searchIndex,
					searchIndex + DEVICE_IDENTIFICATION_LENGTH);

			// Continue to next iteration if id bytes don't match expected values
			if (
					!Arrays.equals(identificationBytes, mIdentificationBytes) &&
					!Arrays.equals(identificationBytes, DEVICE_IDENTIFICATION_BYTES_ALL)
					) {
				continue mainFor;
			}

			int opcode = readLEShort(searchIndex + DEVICE_IDENTIFICATION_LENGTH);

			// readLEShort returns -1 only for a short buffer, since real values lie between 0 and
			// 65535.
			if(opcode < 0)
			{
				// Abort if there is not enough space in buffer to read opcode
				break;
			}

			switch(opcode) {
				case OPCODE_SYSTEM_INFO: {
					// Ten bytes: the eight-byte ID and the two-byte opcode.
					packetSize = PACKET_SIZE_SYSTEM_INFO;
					// takeBytes returns null for an incomplete packet, which ends the search
					// without consuming anything.
					packet = takeBytes(searchIndex, packetSize);
					break mainFor;
				}
				case OPCODE_SCENE_STATUS: {
					// Packet length is read at offset 20 from the start of the packet
					int lengthFieldStartIndex = searchIndex + 20;
					// Yields -1 until the length field has arrived; takeBytes rejects negative
					// sizes and returns null.
					packetSize = readLEShort(lengthFieldStartIndex);
					packet = takeBytes(searchIndex, packetSize);
					break mainFor;
				}

				case OPCODE_SALT_RESPONSE: {
					// 8 + 2 + 44 = 54 bytes.
					packetSize = PACKET_SIZE_SALT_RESPONSE;
					packet = takeBytes(searchIndex, packetSize);
					break mainFor;
				}

				case OPCODE_AUTH_RESPONSE: {
					// 8 + 2 + 12 = 22 bytes.
					packetSize = PACKET_SIZE_AUTH_RESPONSE;
					packet = takeBytes(searchIndex, packetSize);
					break mainFor;
				}

				case OPCODE_FILE_DATA: {
					packetSize = PACKET_SIZE_FILE_DATA;
					packet = takeBytes(searchIndex, packetSize);
					break mainFor;
				}

				default: {
					// Unknown opcodes are treated as system info sized packets
					packetSize = PACKET_SIZE_SYSTEM_INFO;
					packet = takeBytes(searchIndex, packetSize);
					break mainFor;
				}
			}
		}
		return packet;
	}


	/**
	 * Reads a short value encoded in little-endianness starting at index baseIndex in the backing
	 * array.
	 * @return Short value if sufficient bytes are available and -1 otherwise.
	 */
	private int readLEShort(int baseIndex)
	{
		final int BYTES_REQUIRED = 2;
		int value = -1;

		if(receiveBytesAvailable(baseIndex, BYTES_REQUIRED))
		{
			// Masking with 0xFF stops sign extension, so a byte of -1 reads as 255; bytes 0x0B
			// then 0x01 give 0x010B.
			int byte0 = mReceiveDataBuffer[baseIndex] & 0xFF;
			int byte1 = mReceiveDataBuffer[baseIndex + 1] & 0xFF;
			byte1 = byte1 << 8;
			value = 0xFFFF & (byte0 | byte1);
		}

		return value;
	}

	/**
	 * Takes the specified number of bytes from the backing buffer starting at the specified index,
	 * provided sufficient bytes are available in the buffer.
	 * @param startIndex index in the backing buffer to start from
	 * @param numberOfBytes number of bytes to take
	 * @return the taken bytes, or null if not enough bytes are available
	 */
	private byte[] takeBytes(int startIndex, int numberOfBytes)
	{
		byte[] takenBytes = null;

		if(startIndex >= 0 && numberOfBytes >= 0 && receiveBytesAvailable(startIndex, numberOfBytes))
		{
			try {
				takenBytes = Arrays.copyOfRange(
						mReceiveDataBuffer, startIndex, startIndex + numberOfBytes);
				// Counts from the current start to the packet end, so skipped bytes before the
				// packet are dropped with it.
				int bytesUsedFromBuffer = (startIndex - mReceiveDataStartIndex) + numberOfBytes;
				mReceiveDataStartIndex += bytesUsedFromBuffer;
				mReceivedDataLength -= bytesUsedFromBuffer;
				// Resetting an emptied buffer to index zero lets later appends use the whole array
				// without compaction.
				if(mReceivedDataLength <= 0)
				{
					mReceiveDataStartIndex = 0;
					mReceivedDataLength = 0;
				}
			}
			// Handle receiving negative byte quantities
			catch(IllegalArgumentException e)
			{
				Log.e(LOG_TAG, "Caught invalid copyOfRange: startIndex = " + startIndex +
						", numberOfBytes = " + numberOfBytes
						+ ", mReceivedDataStartIndex = " + mReceiveDataStartIndex
						+ ", mReceivedDataLength = " + mReceivedDataLength
						+ ", mReceivedDataBuffer size = " + mReceiveDataBuffer.length, e);
				// Rethrown after logging, so callers still see the failure.
				throw e;
			}

		}

		return takenBytes;
	}

	/**
	 * Takes the specified number of bytes from the backing buffer starting at the start index,
	 * provided sufficient bytes are available in the buffer.
	 * @param numberOfBytes number of bytes to take
	 * @return the taken bytes, or null if not enough bytes are available
	 */
	public byte[] takeBytes(int numberOfBytes)
	{
		// Returns null and leaves the buffer unchanged if the count is negative or fewer bytes are
		// held.
		return takeBytes(mReceiveDataStartIndex, numberOfBytes);
	}

	/**
	 * Checks whether the specified number of bytes are available in the buffer starting from the
	 *  specified the start index.
	 * @param startIndex index in the backing buffer to start from
	 * @param numberOfBytes number of bytes required
	 * @return Status of availability of required number of bytes in the buffer
	 */
	private boolean receiveBytesAvailable(int startIndex, int numberOfBytes)
	{
		// Start indices are absolute positions in the backing array, compared against the end of
		// the held data.
		return (mReceiveDataStartIndex + mReceivedDataLength)
				>= startIndex + numberOfBytes;
	}
}
