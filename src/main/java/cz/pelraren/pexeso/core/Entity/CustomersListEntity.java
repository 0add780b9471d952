package cz.pelraren.pexeso.core.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The customers loaded from the customer service.
 */
public class CustomersListEntity {

    private final List<CustomersEntity> entityList = new ArrayList<>();

    public CustomersListEntity() {
    }

    public List<CustomersEntity> getEntityList() {
        return entityList;
    }
}
