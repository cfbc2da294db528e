/*
 * Captures an H.264 byte stream from the camera's RTSP port and cuts it at Annex B start codes.
 * The cut yields the leading SPS, PPS and IDR bytes and the first P slice, and both are fed to
 * HDeCoderH264 over a Robolectric MediaCodec shadow. The shadow decoder's input and output buffers
 * hold exactly one 320x240 YUV420 picture. The test checks what onFrame returns before and after
 * Close.
 */
package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import com.brasario.ctl.HDeCoderH264;
import com.example.truelike.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camera.CameraStandIn;

/** Part 10: HDeCoderH264, the MediaCodec decoder, fed the camera's first two pictures. */
@RunWith(RobolectricTestRunner.class)
public class HDeCoderH264Test {

    /**
     * A 320 × 240 luma plane plus two quarter-size chroma planes: 76800 × 3 / 2 = 115200 bytes.
     */
    static final int PICTURE = 320 * 240 * 3 / 2;

    @Test
    public void decodesTheStreamsPicturesUntilClosed() throws Exception {
        // a decoder that turns each access unit into one 320x240 YUV420 picture
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(PICTURE, PICTURE,
                (in, out) -> { in.position(in.limit()); out.position(out.limit()); }));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        List<Integer> slices = new ArrayList<>();
        CameraStandIn camera = TestSupport.camera("nvt");
        // Port 554 is the RTSP default.
        try (Socket s = new Socket(HttpUtils.NVT_HOST, 554)) {
            s.getOutputStream().write(("PLAY rtsp://" + HttpUtils.NVT_HOST + "/x\r\n").getBytes());
            InputStream in = new BufferedInputStream(s.getInputStream());
            long last = 0;
            // SPS, PPS and IDR, then P slices: note where the 2nd and 3rd pictures start
            for (int c; slices.size() < 2 && (c = in.read()) != -1; ) {
                got.write(c);
                // last keeps the five most recent bytes (40 bits); last >>> 8 == 1 means the four
                // bytes before c are 00 00 00 01, and low five bits of 1 in c mark a non-IDR slice
                // NAL unit.
                last = (last << 8 | c) & 0xffffffffffL;
                if (last >>> 8 == 1 && (c & 0x1f) == 1) {
                    // The start code begins five bytes back: if the slice header byte sits at
                    // offset 104, got.size() is 105 and the slice starts at 100.
                    slices.add(got.size() - 5);
                }
            }
        } finally {
            camera.stop();
        }
        byte[] stream = got.toByteArray();
        // Everything before the first P slice, which is the SPS, PPS and IDR picture.
        byte[] idr = Arrays.copyOf(stream, slices.get(0));
        byte[] p = Arrays.copyOfRange(stream, slices.get(0), slices.get(1));

        HDeCoderH264 decoder = new HDeCoderH264();
        assertTrue(decoder.Open(320, 240, new Surface(new SurfaceTexture(false))));
        assertTrue(decoder.isOpen());
        // the format change comes first, then both pictures
        assertEquals(0, decoder.onFrame(idr, idr.length, 0, true));
        assertEquals(2 * PICTURE, decoder.onFrame(p, p.length, 100000, true));
        decoder.Close();
        assertFalse(decoder.isOpen());
        // After Close, onFrame decodes nothing and returns 0.
        assertEquals(0, decoder.onFrame(p, p.length, 200000, true));
    }
}
