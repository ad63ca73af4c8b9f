package com.ibm.voice.server.pt;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Moves audio buffers between sources and sinks.
 * 
 * A source thread pulls buffers from the current AudioSource and queues them
 * for getBuffer(); when a source runs dry, it is ended and the silence source
 * takes its place.
 * 
 * A sink thread takes the buffers queued with putBuffer() and delivers them to
 * the current AudioSink, taken from a list of sinks. A one-byte buffer carries
 * a format change; a null buffer ends the current sink.
 */
public class AudioQueue {

    /**
     * sinkq holds audio buffers, one-byte format changes, or null to end the current sink. Its
     * monitor also guards sinks and changes to sink. sourceq has its own monitor.
     */
    private LinkedList sinkq;
    private LinkedList sourceq;
    private LinkedList sinks;

    private volatile boolean exitSinkHandler;
    private volatile boolean exitSourceHandler;

    private volatile Thread sourceHandler;
    private volatile Thread sinkHandler;
    private volatile AudioSource source;
    private volatile AudioSource silence;
    private volatile AudioSink sink;

    /**
     * The last format seen on the sink queue; each new sink is given it in setAudioSink.
     */
    private volatile byte lastSinkFormat;

    /**
     * Constructor. Initially no source or sink are attached, so that nothing
     * will happen until correctly initialized.
     */
    AudioQueue() {
        sinkq = new LinkedList();
        sourceq = new LinkedList();
        sinks = new LinkedList();
    }

    /**
     * Set the sink. This saves the sink at the end of the list. The queue will
     * take data from the transport and put it into the sink.
     * 
     * @param newSink
     *                AudioSink object that will receive the data.
     */
    public void setAudioSink(AudioSink newSink) {
        // Set before the sink is listed, so the sink thread never sees a sink without a format.
        newSink.setFormat(lastSinkFormat);
        synchronized (sinkq) {
            sinks.add(newSink);
            sinkq.notifyAll();
        }
    }

    /**
     * Set the AudioSource. This sets the source that will be used for the next
     * data and queues its format. A null source clears the queued buffers.
     * 
     * @param newSource
     *                AudioSource that gives data.
     */
    public void setAudioSource(AudioSource newSource) {
        synchronized (sourceq) {
            source = newSource;
            if (source != null) {
                byte[] param = new byte[1];
                // The format marker goes ahead of the source's audio, so getBuffer callers see it
                // first. A one-byte buffer always means a format marker.
                param[0] = (byte) source.getFormat();
                sourceq.add(param);
            } else {
                // A null source drops all queued audio and markers, and the source thread then
                // waits.
                sourceq.clear();
            }
            sourceq.notifyAll();
        }
    }

    /**
     * Set the silence source to be used when main source is terminated.
     * 
     * @param silence
     *                AudioSource repeats silence until termination.
     */
    public void setSilenceSource(AudioSource silence) {
        synchronized (sourceq) {
            this.silence = silence;
            sourceq.notifyAll();
        }
    }

    /**
     * Handler for the sink. It gets a buffer from the transport queue and
     * delivers it to the sink. When asked to exit and no sink is active, the
     * thread quits.
     */
    private void sinkHandlerProc() {
        byte[] buf = (byte[]) null;

        // Keeps running after an exit request while a sink is active, so audio queued before the
        // null is still delivered.
        while (!exitSinkHandler || sink != null) {
            synchronized (sinkq) {
                while (sinkq.size() == 0 && !exitSinkHandler) {
                    try {
                        sinkq.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // A new sink is taken only when none is active. Sinks receive the queue in turn,
                // each until a null buffer.
                if (sink == null) {
                    try {
                        sink = (AudioSink) sinks.removeFirst();
                    } catch (NoSuchElementException e) {
                        // normal when no sink present
                    }
                }
                // With no sink, buffers stay queued for the next one.
                if (sink != null) {
                    try {
                        buf = (byte[]) sinkq.removeFirst();
                    } catch (NoSuchElementException e) {
                        // Only reached when exiting with an empty queue.
                        continue; // note no notify()
                    }
                }
            }

            // Outside the synchronized block.

            // this operates as if the
            // sink is set by the time any buffers appear
            if (sink != null) {
                // Delivery runs outside the lock so a slow sink does not block putBuffer.
                if (buf != null)
                    if (buf.length == 1) {
                        sink.setFormat(lastSinkFormat = buf[0]);
                    } else {
                        sink.putBuffer(buf);
                    }
                else {
                    // Flush the buffer of this source and
                    // throw away this sink.
                    sink.end();
                    // Clearing sink under the lock and notifying wakes waitFor(true, ...).
                    synchronized (sinkq) {
                        sink = null;
                        buf = (byte[]) null;
                        sinkq.notifyAll();
                    }
                }
            } else if (exitSinkHandler)
                break;
        }
    }

    /**
     * Handler for the source. This tries to put a buffer on the source side of
     * the transport. It waits while there is no source, and while two or more
     * buffers are queued. When a source runs out, the silence source is used.
     **/
    private void sourceHandlerProc() {
        byte[] buf = (byte[]) null;

        while (!exitSourceHandler) {
            AudioSource src = source;
            if (src == null) {
                // source is temporarily disconnected
                synchronized (sourceq) {
                    if (source == null && !exitSourceHandler) {
                        try {
                            sourceq.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } else {
                // Read outside the lock so producers do not block getBuffer callers.
                buf = src.getBuffer();
                if (buf == null) {
                    src.end();
                    // An exhausted source is replaced by silence, whose format marker is queued.
                    // With no silence source the source is only dropped, so clients still get the
                    // buffers it queued last.
                    synchronized (sourceq) {
                        if (source == src) {
                            if (silence != null)
                                setAudioSource(silence);
                            else
                                source = null;
                        }
                    }
                } else {
                    synchronized (sourceq) {
                        // The wait is not repeated, so after any notify the buffer is added even
                        // if two or more are still queued.
                        if (sourceq.size() >= 2) {
                            // queue two buffers
                            try {
                                sourceq.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                        // A buffer read before a stop request is dropped.
                        if (!exitSourceHandler) {
                            sourceq.add(buf);
                            buf = (byte[]) null;
                        } else
                            break;
                    }
                }
            }
        }
    }

    /**
     * Wait for the sinks to be done with currently queued audio that has been
     * put there by putBuffer(), and for the source queue to drain.
     * 
     * @param waitSink
     *                If true, wait until no sink is active.
     * @param waitSource
     *                If true, wait until the source queue is empty.
     */
    public void waitFor(boolean waitSink, boolean waitSource) {
        if (waitSink) {
            synchronized (sinkq) {
                // A sink still waiting for its first buffer counts too, so the audio on its way to it
                // is delivered before this returns.
                while (sink != null || !sinks.isEmpty()) {
                    try {
                        sinkq.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        if (waitSource) {
            synchronized (sourceq) {
                // Returns only after external getBuffer calls have taken every queued item.
                while (sourceq.size() > 0) {
                    try {
                        sourceq.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Put a buffer into the audio transport. This is intended for outside users
     * to send data directly. This just puts the buffer into the sink queue.
     **/
    public void putBuffer(byte[] buf) {
        synchronized (sinkq) {
            // null ends the current sink, and a one-byte buffer changes the format.
            sinkq.add(buf);
            sinkq.notifyAll();
        }
    }

    /**
     * Get a source buffer for an external client.
     * 
     * @returns next available buffer, null when none is queued.
     */
    public byte[] getBuffer() {
        byte[] buf = (byte[]) null;

        synchronized (sourceq) {
            if (sourceq.size() != 0) {
                buf = (byte[]) sourceq.removeFirst();
            }
            // Notifies even when the queue is empty, so a waiting source thread wakes.
            sourceq.notifyAll(); // the producer is waiting to be refreshed
        }
        return buf;
    }

    /**
     * Stop the sink thread. The sink thread is told to stop and then the call
     * waits for it to finish.
     */
    protected synchronized void stopSinkThread() {
        // Synchronized so concurrent stops do not race; does nothing if the thread was never
        // started.
        if (sinkHandler == null)
            return;
        synchronized (sinkq) {
            exitSinkHandler = true;
            // The null wakes the thread and ends the current sink after buffers already queued.
            if (sink != null || !sinks.isEmpty())
                sinkq.add(null); // force this to be looked at
            sinkq.notifyAll();
        }
        // Joins in 200 ms steps; an interrupt only re-sends the wakeup.
        while (sinkHandler.isAlive()) {
            try {
                sinkHandler.join(200);
            } catch (InterruptedException e) {
                synchronized (sinkq) {
                    sinkq.notifyAll();
                }
            }
        }
        sinkHandler = null;
    }

    /**
     * Stop the source thread. The source thread is told to stop and then the
     * call waits for it to finish.
     */
    protected synchronized void stopSourceThread() {
        if (sourceHandler == null)
            return;
        synchronized (sourceq) {
            exitSourceHandler = true;
            sourceq.notifyAll();
        }
        while (sourceHandler.isAlive()) {
            try {
                sourceHandler.join(200);
            } catch (InterruptedException e) {
                synchronized (sourceq) {
                    sourceq.notifyAll();
                }
            }
        }
        sourceHandler = null;
    }

    /**
     * Start (or restart) the sink thread. If there is no sink defined, nothing
     * happens until a sink is set.
     */
    protected void startSinkThread() {
        // Reset before the thread starts so it does not exit immediately after a stop.
        exitSinkHandler = false;
        sinkHandler = new Thread(new Runnable() {
            public void run() {
                sinkHandlerProc();
            }
        });
        sinkHandler.start();
    }

    /**
     * Start the source thread to produce audio data. Note that this can be
     * started without a sink thread.
     */
    protected void startSourceThread() {
        exitSourceHandler = false;
        sourceHandler = new Thread(new Runnable() {
            public void run() {
                sourceHandlerProc();
            }
        });
        sourceHandler.start();
    }

    /**
     * Stop both of the processing threads.
     */
    public void stopAll() {
        // Each stop waits for its thread to end.
        stopSourceThread();
        stopSinkThread();
    }

    /**
     * Start both of the processing threads.
     */
    public void startAll() {
        startSourceThread();
        startSinkThread();
    }

    /**
     * Simple log method
     * 
     * @param msg
     *                Message to log
     */
    private static void log(String msg) {
        System.out.println("-- " + msg);
    }

    /**
     * Log a message; does nothing.
     */
    public void msg(String msg) {
    }

}
