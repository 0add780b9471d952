package cz.pelraren.pexeso.core.client.install;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the licence server for this device and licence key: whether the licence is valid,
 * until when, the server's text, and the paid or trial modules. Nothing but this answer makes a
 * licence valid.
 */
public class LicenceResponse {

    /** Paid modules the server can grant. */
    public enum AppModule {
        STORAGE,
        BACKUP,
        UNLIMITED,
        CUSTOMERS
    }

    /** One module of the licence, in its full or trial version. */
    public static class ModuleExtension {
        private AppModule module;
        private boolean fullVersion;
        private boolean trialVersion;

        /** @return the module, {@code null} for a module this version does not know */
        public AppModule getModule() {
            return module;
        }

        public boolean isFullVersion() {
            return fullVersion;
        }

        public boolean isTrialVersion() {
            return trialVersion;
        }
    }

    @SerializedName("valid")
    private Boolean valid;

    @SerializedName("dateEnd")
    private String dateEndString;

    @SerializedName("text")
    private String responseText;

    @SerializedName("extensions")
    private List<ModuleExtension> extensions;

    /** @return {@code true} only when the server said the licence is valid */
    public boolean licenceIsOk() {
        return Boolean.TRUE.equals(valid);
    }

    public String getDateEndString() {
        return dateEndString;
    }

    public String getResponseText() {
        return responseText == null ? "" : responseText;
    }

    /** @return the modules of the licence, empty when the server named none */
    public List<ModuleExtension> getExtensions() {
        return extensions == null ? new ArrayList<ModuleExtension>() : extensions;
    }
}
