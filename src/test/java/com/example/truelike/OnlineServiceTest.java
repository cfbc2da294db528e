/*
 * Robolectric test for the OnlineService singleton against the nvt camera from TestSupport. It
 * opens and closes the notify connection, then streams the camera's RTSP video into Viewer and
 * checks the frame size and picture. It also checks that closing stops the frames and that a
 * callback that throws does not stop later frames. The finally block clears the instance and its
 * decoding thread through reflection so that later tests start fresh.
 */
package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.example.truelike.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;
import camera.CameraStandIn;

/** Part 10: OnlineService, the ac10 stream engine: the camera's stream decoded to frames until closed. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {

    /**
     * Records what the engine passes for each decoded frame. Its fields are written on the
     * decoding thread and read by the test, hence volatile and atomic.
     */
    static class Viewer extends ContextWrapper implements IVideoDataCallCack {
        final AtomicInteger frames = new AtomicInteger();
        volatile String size;
        volatile int left, right;
        volatile boolean fail;

        Viewer() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void OnCallbackFunForDataServer(String serverIP, ByteBuffer frame, int width, int height, int encode, int time) {
            // fail makes the next frame throw, then clears itself, so exactly one frame is
            // refused.
            if (fail) {
                fail = false;
                throw new IllegalStateException("a frame the viewer can't take");
            }
            size = width + "x" + height;
            // Indexes the frame as one byte per pixel. With width 320, index 3205 is row 10,
            // column 5 and index 3515 is row 10, column 315; the mask turns the signed byte into 0
            // to 255.
            left = frame.get(width * 10 + 5) & 0xff;
            right = frame.get(width * 11 - 5) & 0xff;
            frames.incrementAndGet();
        }

        @Override
        public void rtspPlayFailed() {
        }
    }

    @Test
    public void callRtspVideoDecodesTheStreamPastAFailedFrameAndCloseStopsIt() throws Exception {
        CameraStandIn camera = TestSupport.camera("nvt");
        OnlineService service = OnlineService.getInstance();
        Viewer viewer = new Viewer();
        try {
            assertEquals(0, service.openConnect());
            TestSupport.waitFor("the notify socket", () -> camera.notifyClientCount() == 1);
            // Closing drops the camera's notify client count back to 0.
            service.closeConnect();
            TestSupport.waitFor("the notify socket closed", () -> camera.notifyClientCount() == 0);

            service.setCallBackData(viewer);
            assertEquals(0, service.callRtspVideo("rtsp://" + HttpUtils.NVT_HOST + "/live"));
            TestSupport.waitFor("decoded frames", () -> viewer.frames.get() >= 3);
            assertEquals("320x240", viewer.size);
            // the test pattern's white bar on the left, its black bar on the right
            assertTrue(viewer.left > 220 && viewer.right < 40);

            // After a 100 ms grace for frames already in flight, the count must not change for 400
            // ms.
            assertEquals(0, service.closeRtspVideo());
            Thread.sleep(100);
            int frames = viewer.frames.get();
            Thread.sleep(400);
            assertEquals(frames, viewer.frames.get());

            // a frame whose callback throws is dropped, and the frames after it still come
            viewer.fail = true;
            assertEquals(0, service.callRtspVideo("rtsp://" + HttpUtils.NVT_HOST + "/live"));
            TestSupport.waitFor("frames after a failed one", () -> viewer.frames.get() >= frames + 3);
        } finally {
            service.closeRtspVideo();
            camera.stop();
            // the decoding thread polls for the instance's life: end it and the instance
            ReflectionHelpers.setField(service, "isVideoStop", true);
            // Clearing the static instance makes the next getInstance build a new one.
            ReflectionHelpers.setStaticField(OnlineService.class, "ons", null);
        }
    }
}
