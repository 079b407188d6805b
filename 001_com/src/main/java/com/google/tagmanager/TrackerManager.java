package com.google.tagmanager;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Fetches the GoogleAnalytics instance lazily and routes its logging through Logger2.
 */
class TrackerManager {
  private Context context;
  private GoogleAnalytics analyticsManager;

  TrackerManager(Context context) {
    this.context = context;
  }

  public Tracker getTracker(String accountId) {
    // The first tracker request creates the instance. Synchronization ensures only one setup runs.
    ensureInitialized();
    return analyticsManager.getTracker(accountId);
  }

  public void close(Tracker tracker) {
    // Requires a prior getTracker call; analyticsManager is null until then.
    analyticsManager.closeTracker(tracker.getName());
  }

  private synchronized void ensureInitialized() {
    if (analyticsManager == null) {
      analyticsManager = GoogleAnalytics.getInstance(context);
      // Routes GA output through Logger2 so it obeys the GTM log level.
      analyticsManager.setLogger(new GaLoggerAdapter());
    }
  }

  static class GaLoggerAdapter implements com.google.analytics.tracking.android.Logger {
    @Override
    public void error(String s) {
      Logger2.e(s);
    }

    @Override
    public void error(Exception e) {
        // Empty message; the exception carries the detail.
        Logger2.e("", e);
    }

    @Override
    public void info(String s) {
        Logger2.i(s);
    }

    @Override
    public void verbose(String s) {
        Logger2.v(s);
    }

    @Override
    public void warn(String s) {
        Logger2.w(s);
    }

    /**
     * <p>Providing no logger setting solution for GA since it's log level is same as GTM's.
     * All underlying logger's will get output as set by GTM's.</p>
     * {@inheritDoc}.
     */
    @Override
    public com.google.analytics.tracking.android.Logger.LogLevel getLogLevel() {
      Logger.LogLevel logLevel = Logger2.getLogLevel();
      // A null GTM level maps to ERROR.
      return (null == logLevel)
          ? com.google.analytics.tracking.android.Logger.LogLevel.ERROR
          : toGaLogLevel(logLevel);
    }

    /**
     * <p>Providing no logger setting support for GA since it's log level is same as GTM's.
     * Applications are required to use the GTM's log level setting instead.</p>
     * {@inheritDoc}
     */
    @Override
    public void setLogLevel(com.google.analytics.tracking.android.Logger.LogLevel logLevel) {
      // Ignored; the level changes only through the GTM logger.
      Logger2.w("GA uses GTM logger. Please use TagManager.getLogger().setLogLevel(LogLevel) instead.");
    }

    private static com.google.analytics.tracking.android.Logger.LogLevel toGaLogLevel(
        Logger.LogLevel logLevel) {
      final com.google.analytics.tracking.android.Logger.LogLevel gaLevel;
      switch(logLevel) {
        case NONE:
        case ERROR:
          // There's no NONE log level for GA. Falling back to ERROR since it's the default log level.
          gaLevel = com.google.analytics.tracking.android.Logger.LogLevel.ERROR;
          break;
        case WARNING:
          gaLevel = com.google.analytics.tracking.android.Logger.LogLevel.WARNING;
          break;
        case INFO:
        case DEBUG:
          // There's no DEBUG log level in GA. Falling back to INFO since both DEBUG and INFO show informational messages.
          gaLevel = com.google.analytics.tracking.android.Logger.LogLevel.INFO;
          break;
        case VERBOSE:
          gaLevel = com.google.analytics.tracking.android.Logger.LogLevel.VERBOSE;
          break;
        // Unexpected levels fall back to ERROR, the same as NONE.
        default:
          gaLevel = com.google.analytics.tracking.android.Logger.LogLevel.ERROR;
          break;
      }
      return gaLevel;
    }
  }
}
