package cz.pelraren.pexeso.core.client.storage.parser.Pexeso;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EshopListEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON list of e-shop goods.
 */
public class GetEshopParser extends GsonParser<EshopListEntity> {

    public GetEshopParser() {
        super(EshopListEntity.class);
    }
}
