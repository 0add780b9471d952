/*
 * Fills the preferences field of CalculatorFragment from a Provider. create wraps the provider,
 * and injectMembers fetches one Preferences per call and hands it to injectPreferences, which
 * assigns the field directly.
 */
package cz.pelraren.pexeso.ui.fragment.screen.Calculator;

import cz.pelraren.pexeso.ui.fragment.screen.CalculatorFragment;
import cz.pelraren.shared.repo.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CalculatorFragment_MembersInjector implements MembersInjector<CalculatorFragment> {
  private final Provider<Preferences> preferencesProvider;

  public CalculatorFragment_MembersInjector(Provider<Preferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<CalculatorFragment> create(
      Provider<Preferences> preferencesProvider) {
    return new CalculatorFragment_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(CalculatorFragment instance) {
    // Calls get() once per injected instance; whether that yields a shared Preferences depends on
    // the provider's binding.
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(CalculatorFragment instance, Preferences preferences) {
    instance.preferences = preferences;
  }
}
