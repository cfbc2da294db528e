// Stand-in for the vendor's native video decoder (com.danale.video.jni): hands on to jcodec through com.decoder.util.H264Decoder.
package com.danale.video.jni;

import android.content.Context;

import com.decoder.util.H264Decoder;

import java.nio.ByteBuffer;

/**
 * Decodes H.264 NAL units from a direct buffer; a decoded picture is taken out as I420 (format 0,
 * the only one made) with decodeFrameToDirectBuffer.
 */
public class Decoder {
    private final H264Decoder decoder = new H264Decoder(0);
    private boolean frameReady = false;

    public Decoder(Context context, int layout) {
    }

    public void setFormat(int format) {
    }

    public ByteBuffer allocDecodeBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    public void freeDecodeBuffer(ByteBuffer buffer) {
    }

    public void destroy() {
    }

    public void changeResolution() {
    }

    /**
     * Decodes the first len bytes of buffer, whatever its position. Returns the decoder's result.
     */
    public int consumeNalUnitsFromDirectBuffer(ByteBuffer buffer, int len, long timestamp, boolean isIFrame) {
        byte[] data = new byte[len];
        ByteBuffer in = buffer.duplicate();
        in.clear();
        in.get(data);
        int ret = decoder.consumeNalUnitsFromDirectBuffer(data, len, timestamp);
        if (ret > 0) {
            frameReady = true;
        }
        return ret;
    }

    public boolean isFrameReady() {
        return frameReady;
    }

    public int getWidth() {
        return decoder.getWidth();
    }

    public int getHeight() {
        return decoder.getHeight();
    }

    public int getOutputByteSize() {
        return getWidth() < 0 ? -1 : getWidth() * getHeight() * 3 / 2;
    }

    /**
     * Writes the ready picture as I420 at offset, leaving the buffer's position and limit. Returns
     * the byte count, or -1 when no picture is ready.
     */
    public long decodeFrameToDirectBuffer(ByteBuffer buffer, int offset, ByteBuffer extra, int extraOffset) {
        int size = getOutputByteSize();
        if (!frameReady || size < 0) {
            return -1;
        }
        frameReady = false;
        byte[] yuv = new byte[size];
        decoder.getYUVData(yuv, size);
        ByteBuffer out = buffer.duplicate();
        out.clear();
        out.position(offset);
        out.put(yuv);
        return size;
    }
}
