/*
 * Drives an Android MediaCodec AVC decoder that renders decoded frames straight to a Surface. Open
 * first closes any previous codec, then creates one, configures it with the given size and
 * surface, starts it and sets bOpen. onFrame feeds one encoded buffer and drains whatever output
 * is ready, and Close stops and releases the codec. All three run under mLock, so a frame is never
 * fed while the codec is being replaced or released, and onFrame returns 0 until Open has
 * succeeded.
 */
package com.brasario.ctl;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class HDeCoderH264 {

    private volatile  MediaCodec mMediaDeCodec;
    public AtomicBoolean bOpen = new AtomicBoolean(false);
    /**
     * Guards mMediaDeCodec across Open, onFrame and Close; Java monitors are reentrant, so Close
     * can be called from inside Open while the lock is held.
     */
    private Object mLock = new Object();

    public HDeCoderH264() {
        mMediaDeCodec = null;
    }

    /**
     * 创建mediacodec 对象 若之前存在的话，清除之前
     */
    public boolean Open(int width, int height, Surface surface) {

        Close();
        synchronized (mLock) {
            try {
                mMediaDeCodec = MediaCodec.createDecoderByType(
                        MediaFormat.MIMETYPE_VIDEO_AVC);
                if (mMediaDeCodec == null) {
                    return false;
                }

                MediaFormat mediaformat =
                        MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                                width, height);
                if (mediaformat == null) {
                    return false;
                }
                mMediaDeCodec.configure(mediaformat, surface, null, 0);
                mMediaDeCodec.start();
                // Set only after start succeeds, so Close knows whether stop is needed.
                bOpen.compareAndSet(false, true);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                // releases a codec that failed to configure or start
                Close();
            }
        }
        return false;
    }

    /*
	 * 关闭流程 mediacodec对象 释放顺序 stop,release
	 */
    public void Close() {
        synchronized (mLock) {
            try {
                if (mMediaDeCodec != null) {
                    // Only a started codec is stopped; a codec that failed in configure or start
                    // is just released.
                    if (bOpen.compareAndSet(true, false)) {
                        mMediaDeCodec.stop();
                    }
                    mMediaDeCodec.release();
                    mMediaDeCodec = null;
                }
                bOpen.compareAndSet(true, false);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
    }

    /**
     * 构造ByteBuffer inputbuffer,添加编码数据 获取 outputbuffer 渲染解码后的视频 return 解码后数据的大小
     */
    public int onFrame(byte[] buf, int length, long time_stamp,
                       boolean bRender) {
        int nOutDateLenTotal = 0;
        synchronized (mLock) {
            if (mMediaDeCodec != null && isOpen() == true) {
                try {
                    ByteBuffer[] inputBuffers = mMediaDeCodec
                            .getInputBuffers();
                    // A timeout of -1 waits until an input buffer is free while holding mLock, so
                    // Close blocks until this returns.
                    int inputBufferIndex = mMediaDeCodec
                            .dequeueInputBuffer(-1);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        // If length exceeds the buffer capacity, put throws, the catch logs it,
                        // and nothing is queued for this frame.
                        inputBuffer.put(buf, 0, length);
                        mMediaDeCodec.queueInputBuffer(inputBufferIndex, 0, length,
                                time_stamp, 0);
                    }

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // A timeout of 0 polls without waiting, so the loop drains only output that is
                    // already available.
                    int outputBufferIndex = mMediaDeCodec
                            .dequeueOutputBuffer(bufferInfo, 0);

                    // A format change, a buffers-changed signal or any other negative index ends
                    // draining for this call; the remaining output is picked up by the next
                    // onFrame.
                    while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            mMediaDeCodec.getOutputFormat();
                            break;
                        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            break;
                        } else if (outputBufferIndex < 0) {
                            break;
                        }
                        // Codec config output carries no picture, so its size is not counted; for
                        // example, one 1000-byte output plus a config buffer gives a total of
                        // 1000.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            bufferInfo.size = 0;
                        }

                        if (bufferInfo.size != 0) {
                            nOutDateLenTotal += bufferInfo.size;
                        }
                        // With bRender true the buffer is rendered to the configured surface,
                        // otherwise it is dropped; either way it is returned to the codec.
                        mMediaDeCodec.releaseOutputBuffer(outputBufferIndex,
                                bRender);
                        outputBufferIndex = mMediaDeCodec.dequeueOutputBuffer(
                                bufferInfo, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
            }
        }
        return nOutDateLenTotal;
    }

    public boolean isOpen() {
        return bOpen.get();
    }
}
