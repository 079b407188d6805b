/*
 * Contract for one evaluation event: supplies rule and macro info builders and processes the event
 * info.
 */
package com.google.tagmanager;

abstract interface EvaluationEventInfo {
  public abstract RuleEvaluationFactory createDataLayerEventEvaluationInfoBuilder();

  public abstract MacroEvaluationInfoBuilder createMacroEvaluationInfoBuilder();

  public abstract void processEventInfo();
}
