package cz.pelraren.pexeso.core.client.storage.parser.Pexeso;

import cz.pelraren.pexeso.core.client.mc.response.http.PriceListResponse;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON items of the cloud price list.
 */
public class getItemsPraser extends GsonParser<PriceListResponse> {

    public getItemsPraser() {
        super(PriceListResponse.class);
    }
}
