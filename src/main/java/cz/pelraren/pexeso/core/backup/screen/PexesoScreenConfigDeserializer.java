package cz.pelraren.pexeso.core.backup.screen;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

/**
 * Reads a screen written by PexesoScreenConfigSerializer; every button gets its screen back as
 * its config.
 */
public class PexesoScreenConfigDeserializer implements JsonDeserializer<PexesoScreenConfig> {

    public PexesoScreenConfigDeserializer() {
    }

    @Override
    public PexesoScreenConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonObject())
            throw new JsonParseException("screen config must be an object");
        JsonObject o = json.getAsJsonObject();
        PexesoScreenConfig config = new PexesoScreenConfig();
        if (o.has(PexesoScreenConfigSerializer.ID))
            config.setId(o.get(PexesoScreenConfigSerializer.ID).getAsInt());
        if (o.has(PexesoScreenConfigSerializer.SCREEN_ID))
            config.setScreenId(o.get(PexesoScreenConfigSerializer.SCREEN_ID).getAsInt());
        if (o.has(PexesoScreenConfigSerializer.NAME) && !o.get(PexesoScreenConfigSerializer.NAME).isJsonNull())
            config.setName(o.get(PexesoScreenConfigSerializer.NAME).getAsString());
        if (o.has(PexesoScreenConfigSerializer.APP_TYPE) && !o.get(PexesoScreenConfigSerializer.APP_TYPE).isJsonNull()) {
            try {
                config.setAppType(AppType.valueOf(o.get(PexesoScreenConfigSerializer.APP_TYPE).getAsString()));
            } catch (IllegalArgumentException e) {
                throw new JsonParseException("unknown app type " + o.get(PexesoScreenConfigSerializer.APP_TYPE), e);
            }
        }
        if (o.has(PexesoScreenConfigSerializer.DELETED))
            config.setDeleted(o.get(PexesoScreenConfigSerializer.DELETED).getAsBoolean());
        List<PexesoButtonProperties> buttons = new ArrayList<>();
        if (o.has(PexesoScreenConfigSerializer.BUTTONS) && o.get(PexesoScreenConfigSerializer.BUTTONS).isJsonArray()) {
            for (JsonElement element : o.getAsJsonArray(PexesoScreenConfigSerializer.BUTTONS)) {
                PexesoButtonProperties button = context.deserialize(element, PexesoButtonProperties.class);
                if (button == null)
                    continue;
                button.setConfig(config);
                buttons.add(button);
            }
        }
        config.setPropertiesNonPersistent(buttons);
        return config;
    }
}
