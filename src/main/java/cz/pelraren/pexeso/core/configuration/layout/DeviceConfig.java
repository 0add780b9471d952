package cz.pelraren.pexeso.core.configuration.layout;

/**
 * Layout constants of the device screen grid.
 */
public final class DeviceConfig {

    /**
     * Size in dp of one raster cell before the user picks one. The raster chooser offers 10 to 35
     * dp (seek bar 0-25 plus 10); the default sits in the middle of that range.
     */
    public static final int SCALE_DEFAULT = 20;

    private DeviceConfig() {
    }
}
