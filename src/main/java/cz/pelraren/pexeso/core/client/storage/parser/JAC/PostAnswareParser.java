package cz.pelraren.pexeso.core.client.storage.parser.JAC;

import cz.pelraren.pexeso.core.client.storage.entity.JAC.PostExportEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON answer of the JAC post endpoints: whether the server took the message, and its id.
 */
public class PostAnswareParser extends GsonParser<PostExportEntity> {

    public PostAnswareParser() {
        super(PostExportEntity.class);
    }
}
