/*
 * Decodes H.264 frames through the native Decoder into YUV bytes and hands each finished picture
 * to the current display of a display manager view. initDecoder must run first, because it creates
 * the decoder and the reusable yuvbuf. Each decode call copies the encoded frame into a reused
 * direct input buffer and feeds it to the decoder. Once a frame is ready, it decodes into an
 * output buffer that is reallocated only when the resolution changes, then copies the result into
 * yuvbuf for display. destroyDecoder frees both direct buffers through the decoder before
 * destroying it.
 */
package com.brasario.ctl;

import android.content.Context;

import com.danale.video.jni.Decoder;
import com.ui.displayview.xDisplayManagerView;

import java.nio.ByteBuffer;

public class H264Decode {
    private Decoder decoder;
    private static final int DEFAULT_BUFFER_SIZE = 100000;
    private ByteBuffer mPreDecodeByteBuffer = null;
    private ByteBuffer mDecodedByteBuffer = null;
    public int mWidth = -1;
    public int mHeight = -1;
    public byte[] yuvbuf;

    public void initDecoder(Context context, int layout) {
        if (decoder == null) {
            decoder = new Decoder(context, layout);
            decoder.setFormat(0);
        }
        // decode copies every decoded frame into this one array, so each frame must fit in its
        // 1920 * 1080 * 3 / 2 = 3,110,400 bytes.
        if (yuvbuf == null) {
            // one 1080p YUV420 frame
            yuvbuf = new byte[1920 * 1080 * 3 / 2];
        }

    }

    public void destroyDecoder() {
        if (mPreDecodeByteBuffer != null) {
            decoder.freeDecodeBuffer(mPreDecodeByteBuffer);
            mPreDecodeByteBuffer = null;
        }
        if (mDecodedByteBuffer != null) {
            decoder.freeDecodeBuffer(mDecodedByteBuffer);
            mDecodedByteBuffer = null;
        }
        if (decoder != null) {
            decoder.destroy();
            decoder = null;
        }

    }

    public int decode(boolean isIFrame, byte[] videoBuf,xDisplayManagerView luinDisplayManagerView) {
        // The input buffer is reused when its capacity is large enough and replaced otherwise; a
        // reused buffer is rewound so put writes the frame from the start.
        mPreDecodeByteBuffer = checkAndAdjustBufferSize(mPreDecodeByteBuffer,
                videoBuf.length);
        mPreDecodeByteBuffer.put(videoBuf);
        decoder.consumeNalUnitsFromDirectBuffer(mPreDecodeByteBuffer,
                videoBuf.length, System.currentTimeMillis(),
                isIFrame);
        if (decoder.isFrameReady()) {
            int decodeBufferSize = decoder.getOutputByteSize();
            int newWidth = decoder.getWidth();
            int newHeight = decoder.getHeight();
            // Fails with -1 only when width is -1 and size or height is also -1; for example,
            // width 640 with height -1 continues to the reallocation branch.
            if ((decodeBufferSize == -1 || newHeight == -1) && newWidth == -1) {
                return -1;
            } else
            if (mDecodedByteBuffer == null || mWidth != newWidth
                    || mHeight != newHeight) {
                mWidth = newWidth;
                mHeight = newHeight;
                decodeBufferSize = decoder.getOutputByteSize();
                if (decodeBufferSize == -1) {
                    return -2;
                }
                if (mDecodedByteBuffer != null) {
                    decoder.freeDecodeBuffer(mDecodedByteBuffer);
                }
                mDecodedByteBuffer = decoder.allocDecodeBuffer(decodeBufferSize);
                decoder.changeResolution();
            } else {
                mDecodedByteBuffer.rewind();
            }
            long size = decoder.decodeFrameToDirectBuffer(mDecodedByteBuffer, 0,
                    null, 0);

            // Return codes: 0 after display; -1 when no frame is ready or decoding returns -1; -2
            // when the output size is unknown.
            if (size != -1) {
                mDecodedByteBuffer.position(0);
                byte[] b = decodeValue(mDecodedByteBuffer);
                System.arraycopy(b, 0, yuvbuf, 0, b.length) ;
                luinDisplayManagerView.currentDisplay().displayVideo(yuvbuf,
                        mWidth, mHeight, 0);
                return 0;
            }
        }
        return -1;
    }


    public byte[] decodeValue(ByteBuffer byteBuffer) {
        // Copies the bytes between position and limit and leaves the position at the limit.
        byte[] data = new byte[byteBuffer.limit() - byteBuffer.position()];
        byteBuffer.get(data);
        return data;

    }

    private ByteBuffer checkAndAdjustBufferSize(ByteBuffer byteBuffer,
                                                int needBufferSize) {
        if (byteBuffer == null) {
            return decoder.allocDecodeBuffer(needBufferSize);
        } else {
            if (byteBuffer.capacity() < needBufferSize) {
                if (decoder != null)
                    decoder.freeDecodeBuffer(byteBuffer);
                return decoder.allocDecodeBuffer(needBufferSize);
            } else {
                byteBuffer.rewind();
                return byteBuffer;
            }
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
