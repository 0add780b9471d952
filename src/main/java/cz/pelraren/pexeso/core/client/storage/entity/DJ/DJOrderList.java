package cz.pelraren.pexeso.core.client.storage.entity.DJ;

import java.util.List;

/**
 * New Dáme jídlo orders of the restaurant.
 */
public class DJOrderList {

    private List<DJOrder> data;

    public List<DJOrder> getData() {
        return data;
    }

}
