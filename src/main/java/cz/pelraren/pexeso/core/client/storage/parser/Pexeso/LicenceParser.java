package cz.pelraren.pexeso.core.client.storage.parser.Pexeso;

import cz.pelraren.pexeso.core.client.install.LicenceResponse;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON answer of the licence check. Whether the licence is valid comes only from this answer.
 */
public class LicenceParser extends GsonParser<LicenceResponse> {

    public LicenceParser() {
        super(LicenceResponse.class);
    }
}
