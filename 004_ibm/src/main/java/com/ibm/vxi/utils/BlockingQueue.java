package com.ibm.vxi.utils;

import java.util.LinkedList;

/**
 * A first-in first-out queue whose reader waits until an element is there; the RTP sender, speaker and
 * recorder pass audio buffers between threads with it.
 */
public class BlockingQueue
{
  private final LinkedList elements = new LinkedList();

  public synchronized void addElement(Object element)
  {
    elements.addLast(element);
    notifyAll();
  }

  /** Removes and returns the oldest element, waiting for one while the queue is empty. */
  public synchronized Object firstElement() throws InterruptedException
  {
    while (elements.isEmpty())
    {
      wait();
    }
    return elements.removeFirst();
  }

  public synchronized int getSize()
  {
    return elements.size();
  }

  public synchronized void clear()
  {
    elements.clear();
  }
}
