/*
 * Models a fixed 32-byte little-endian header, laid out at the offsets in the field comments,
 * followed by a payload. cast reads only the header fields from a byte array. Deserialize reads
 * the same fields and then copies the payload into rawData. serialize writes the header fields and
 * then appends a caller-supplied byte array into a new buffer.
 */
package com.ixronia.screencam.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MNSPXACTHDR2 {
    public int Tag;					// 0x00
    public byte XactType; 				// 0x04
    public byte HdrSize;					// 0x05
    public byte XactId;					// 0x06
    public byte Flags;					// 0x07
    public short PayloadLength;			// 0x08
    public byte Rsvd_0Ah[] = new byte[2];// 0x0A
    public int TotalLength; 			// 0x0C
    public int XactOffset;				// 0x10
    public byte Rsvd_14h[] = new byte[12];// 0x14
    // 0x20
    public byte rawData[] = null;

    /**
     * data must hold at least 32 bytes, or the reads throw BufferUnderflowException. rawData is
     * left unchanged.
     */
    public void cast(byte [] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);

        buffer.rewind();

        buffer.order(ByteOrder.LITTLE_ENDIAN);

        this.Tag = buffer.getInt();
        this.XactType = buffer.get();
        this.HdrSize = buffer.get();
        this.XactId = buffer.get();
        this.Flags = buffer.get();
        this.PayloadLength = buffer.getShort();
        buffer.get(this.Rsvd_0Ah, 0, 2);
        this.TotalLength = buffer.getInt();
        this.XactOffset = buffer.getInt();
        buffer.get(this.Rsvd_14h, 0, 12);
    }

    /**
     * The buffer holds 32 + headerLength bytes, so data.length must not exceed headerLength or put
     * throws BufferOverflowException. The returned buffer's position is at the end of the written
     * bytes, so a reader must flip or rewind it first. The reserved arrays must stay 2 and 12
     * bytes long to keep the 32-byte layout.
     */
    public ByteBuffer serialize(int headerLength, byte [] data) {

        final int capacity = 32;
        ByteBuffer buffer = ByteBuffer.allocate(capacity + headerLength);
        buffer.clear();
        buffer.rewind();

        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(this.Tag);
        buffer.put(this.XactType);
        buffer.put(this.HdrSize);
        buffer.put(this.XactId);
        buffer.put(this.Flags);
        buffer.putShort(this.PayloadLength);
        buffer.put(this.Rsvd_0Ah);
        buffer.putInt(this.TotalLength);
        buffer.putInt(this.XactOffset);
        buffer.put(this.Rsvd_14h);

        buffer.put(data);

        return buffer;
    }

    public void Deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.rewind();

        buffer.order(ByteOrder.LITTLE_ENDIAN);

        this.Tag = buffer.getInt();
        this.XactType = buffer.get();
        this.HdrSize = buffer.get();
        this.XactId = buffer.get();
        this.Flags = buffer.get();
        this.PayloadLength = buffer.getShort();
        buffer.get(this.Rsvd_0Ah);
        this.TotalLength = buffer.getInt();
        this.XactOffset = buffer.getInt();
        buffer.get(this.Rsvd_14h);

        // PayloadLength is a signed short. Masking with 0xFFFF reads it as 0 to 65535, so a stored
        // -28672 (0x9000) becomes 36864. The min clips the length to the bytes actually present
        // after the header, so a short array yields a shorter rawData instead of underflowing.
        int length = Math.min(this.PayloadLength & 0xFFFF, buffer.remaining());
        this.rawData = new byte[length];
        buffer.get(this.rawData);
    }
}
