/*
 * Receives video packets, queues them, and on a background thread decodes each one to YUV and
 * hands the picture to one registered frame callback, with a short pause after each packet that
 * shrinks as the queue grows. Packets are dropped until one arrives with totalConFrame equal to 2.
 * The first accepted packet sizes the pixel buffer and starts the decode thread. The queue, pixel
 * buffer and lastTick are shared between the caller of CallbackFunForDataServer and that thread.
 * setCallBackData must run before frames decode, and callRtspVideo clears the queue and closes the
 * gate again; stream and device-connection calls forward to native methods.
 */
package ac10.Studio.Core;

import android.content.Context;
import android.util.Log;

import com.decoder.util.H264Decoder;
import com.example.truelike.service.SocketService;
import com.example.truelike.util.HttpUtils;

import java.nio.ByteBuffer;

public class OnlineService
{
  public static String loglog = "VIDEO";
  private static OnlineService ons;
  /**
   * One decoder shared by the class; it is not recreated when a new stream opens.
   */
  private static H264Decoder decoder = new H264Decoder(0);
  private boolean IsLostForVideoQueue;
  /**
   * Receives every decoded frame; setCallBackData also casts it to Context.
   */
  private IVideoDataCallCack videoDataOfCallBack;
  private Context context;
  private int mFrameWidth;
  private int mFrameHeight;
  private int mEncode;
  private int mTime;
  private int mFream;
  /**
   * Gate flag: 1 once a packet with totalConFrame 2 has arrived, reset to 0 by callRtspVideo.
   */
  private int mIfream;
  private QueueOfVideoByte VideoQueue = new QueueOfVideoByte();
  /**
   * Set once by InitPlayer and never cleared in this class, so only one decode thread is started
   * per instance.
   */
  private boolean VideoInited = false;
  private boolean isVideoStop = false;
  private byte[] DataBuf = null;
  private int mPixelSize;
  /**
   * YUV output buffer sized for 1920x1080 at 3 bytes per pixel, reused for every frame.
   */
  private byte[] mPixel;
  private ByteBuffer buff;
  /**
   * Time the previous packet finished or the queue was last seen empty; the pacing delay counts
   * from it.
   */
  private long lastTick = 0L;
  
  /**
   * Loads the native libraries when the class is first used; the native methods below depend on
   * them.
   */
  static
  {
    System.loadLibrary("chinalink");
    System.loadLibrary("system");
    System.loadLibrary("captetown_ac10");
  }
  private int decoderType;
  /**
   * Creates the instance lazily on the first call and returns the same one afterwards.
   */
  public static OnlineService getInstance()
  {
    if (ons == null)
    {
      ons = new OnlineService();
    }
    return ons;
  }
  
  /**
   * Keeps the callback and casts it to Context, so a callback that is not a Context throws
   * ClassCastException; null is only logged and leaves the previous callback in place.
   */
  public void setCallBackData(IVideoDataCallCack mcallback)
  {
    if(mcallback!=null){
    	 videoDataOfCallBack = mcallback;
         this.context = ((Context)videoDataOfCallBack);
    }else
    	Log.e("IVideoDataCallCack", "is null");
   
  }
  
  public void CallbackFunForCmdRecData(String serverIP, int cmdid, int repValue) {}
  
  public void CallbackFunForDataServer(String serverIP, byte[] pVideoData, int recbufLen, int cameraid, int totalFrame, int totalConFrame, int currFrame, int frameSize)
  {
    // A packet with totalConFrame 2 opens the gate; every packet before it since the last
    // callRtspVideo is discarded.
    if (totalConFrame == 2) {
      this.mIfream = 1;
    }
    if (this.mIfream != 1) {
      return;
    }
    this.VideoQueue.add(pVideoData);
    // The first accepted packet starts the player; later ones only enqueue.
    if (!this.VideoInited) {
      InitPlayer(serverIP, cameraid, totalFrame, totalConFrame, frameSize);
    }
  }
  
  /**
   * Fixes the frame size at 1920x1080 until the decoder reports otherwise, picks decoderType from
   * cameraid, stores the values passed back with each frame, then allocates the pixel buffer and
   * starts the decode thread.
   */
  private void InitPlayer(String serverIP, int cameraid, int totalFrame, int totalConFrame, int frameSize)
  {
    this.mFrameWidth = 1920;
    this.mFrameHeight = 1080;
   
    // cameraid 4 or 5 gives 2, 1 gives 3, 2 gives 4, any other value 2.
    if ((cameraid == 5) || (cameraid == 4)) {
      this.decoderType = 2;
    } else if (cameraid == 1) {
      this.decoderType = 3;
    } else if (cameraid == 2) {
      this.decoderType = 4;
    } else {
      this.decoderType = 2;
    }
    // cameraid and frameSize reach the callback unchanged as encode and time.
    this.mEncode = cameraid;
    this.mTime = frameSize;
    this.mFream = totalConFrame;
    
    Log.e("IVideoDataCallCack", "mFrameWidth:" + this.mFrameWidth + ",mFrameHeight:" + this.mFrameHeight + "-Resolution:" +totalFrame);
    if ((this.mFrameWidth > -1) && (this.mFrameHeight > -1))
    {
      this.VideoInited = true;
      // 1920 * 1080 * 3 = 6,220,800 bytes.
      this.mPixelSize = (this.mFrameWidth * this.mFrameHeight * 3);
      this.mPixel = new byte[this.mPixelSize];
      for (int i = 0; i < this.mPixel.length; i++) {
        this.mPixel[i]=0;
      }
      // The ByteBuffer wraps mPixel, so each frame decoded into mPixel shows through buff without
      // copying.
      this.buff = ByteBuffer.wrap(this.mPixel);
      new sendDataThread().start();
    }
   }
  
  public void clearQueue()
  {
    this.VideoQueue.clear();
  }
  
  /**
   * Decode loop: polls a packet, decodes it, forwards the picture, then sleeps part of the
   * remaining frame time.
   */
  class sendDataThread extends Thread
  {
    sendDataThread() {}
    
    public void run()
    {
      while (!OnlineService.this.isVideoStop)
      {
        try
        {
          // An empty queue only refreshes lastTick, so idle time is not counted as elapsed frame
          // time.
          if (OnlineService.this.VideoQueue.isEmpty())
          {
            OnlineService.this.lastTick = System.currentTimeMillis();
          }
          else
          {
            OnlineService.this.DataBuf = OnlineService.this.VideoQueue.poll();
            if ((OnlineService.this.DataBuf != null) && (OnlineService.this.DataBuf.length > 0))
            {
               int width = 0;
               int height = 0; 
          	  // A positive result is taken as a decoded picture ready to fetch.
          	  int ret = OnlineService.decoder.consumeNalUnitsFromDirectBuffer(OnlineService.this.DataBuf, OnlineService.this.DataBuf.length,0); 	
               if(ret >0){
              	 long rec= OnlineService.decoder.getYUVData(OnlineService.this.mPixel, OnlineService.this.mPixelSize);
              	 width = OnlineService.decoder.getWidth();
               	 height = OnlineService.decoder.getHeight();
              	 // A frame is forwarded only when getYUVData returns 0 and both dimensions are
              	 // positive; the decoder's size replaces the stored one when they differ.
              	 if((rec==0) && (width >0) && (height >0)){
              		 if((OnlineService.this.mFrameWidth !=width) || (OnlineService.this.mFrameHeight !=height) ){
              			 OnlineService.this.mFrameWidth = width;
                         OnlineService.this.mFrameHeight = height;
              		 }
              		// Rewinds the shared buffer so the receiver reads from the start; its contents
              		// are refilled by the next decode.
              		OnlineService.this.buff.position(0);              	  
                    OnlineService.this.videoDataOfCallBack.OnCallbackFunForDataServer("", OnlineService.this.buff, OnlineService.this.mFrameWidth, OnlineService.this.mFrameHeight,  OnlineService.this.mEncode, OnlineService.this.mTime);            									      		 
              	 }
               }
            	// Remaining time in a 33 ms frame slot: if decoding since lastTick took 8 ms,
            	// nextFrame is 25; nothing sleeps once 33 ms or more have passed.
            	long nextFrame = 33L - (System.currentTimeMillis() - OnlineService.this.lastTick);
              if ((nextFrame > 0L) && (nextFrame < 150L))
              {
                // Sleep less the more frames are waiting; skip sleeping when the queue is long
                int queueSize = OnlineService.this.VideoQueue.size();
                if (queueSize < 5) {
                  // With nextFrame 25 and 3 queued packets the sleep is 25*7/10 = 17 ms; with 30
                  // queued it is 25*4/10 = 10 ms.
                  Thread.sleep(nextFrame * 7L / 10L);
                } else if (queueSize < 10) {
                  Thread.sleep(nextFrame * 6L / 10L);
                } else if (queueSize < 25) {
                  Thread.sleep(nextFrame * 5L / 10L);
                } else if (queueSize < 40) {
                  Thread.sleep(nextFrame * 4L / 10L);
                } else {
                  OnlineService.this.lastTick = System.currentTimeMillis();
                }
              }
              // lastTick restarts after each packet, decoded or not, so the next slot counts from
              // here.
              OnlineService.this.lastTick = System.currentTimeMillis();
            }
            else
            {
              OnlineService.this.lastTick = System.currentTimeMillis();
            }
          }
        }
        // A packet whose decode, callback or pause throws is dropped; the thread goes on.
        catch (Exception e) {}
      }
    }
  }
  
  public int regionVideoDataServer()
  {
    return RegionDataServer();
  }
  
  private native int RegionDataServer();
  
  private native int OpenRtspVideo(String url, int mode);
  
  private native int CloseRtspVideo();
  
  private native int sccDoInitCmd();
  
  private native int sccConnectDev(String host, int port);
  
  private native int sccCloseConnectDev();
  
  /**
   * Drops queued packets and closes the gate before opening the stream, so packets from a previous
   * stream are not decoded and the new one waits for its totalConFrame 2 packet.
   */
  public int callRtspVideo(String url)
  {
	  Log.d("Exception", "callRtspVideo 1111111 ");
	  clearQueue();
	  Log.d("Exception", "callRtspVideo 2222222 ");
	  mIfream =0;
    return OpenRtspVideo(url,1);
  }
  
  /**
   * Closes the stream natively first, then drops packets still queued; returns the native result.
   */
  public int closeRtspVideo()
  {
    int result = CloseRtspVideo();
    clearQueue();
    return result;
  }
  
  public int initConnect()
  {
    return  sccDoInitCmd(); 
  }
  public int openConnect()
  {
    // Always connects to the nvt camera's notify port.
    return sccConnectDev(HttpUtils.NVT_HOST, SocketService.NOTIFY_PORT);
  }
  public int closeConnect()
  {
    return sccCloseConnectDev();
  }
  
}
