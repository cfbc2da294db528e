/*
 * Singleton bridge to the native live555 library. InitRTSP, StartVideo and StopVideo are native,
 * and the Resp methods forward results to the single registered LiveCallBack. RespVideoDate wraps
 * each payload in a TQFrameInfo marked as an 848x480 video key frame, timestamped with
 * System.nanoTime.
 */
package com.brasario.ctl;

public class TQLiveHApi {
    public interface LiveCallBack {
        public void RespVideoDate(TQFrameInfo t);

        public void RespPlayFail(int nType);

        public void RespPlaySuccess(int nType);
    }

    static {
        System.loadLibrary("live555");
    }

    public LiveCallBack mSelf = null;
    private static TQLiveHApi liveAPI = null;

    public static TQLiveHApi getInstance() {
        if (null == liveAPI) {
            liveAPI = new TQLiveHApi();
        }
        return liveAPI;
    }

    /**
     * Must be called before any Resp method runs, since each of them forwards to mSelf.
     */
    public void setCallBack(LiveCallBack mCallBack) {
        mSelf = mCallBack;
    }

    /**
     * payloadlen and codecType are not used here; nFrameLen is taken from nLen.
     */
    public void RespVideoDate(byte[] payload, int payloadlen, int codecType, int nLen) {
        TQFrameInfo tqFrameInfo=new TQFrameInfo();
        tqFrameInfo.nFrameAV=0;
        tqFrameInfo.nFrameIdr=1;
        tqFrameInfo.nFrameType=0;
        tqFrameInfo.nFrameWidth=848;
        tqFrameInfo.nFrameHeight=480;
        tqFrameInfo.mFrameData=payload;
        tqFrameInfo.nFrameLen=nLen;
        tqFrameInfo.nFrametime=System.nanoTime();

            mSelf.RespVideoDate(tqFrameInfo);

    }

    public void RespPlayFail(int nType) {

            mSelf.RespPlayFail(nType);

    }

    public void RespPlaySuccess(int nType) {

            mSelf.RespPlaySuccess(nType);

    }

    public native void InitRTSP();

    public native int StartVideo(byte[] byteVideoURL);

    public native void StopVideo();

}
