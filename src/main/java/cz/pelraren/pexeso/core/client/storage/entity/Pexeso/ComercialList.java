package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

import java.util.List;

/**
 * Banners to show.
 */
public class ComercialList {

    private List<Comercial> data;

    public List<Comercial> getData() {
        return data;
    }

}
