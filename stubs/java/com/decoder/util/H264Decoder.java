// Stand-in for the vendor's native H.264 decoder (com.decoder.util): hands on to jcodec's H.264 decoder.
package com.decoder.util;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes Annex-B NAL units to planar YUV420 (I420), up to 1920x1088. Slices are skipped until an
 * SPS and a PPS have been seen.
 */
public class H264Decoder {
    private final org.jcodec.codecs.h264.H264Decoder decoder = new org.jcodec.codecs.h264.H264Decoder();
    private final byte[][] planes = {new byte[1920 * 1088], new byte[960 * 544], new byte[960 * 544]};
    private boolean hasSps = false;
    private boolean hasPps = false;
    private Picture picture = null;

    public H264Decoder(int codecType) {
    }

    /**
     * Returns the YUV420 size of the picture decoded from data[0..len), 0 when no picture came out
     * (parameter sets only), and -1 when the data could not be decoded.
     */
    public int consumeNalUnitsFromDirectBuffer(byte[] data, int len, long timestamp) {
        List<ByteBuffer> nals = H264Utils.splitFrame(ByteBuffer.wrap(Arrays.copyOf(data, len)));
        for (ByteBuffer nal : nals) {
            int type = nal.get(nal.position()) & 0x1f;
            hasSps |= type == 7;
            hasPps |= type == 8;
            if ((type == 1 || type == 5) && !(hasSps && hasPps)) {
                return 0;
            }
        }
        try {
            Picture decoded = decoder.decodeFrameFromNals(nals, planes);
            if (decoded == null) {
                return 0;
            }
            picture = decoded;
            return getWidth() * getHeight() * 3 / 2;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Copies the last picture into out as I420 (Y, then U, then V). Returns 0, or -1 when there is
     * no picture or it does not fit in size bytes.
     */
    public long getYUVData(byte[] out, int size) {
        int w = getWidth();
        int h = getHeight();
        if (picture == null || size < w * h * 3 / 2) {
            return -1;
        }
        Rect crop = picture.getCrop();
        int x0 = crop == null ? 0 : crop.getX();
        int y0 = crop == null ? 0 : crop.getY();
        int k = 0;
        for (int i = 0; i < 3; i++) {
            int s = i == 0 ? 0 : 1;
            int stride = picture.getPlaneWidth(i);
            byte[] src = picture.getPlaneData(i);
            for (int y = y0 >> s; y < (y0 + h) >> s; y++) {
                for (int x = x0 >> s; x < (x0 + w) >> s; x++) {
                    // jcodec keeps samples as value - 128
                    out[k++] = (byte) (src[y * stride + x] + 128);
                }
            }
        }
        return 0;
    }

    public int getWidth() {
        return picture == null ? -1 : picture.getCroppedWidth();
    }

    public int getHeight() {
        return picture == null ? -1 : picture.getCroppedHeight();
    }
}
