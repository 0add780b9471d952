package cz.pelraren.pexeso.core.client.mc.response.http;

import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import java.util.List;

/**
 * VAT rates sent by the MC server.
 */
public class VatsResponse {

    private List<VAT> vats;

    public List<VAT> getVats() {
        return vats;
    }

}
