package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

import java.util.List;

/**
 * VAT rates of the cloud price list.
 */
public class VATStorageRespond {

    private List<VATcm> vats;

    public List<VATcm> getVats() {
        return vats;
    }

}
