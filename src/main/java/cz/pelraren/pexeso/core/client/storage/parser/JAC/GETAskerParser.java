package cz.pelraren.pexeso.core.client.storage.parser.JAC;

import cz.pelraren.pexeso.core.client.storage.entity.JAC.GETAskerEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON answer of the JAC check endpoint.
 */
public class GETAskerParser extends GsonParser<GETAskerEntity> {

    public GETAskerParser() {
        super(GETAskerEntity.class);
    }
}
