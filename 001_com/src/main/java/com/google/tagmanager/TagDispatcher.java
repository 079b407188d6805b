/*
 * Process-wide dispatcher that sends stored hits from a HitStore on a timer. initialize supplies
 * the application context and HitQueue. The first getStore call creates the DiskHitStore, starts
 * the main-looper timer, marks the dispatcher initialized, runs any dispatch requested earlier and
 * registers a ConnectivityReceiver. Each timer tick is a message with what 1 and obj LOCK that
 * calls dispatch, which runs store.dispatch on the HitQueue thread. The timer pauses while the
 * store reports empty (powerSaveMode) or connectivity is off (dispatchEnabled false).
 */
package com.google.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.util.VisibleForTesting;

class TagDispatcher extends DispatchPolicy {
  private static final Object LOCK = new Object();
  private static TagDispatcher instance;

  private Context context;
  private Handler handler;
  private int dispatchPeriod = 30 * 60;
  private boolean dispatchEnabled = true;
  private boolean dispatchPending = true;
  private boolean initialized = false;
  private boolean receiverEnabled = true;
  private volatile HitQueue threadQueue;
  private HitStore store;
  private StoreStateListener storeEmptyListener =
      new StoreStateListener() {
        @Override
        public void reportStoreIsEmpty(boolean isEmpty) {
          updatePowerSaveState(isEmpty, dispatchEnabled);
        }
      };

  private ConnectivityReceiver connectivityReceiver;

  private boolean powerSaveMode = false;

  public static TagDispatcher getInstance() {
    if (instance == null) {
      instance = new TagDispatcher();
    }
    return instance;
  }

  private TagDispatcher() {
  }

  private void registerConnectivityReceiver() {
    connectivityReceiver = new ConnectivityReceiver(this);
    connectivityReceiver.register(context);
  }

  private void startDispatchTimer() {
    handler = new Handler(context.getMainLooper(), new Handler.Callback() {
      @Override
      public boolean handleMessage(Message message) {
        // The LOCK object tags this class's own messages so removeMessages cancels exactly them.
        // After dispatching, the handler re-arms itself every dispatchPeriod seconds unless the
        // store is empty.
        if (1 == message.what && LOCK.equals(message.obj)) {
          dispatch();
          if (dispatchPeriod > 0 && !powerSaveMode) {
            handler.sendMessageDelayed(handler.obtainMessage(1, LOCK), dispatchPeriod * 1000);
          }
        }
        return true;
      }
    });

    if (dispatchPeriod > 0) {
      handler.sendMessageDelayed(handler.obtainMessage(1, LOCK), dispatchPeriod * 1000);
    }
  }

  synchronized void initialize(Context context, HitQueue threadQueue) {
    // Only the first call takes effect; later contexts and queues are ignored.
    if (this.context == null) {
      this.context = context.getApplicationContext();
      if (this.threadQueue == null) {
        this.threadQueue = threadQueue;
      }
    }
  }

  synchronized HitStore getStore() {
    if (store == null) {
      if (context == null) {
        throw new IllegalStateException("Cant get a store unless we have a context");
      }
      store = new DiskHitStore(storeEmptyListener, context);
    }

    if (handler == null) {
      startDispatchTimer();
    }

    // Initialized
    initialized = true;

    // Run pending dispatch
    if (dispatchPending) {
      dispatch();
      dispatchPending = false;
    }

    // Setup connectivity receiver
    if (connectivityReceiver == null && receiverEnabled) {
      registerConnectivityReceiver();
    }

    return store;
  }

  public synchronized void dispatch() {
    // Calls made before getStore has run are remembered in dispatchPending and replayed by
    // getStore.
    if (!initialized) {
      Logger2.v("Dispatch call queued. Dispatch will run once initialization is complete.");
      dispatchPending = true;
      return;
    }

    threadQueue.queueToThread(new Runnable() {
      @Override
      public void run() {
        store.dispatch();
      }
    });
  }

  public synchronized void setDispatchPeriod(int dispatchSeconds) {
    if (handler == null) {
      Logger2.v(
          "Dispatch period set with null handler. Dispatch will run once initialization is complete.");
      dispatchPeriod = dispatchSeconds;
      return;
    }

    // A tick is pending only under these conditions, so only then is it removed. Example: changing
    // 1800 to 60 cancels the 30-minute tick and posts one due in 60 seconds; a value of 0 or less
    // stops periodic dispatch.
    if (!powerSaveMode && dispatchEnabled && dispatchPeriod > 0) {
      handler.removeMessages(1 /* what */, LOCK /* obj */);
    }

    dispatchPeriod = dispatchSeconds;

    if (dispatchSeconds > 0 && !powerSaveMode && dispatchEnabled) {
      handler.sendMessageDelayed(handler.obtainMessage(1/* what */, LOCK), dispatchSeconds * 1000);
    }
  }

  @VisibleForTesting
  synchronized void updatePowerSaveState(boolean storeIsEmpty, boolean connected) {
    // Relies on the handler that getStore creates. Example: if the store turns non-empty while
    // connected, the paused timer is re-posted and power-save ends.
    if (powerSaveMode != storeIsEmpty || dispatchEnabled != connected) {
      if ((storeIsEmpty || !connected) && dispatchPeriod > 0) {
        handler.removeMessages(1 /* what */, LOCK /* obj */);
      }
      if (!storeIsEmpty && connected && dispatchPeriod > 0) {
        handler.sendMessageDelayed(handler.obtainMessage(1 /* what */, LOCK), dispatchPeriod * 1000);
      }
      Logger2.v("PowerSaveMode " + (!storeIsEmpty && connected ? "terminated." : "initiated."));
      powerSaveMode = storeIsEmpty;
      dispatchEnabled = connected;
    }
  }

  @Override
  synchronized void setPowerSaveMode(boolean connected) {
    // Keeps the current store-empty state and changes only connectivity.
    updatePowerSaveState(powerSaveMode, connected);
  }

  @Override
  synchronized void rescheduleDispatch() {
    if (!powerSaveMode && dispatchEnabled && dispatchPeriod > 0) {
      // Replaces the pending tick with an immediate one, which dispatches and then re-arms the
      // normal period.
      handler.removeMessages(1 /* what */, LOCK /* obj */);
      handler.sendMessage(handler.obtainMessage(1, LOCK));
    }
  }
}
