/*
 * Contract for creating evaluation results and rules-evaluation objects.
 */
package com.google.tagmanager;

interface RuleEvaluationFactory {

  EvaluationResult createAndAddResult();

  RulesEvaluation createRulesEvaluation();

}
