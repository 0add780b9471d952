/*
 * Declares the single method through which CalculatorCalFragment receives its injected fields.
 */
package cz.pelraren.pexeso.ui.fragment.screen.Calculator;

public interface CalculatorCalFragment_GeneratedInjector {
  void injectCalculatorCalFragment(CalculatorCalFragment calculatorCalFragment);
}
