package cz.pelraren.pexeso.core.client.storage.parser.Pexeso;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.VATStorageRespond;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON VAT rates of the cloud price list.
 */
public class getVatParser extends GsonParser<VATStorageRespond> {

    public getVatParser() {
        super(VATStorageRespond.class);
    }
}
