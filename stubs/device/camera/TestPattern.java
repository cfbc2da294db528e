// Stand-in for the Wi-Fi dash camera: the test pattern behind its live H.264 stream, photos, thumbnails and movies.
package camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

final class TestPattern {
    static final int W = 320, H = 240, FPS = 10;
    private static final int[] BARS = {0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0x0000FF, 0x000000};

    private TestPattern() {
    }

    /** Colour bars with a grey box that moves to and fro, frame n of a w x h picture. */
    static int rgb(int x, int y, int n, int w, int h) {
        int box = h / 5, span = w - box, t = (n * 8) % (2 * span);
        int bx = t < span ? t : 2 * span - t, by = h * 3 / 5;
        if (x >= bx && x < bx + box && y >= by && y < by + box) {
            return 0x808080;
        }
        return BARS[x * BARS.length / w];
    }

    /** Frame n as YUV420J, planes stored as value - 128 the way jcodec keeps them. */
    static Picture picture(int n) {
        Picture pic = Picture.create(W, H, ColorSpace.YUV420J);
        byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
        for (int j = 0; j < H; j++) {
            for (int i = 0; i < W; i++) {
                int c = rgb(i, j, n, W, H), r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
                y[j * W + i] = clamp(0.299 * r + 0.587 * g + 0.114 * b - 128);
                if ((i & 1) == 0 && (j & 1) == 0) {
                    int k = (j / 2) * (W / 2) + i / 2;
                    u[k] = clamp(-0.1687 * r - 0.3313 * g + 0.5 * b);
                    v[k] = clamp(0.5 * r - 0.4187 * g - 0.0813 * b);
                }
            }
        }
        return pic;
    }

    /** Frame n as packed RGB, the input SequenceEncoder takes. */
    static Picture rgbPicture(int n) {
        Picture pic = Picture.create(W, H, ColorSpace.RGB);
        byte[] d = pic.getPlaneData(0);
        for (int j = 0, k = 0; j < H; j++) {
            for (int i = 0; i < W; i++) {
                int c = rgb(i, j, n, W, H);
                d[k++] = (byte) ((c >> 16 & 255) - 128);
                d[k++] = (byte) ((c >> 8 & 255) - 128);
                d[k++] = (byte) ((c & 255) - 128);
            }
        }
        return pic;
    }

    private static byte clamp(double d) {
        return (byte) Math.max(-128, Math.min(127, Math.round(d)));
    }

    static byte[] jpeg(int n, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                img.setRGB(i, j, rgb(i, j, n, w, h));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Writes an H.264 MP4 of the given number of frames. */
    static void movie(File file, int frames) throws IOException {
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(file, FPS);
        for (int n = 0; n < frames; n++) {
            enc.encodeNativeFrame(rgbPicture(n));
        }
        enc.finish();
    }

    /**
     * Reads the client's "PLAY url" line, then writes Annex-B H.264 (SPS, PPS and IDR first) at
     * about FPS frames a second until the client goes away.
     */
    static void stream(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
            }
            if (c == -1) {
                return;
            }
            OutputStream out = s.getOutputStream();
            H264Encoder enc = H264Encoder.createH264Encoder();
            ByteBuffer buf = null;
            for (int n = 0; ; n++) {
                Picture pic = picture(n);
                if (buf == null) {
                    buf = ByteBuffer.allocate(enc.estimateBufferSize(pic));
                }
                buf.clear();
                ByteBuffer frame = enc.encodeFrame(pic, buf).getData();
                byte[] bytes = new byte[frame.remaining()];
                frame.get(bytes);
                out.write(bytes);
                out.flush();
                Thread.sleep(1000 / FPS);
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the stream, or the stand-in stopped
        }
    }
}
