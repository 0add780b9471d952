/*
 * Fills the vatManager field of CalculatorCalFragment from a Provider. create wraps the provider,
 * and injectMembers asks it for a VatManagerWrapper and passes that to injectVatManager, which
 * writes the package-visible field directly.
 */
package cz.pelraren.pexeso.ui.fragment.screen.Calculator;

import cz.pelraren.pexeso.core.repo.VatManagerWrapper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CalculatorCalFragment_MembersInjector implements MembersInjector<CalculatorCalFragment> {
  private final Provider<VatManagerWrapper> vatManagerProvider;

  public CalculatorCalFragment_MembersInjector(Provider<VatManagerWrapper> vatManagerProvider) {
    this.vatManagerProvider = vatManagerProvider;
  }

  public static MembersInjector<CalculatorCalFragment> create(
      Provider<VatManagerWrapper> vatManagerProvider) {
    return new CalculatorCalFragment_MembersInjector(vatManagerProvider);
  }

  @Override
  public void injectMembers(CalculatorCalFragment instance) {
    // Calls get() once per injected instance; whether the same wrapper comes back each time
    // depends on the provider's binding.
    injectVatManager(instance, vatManagerProvider.get());
  }

  public static void injectVatManager(CalculatorCalFragment instance, VatManagerWrapper vatManager) {
    instance.vatManager = vatManager;
  }
}
