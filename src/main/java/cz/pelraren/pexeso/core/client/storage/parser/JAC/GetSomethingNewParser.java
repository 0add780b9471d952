package cz.pelraren.pexeso.core.client.storage.parser.JAC;

import cz.pelraren.pexeso.core.client.storage.entity.JAC.GetGenListEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON list of new JAC actions for this counter.
 */
public class GetSomethingNewParser extends GsonParser<GetGenListEntity> {

    public GetSomethingNewParser() {
        super(GetGenListEntity.class);
    }
}
