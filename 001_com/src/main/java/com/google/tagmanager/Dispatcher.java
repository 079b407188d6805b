/*
 * Contract for sending batches of Hit objects: a readiness check, dispatch and close.
 */
package com.google.tagmanager;

import java.util.List;

abstract interface Dispatcher {
  public abstract boolean okToDispatch();

  public abstract void dispatchHits(List<Hit> hits);

  public abstract void close();
}
