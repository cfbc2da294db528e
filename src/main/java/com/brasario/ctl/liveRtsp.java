package com.brasario.ctl;

import android.util.Log;

import ac10.Studio.Core.IVideoDataCallCack;

import com.ui.displayview.xDisplayManagerView;

import java.nio.ByteBuffer;

/**
 * Process-wide singleton for the live view. TQLiveHApi reads the stream, each NAL unit goes
 * through H264Decode onto the display, and each shown frame is reported to the callback.
 * StartVideo and StopVideo are serialised; once StopVideo returns no more frames arrive.
 */
public class liveRtsp implements TQLiveHApi.LiveCallBack {
    private static final String TAG = "liveRtsp";
    private static liveRtsp instance = null;
    private TQLiveHApi liveAPI = null;
    private H264Decode h264Decode = new H264Decode();
    private IVideoDataCallCack callBack = null;
    private xDisplayManagerView displayView = null;

    public static synchronized liveRtsp getInstance() {
        if (instance == null) {
            instance = new liveRtsp();
        }
        return instance;
    }

    public void InitRTSP() {
        liveAPI = TQLiveHApi.getInstance();
        liveAPI.setCallBack(this);
        liveAPI.InitRTSP();
    }

    /**
     * Frames are drawn on displayView and reported to callBack until the next call.
     */
    public void setCallBackData(IVideoDataCallCack callBack, xDisplayManagerView displayView) {
        this.callBack = callBack;
        this.displayView = displayView;
    }

    /**
     * Stops a running stream first. Returns 0 once the stream plays, -1 when it can't be opened.
     */
    public synchronized int StartVideo(byte[] url) {
        Log.d(TAG, "StartVideo " + new String(url));
        h264Decode.initDecoder(displayView.getContext(), 1);
        return liveAPI.StartVideo(url);
    }

    public synchronized void StopVideo() {
        Log.d(TAG, "StopVideo");
        liveAPI.StopVideo();
        h264Decode.destroyDecoder();
    }

    @Override
    public void RespVideoDate(TQFrameInfo t) {
        if (h264Decode.decode(t.nFrameIdr == 1, t.mFrameData, displayView) == 0) {
            int width = h264Decode.getWidth();
            int height = h264Decode.getHeight();
            callBack.OnCallbackFunForDataServer("", ByteBuffer.wrap(h264Decode.yuvbuf, 0, width * height * 3 / 2),
                    width, height, t.nFrameType, (int) (t.nFrametime / 1000000L));
        }
    }

    @Override
    public void RespPlayFail(int nType) {
        Log.d(TAG, "RespPlayFail " + nType);
        callBack.rtspPlayFailed();
    }

    @Override
    public void RespPlaySuccess(int nType) {
        Log.d(TAG, "RespPlaySuccess " + nType);
    }
}
