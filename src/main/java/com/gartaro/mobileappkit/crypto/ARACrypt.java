/*
 * Encrypts byte buffers in place with a keystream built from three shift registers. The
 * constructor seeds the registers from the key, and each TransformString call XORs bytes with
 * keystream bits while advancing the registers, so the output depends on every byte this instance
 * has already processed.
 */
package com.gartaro.mobileappkit.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * ARA 暗号 Stream cipher Java版
 */
public class ARACrypt {
    private String m_csKey = "";
    private long m_LFSR_A = 0x13579BDF;
    private long m_LFSR_B = 0x2468ACE0;
    private long m_LFSR_C = 0xFDB97531;

    private final long m_Mask_A = 0x80000062;
    private final long m_Mask_B = 0x40000020L;
    private final long m_Mask_C = 0x10000002L;
    private final long m_Rot0_A = 0x7FFFFFFF;
    private final long m_Rot0_B = 0x3FFFFFFF;
    private final long m_Rot0_C = 0x0FFFFFFF;
    private final long m_Rot1_A = 0x80000000;
    private final long m_Rot1_B = 0xC0000000;
    private final long m_Rot1_C = 0xF0000000;


    /**
     * コンストラクタ
     *
     * @param Key: 暗号化Key（ASCIIの文字列で設定）
     */
    public ARACrypt(String Key) {
        SetKey(Key);
    }

    void GetKey(String Key) {
    }

    /**
     * 暗号化Keyを設定
     *
     * @param Key: 暗号化Key
     */
    void SetKey(String Key) {
        // ISO-8859-1 maps each char to one byte, so the 12 padded characters give the 12 bytes
        // read below; a char outside that set makes encode throw, and the registers then keep
        // their prior values.
        CharsetEncoder encoder = Charset.forName("ISO-8859-1").newEncoder();
        m_csKey = new String(Key);
        String csKey = m_csKey.length() == 0 ? "" : m_csKey;

        // キーを12文字になるまで繰り返して埋める
        int i = 0;
        // The key is repeated from its start, so "abcde" becomes "abcdeabcdeab".
        while (csKey.length() < 12) {
            csKey += csKey.charAt(i++);
        }

        try {
            ByteBuffer buffer = encoder.encode(CharBuffer.wrap(csKey));
            // Bytes 0–3 feed A, bytes 4–7 feed B and bytes 8–11 feed C, each shifted in 8 bits at
            // a time on top of the default seed.
            for (i = 0; i < 4; i++) {
                m_LFSR_A = (m_LFSR_A << 8) | buffer.get(i);
                m_LFSR_B = (m_LFSR_B << 8) | buffer.get(i + 4);
                m_LFSR_C = (m_LFSR_C << 8) | buffer.get(i + 8);
            }
        } catch (CharacterCodingException e) {
            e.printStackTrace();
        }

        if (0 == m_LFSR_A) m_LFSR_A = 0x13579BDF;
        if (0 == m_LFSR_B) m_LFSR_B = 0x2468ACE0;
        if (0 == m_LFSR_C) m_LFSR_C = 0xFDB97531;
    }


    /**
     * 文字列を暗号化
     *
     * @param Buffer:        Bufferアドレス
     * @param BytesOfStream: バッファサイズ(byte)
     */
    public boolean TransformString(byte[] Buffer, int BytesOfStream) {
        // A null buffer, a non-positive count or a count past the array end returns false and
        // leaves the buffer untouched.
        if (Buffer == null) return false;

        if (BytesOfStream <= 0) return false;

        if (Buffer.length < BytesOfStream) return false;

        for (int i = 0; i < BytesOfStream; i++) {
            Buffer[i] = (byte) TransformByte(Buffer[i]);
        }
        return true;
    }


    /**
     * 1バイトをStreamCipher暗号化
     */
    private byte TransformByte(byte TargetByte) {
        byte cryptByte = 0;
        long new_b;
        long new_c;

        // The low bits start from the current registers, so the register that is not clocked in a
        // step keeps contributing its last bit.
        long lowB = m_LFSR_B & 1;
        long lowC = m_LFSR_C & 1;
        for (int j = 0; j < 8; j++) {
            if (0 != (m_LFSR_A & 1)) {
                // A is clocked on every step; a set low bit applies the feedback mask and fills
                // the top with Rot1 bits, a clear one shifts and masks with Rot0, and that same
                // bit picks whether B or C is clocked.
                m_LFSR_A = (m_LFSR_A ^ m_Mask_A) >> 1 | m_Rot1_A;
                if (0 != (m_LFSR_B & 1)) {
                    m_LFSR_B = (m_LFSR_B ^ m_Mask_B) >> 1 | m_Rot1_B;
                    lowB = 1;
                } else {
                    m_LFSR_B = m_LFSR_B >> 1 & m_Rot0_B;
                    lowB = 0;
                }
            } else {
                m_LFSR_A = m_LFSR_A >> 1 & m_Rot0_A;

                if (0 != (m_LFSR_C & 1)) {
                    m_LFSR_C = (m_LFSR_C ^ m_Mask_C) >> 1 | m_Rot1_C;
                    lowC = 1;
                } else {
                    m_LFSR_C = m_LFSR_C >> 1 & m_Rot0_C;
                    lowC = 0;
                }
            }
            new_b = lowB;
            new_c = lowC;

            // Output bits enter from the right, so the bit from the first step ends up as the
            // byte's top bit.
            cryptByte = (byte) (cryptByte << 1 | (new_b ^ new_c));
        }
        cryptByte = (byte) (TargetByte ^ cryptByte);
        if (0 == cryptByte) //もし暗号結果が「0」になった場合は暗号化されない
        {
            // Here cryptByte is 0, so this reduces to TargetByte and the input byte is returned
            // unchanged.
            cryptByte = (byte) (cryptByte ^ (byte) (TargetByte ^ cryptByte));
        }
        return cryptByte;
    }
}
