package cz.pelraren.pexeso.core.configuration;

import cz.pelraren.pexeso.core.client.install.LicenceResponse;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * What the licence allows, read from the module flags the licence check stores.
 */
public final class PexesoLicenceRestrictionsUtils {

    private PexesoLicenceRestrictionsUtils() {
    }

    /** A paid licence is in use (basic, unlimited or the STO module). */
    public static boolean isFullVersion() {
        return PrefUtils.isUsingPaidLicense();
    }

    /** Whether the licence check turned the given module on. */
    public static boolean hasFullModule(LicenceResponse.AppModule module) {
        if (module == LicenceResponse.AppModule.BACKUP) {
            return PrefUtils.getBackupModule();
        }
        if (module == LicenceResponse.AppModule.STORAGE) {
            return PrefUtils.getStorage();
        }
        if (module == LicenceResponse.AppModule.UNLIMITED) {
            return PrefUtils.getModulUnlimited();
        }
        if (module == LicenceResponse.AppModule.CUSTOMERS) {
            return PrefUtils.getModulCustomers();
        }
        return false;
    }
}
