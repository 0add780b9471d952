package cz.pelraren.pexeso.core.client.storage.parser.Pexeso;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON list of banners.
 */
public class ComercialParser extends GsonParser<ComercialList> {

    public ComercialParser() {
        super(ComercialList.class);
    }
}
