package cz.pelraren.pexeso.core.client.storage.parser.JAC;

import cz.pelraren.pexeso.core.client.storage.entity.JAC.StopOrderEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON answer of the JAC order pause.
 */
public class PostStopOrderParser extends GsonParser<StopOrderEntity> {

    public PostStopOrderParser() {
        super(StopOrderEntity.class);
    }
}
