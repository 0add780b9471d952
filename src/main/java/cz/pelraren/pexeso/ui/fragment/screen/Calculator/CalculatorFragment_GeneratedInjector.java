/*
 * Declares the single method through which CalculatorFragment receives its injected fields.
 */
package cz.pelraren.pexeso.ui.fragment.screen.Calculator;

import cz.pelraren.pexeso.ui.fragment.screen.CalculatorFragment;
public interface CalculatorFragment_GeneratedInjector {
  void injectCalculatorFragment(CalculatorFragment calculatorFragment);
}
