/*
 * Callback contract for receiving decoded video frames with their size, and RTSP playback
 * failures.
 */
package ac10.Studio.Core;

import java.nio.ByteBuffer;

public abstract interface IVideoDataCallCack
{
  public abstract void OnCallbackFunForDataServer(String serverIP, ByteBuffer frameData, int width, int height, int encode, int time);
  
  public abstract void rtspPlayFailed();
}
