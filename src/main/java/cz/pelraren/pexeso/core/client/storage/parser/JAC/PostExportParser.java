package cz.pelraren.pexeso.core.client.storage.parser.JAC;

import cz.pelraren.pexeso.core.client.storage.entity.JAC.PostExportNewEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON answer of the JAC data import.
 */
public class PostExportParser extends GsonParser<PostExportNewEntity> {

    public PostExportParser() {
        super(PostExportNewEntity.class);
    }
}
