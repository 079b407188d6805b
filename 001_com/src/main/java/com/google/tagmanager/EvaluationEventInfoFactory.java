/*
 * Creates EvaluationEventInfo objects for macro or data-layer events from a string argument, and
 * reports debug mode.
 */
package com.google.tagmanager;

abstract interface EvaluationEventInfoFactory
{
  public abstract EvaluationEventInfo createMacroEvalutionEventInfo(String paramString);

  public abstract EvaluationEventInfo createDataLayerEventEvaluationEventInfo(String paramString);

  public abstract boolean debugMode();
}
