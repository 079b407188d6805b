/*
 * Contract for submitting hit strings and running tasks on the queue's thread.
 */
package com.google.tagmanager;

abstract interface HitQueue {
  public abstract void sendHit(String hit);

  public abstract void queueToThread(Runnable task);
}
