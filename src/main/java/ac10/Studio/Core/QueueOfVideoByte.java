package ac10.Studio.Core;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The video packets OnlineService has received and not yet decoded, oldest first. Safe between
 * the native thread that adds and the thread that polls.
 */
public class QueueOfVideoByte extends LinkedBlockingQueue<byte[]>
{
}
