package cz.pelraren.pexeso.core.utils.api;

/**
 * Which kind of till the app runs as. It decides the screen after login (GASTRO and MC: tables,
 * SHOP and PERSONAL: orders, BASIC: the calculator) and is stored by name (preferences, database
 * columns), so the names must not change.
 */
public enum AppType {
    GASTRO,
    SHOP,
    PERSONAL,
    BASIC,
    MC
}
