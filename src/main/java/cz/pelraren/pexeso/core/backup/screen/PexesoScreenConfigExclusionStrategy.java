package cz.pelraren.pexeso.core.backup.screen;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

/**
 * Leaves out a button's reference to its screen when screens are written with their buttons:
 * the screen already holds the button, and following the reference would loop. The
 * deserializer puts the reference back.
 */
public class PexesoScreenConfigExclusionStrategy implements ExclusionStrategy {

    public PexesoScreenConfigExclusionStrategy() {
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getDeclaringClass() == PexesoButtonProperties.class && PexesoButtonProperties.CONFIG.equals(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
