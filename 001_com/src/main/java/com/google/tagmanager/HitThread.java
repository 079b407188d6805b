/*
 * Runs queued Runnable tasks one at a time on a single background thread named GAThread. sendHit
 * stamps a hit with the current time and queues a task. On first use that task initializes the
 * TagDispatcher singleton with this queue and caches its HitStore, then stores the hit there.
 * Because this setup happens inside a task, the store is created and used on this thread.
 */
package com.google.tagmanager;

import android.content.Context;

import com.google.android.gms.common.util.VisibleForTesting;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

class HitThread extends Thread implements HitQueue {
  private volatile HitStore hitStore;
  private final Context context;
  private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
  private volatile boolean errorOccurred = false;
  private volatile boolean shutdown = false;
  private static HitThread instance;

  /**
   * Keeps the application context, so the long-lived thread holds no shorter-lived context, and a
   * null context stays null. The thread starts as soon as it is constructed.
   */
  private HitThread(Context context) {
    super("GAThread");
    if (context != null) {
      this.context = context.getApplicationContext();
    } else {
      this.context = context;
    }
    start();
  }

  static HitThread getInstance(Context context) {
    if (instance == null) {
      instance = new HitThread(context);
    }
    return instance;
  }

  @Override
  public void sendHit(String hit) {
    queueHit(hit, System.currentTimeMillis());
  }

  @VisibleForTesting
  void queueHit(final String hit, final long timestamp) {
    final HitQueue thread = this;
    queueToThread(new Runnable() {
          @Override
          public void run() {
            if (HitThread.this.hitStore == null) {
              TagDispatcher dispatcher = TagDispatcher.getInstance();
              dispatcher.initialize(HitThread.this.context, thread);
              HitThread.this.hitStore = dispatcher.getStore();
            }
            HitThread.this.hitStore.putHit(timestamp, hit);
          }
        });
  }

  @Override
  public void queueToThread(Runnable task) {
    this.queue.add(task);
  }

  private String stackTraceToString(Throwable throwable) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Writes the trace into an in-memory buffer, and the flush comes before reading so that any
    // buffered output reaches the byte array.
    PrintStream stream = new PrintStream(out);
    throwable.printStackTrace(stream);
    stream.flush();
    return new String(out.toByteArray());
  }

  @Override
  public void run() {
    while (!this.shutdown) {
      try {
        try {
          // take blocks until a task arrives. Once errorOccurred is set, tasks are still drained
          // but never run, so the queue does not grow.
          Runnable r = this.queue.take();
          if (!this.errorOccurred)
            r.run();
        } catch (InterruptedException ie) {
          Logger2.i(ie.toString());
        }
      } catch (Throwable t) {
        // Any Throwable from a task is logged with its full trace and stops task execution for the
        // rest of the thread's life.
        Logger2.e("Error on GAThread: " + stackTraceToString(t));
        Logger2.e("Google Analytics is shutting down.");
        this.errorOccurred = true;
      }
    }
  }
}
