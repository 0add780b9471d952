package cz.pelraren.pexeso.core.client.storage.parser.Pexeso;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.provedUniEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON answer that only says whether the server took the message.
 */
public class provedUniParser extends GsonParser<provedUniEntity> {

    public provedUniParser() {
        super(provedUniEntity.class);
    }
}
