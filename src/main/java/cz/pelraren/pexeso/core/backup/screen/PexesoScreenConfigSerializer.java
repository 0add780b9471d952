package cz.pelraren.pexeso.core.backup.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

/**
 * Writes a screen as {id, screenId, name, appType, deleted, buttons: [...]}; the buttons are
 * written with their positions saved into their JSON columns first (PexesoButtonProperties.onSave).
 */
public class PexesoScreenConfigSerializer implements JsonSerializer<PexesoScreenConfig> {

    public static final String ID = "id";
    public static final String SCREEN_ID = "screenId";
    public static final String NAME = "name";
    public static final String APP_TYPE = "appType";
    public static final String DELETED = "deleted";
    public static final String BUTTONS = "buttons";

    public PexesoScreenConfigSerializer() {
    }

    @Override
    public JsonElement serialize(PexesoScreenConfig src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty(ID, src.getId());
        json.addProperty(SCREEN_ID, src.getScreenId());
        json.addProperty(NAME, src.getName());
        if (src.getAppType() != null)
            json.addProperty(APP_TYPE, src.getAppType().toString());
        json.addProperty(DELETED, src.isDeleted());
        JsonArray buttons = new JsonArray();
        if (src.getPropertiesNonPersistent() != null) {
            for (PexesoButtonProperties button : src.getPropertiesNonPersistent()) {
                button.onSave();
                buttons.add(context.serialize(button, PexesoButtonProperties.class));
            }
        }
        json.add(BUTTONS, buttons);
        return json;
    }
}
