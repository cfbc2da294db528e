package com.brasario.ctl;

/**
 * A mutable holder for one frame passed to LiveCallBack.RespVideoDate. Every field starts at zero
 * or null.
 */
public class TQFrameInfo
{
    public int nType        = 0; //1:video 2:audio 3:yuvrgba 4:nodify io 5:jpeg
    public int nFrameAV     = 0; //视频帧||音频帧
    public int nFrameType   = 0; //视频：TQ_EnCodeType || 音频：TQ_EnAuidoAACType\TQ_EnAuidoType
    public int nFrameNo     = 0;
    public long nFrametime  = 0;
    public int nFrameWidth  = 0;
    public int nFrameHeight = 0;
    public int nFrameRate   = 0;
    public int nFrameIdr    = 0; // 是否为I帧
    public int nFrameLevel  = 0;
    public int nFrameLen    = 0;
    public byte[] mFrameData = null;   
    public byte playbackSessID = 0; //回放ID  0 实况回放
}
