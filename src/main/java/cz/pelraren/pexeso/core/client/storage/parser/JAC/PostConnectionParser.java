package cz.pelraren.pexeso.core.client.storage.parser.JAC;

import cz.pelraren.pexeso.core.client.storage.entity.JAC.PostConnectionEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON answer of the JAC login: proved flag, token and message.
 */
public class PostConnectionParser extends GsonParser<PostConnectionEntity> {

    public PostConnectionParser() {
        super(PostConnectionEntity.class);
    }
}
