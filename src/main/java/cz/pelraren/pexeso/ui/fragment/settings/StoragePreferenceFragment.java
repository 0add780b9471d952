package cz.pelraren.pexeso.ui.fragment.settings;

/**
 * The page the help web view (WebViewActivity) opens for the storage module. It is null until a
 * storage screen asks for a page of its own; the web view then opens its default help page.
 */
public class StoragePreferenceFragment {

    private static String sUrlForView = null;

    private StoragePreferenceFragment() {
    }

    public static String getUrlForView() {
        return sUrlForView;
    }
}
