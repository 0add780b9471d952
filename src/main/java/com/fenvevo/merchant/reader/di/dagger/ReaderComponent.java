package com.fenvevo.merchant.reader.di.dagger;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity;
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment;
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment;
import com.fenvevo.migration.MigrationTrialHelper;

/**
 * The reader module's object graph: the objects the API and the screens ask for, and the
 * injection of the screens' fields. {@link DaggerReaderComponent} builds it by hand from the
 * module's factories and injectors.
 */
public interface ReaderComponent {

    IdentityModel identityModel();

    AffiliateModel affiliateModel();

    IdentityPreferencesManager identityPreferencesManager();

    MigrationTrialHelper migrationTrialHelper();

    ConfigProvider configProvider();

    void inject(LoginActivity activity);

    void inject(SSOLoginActivity activity);

    void inject(CardReaderPageActivity activity);

    void inject(CardReaderPaymentAPIDrivenPageActivity activity);

    void inject(CardReaderSetupActivity activity);

    void inject(BtTroubleshootingActivity activity);

    void inject(ReadCardFragment fragment);

    void inject(TxSuccessFragment fragment);
}
