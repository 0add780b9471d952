package cz.pelraren.pexeso.core.client.storage.entity.JAC;

import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import java.util.List;

/**
 * New JAC actions for this counter.
 */
public class GetGenListEntity {

    private List<GeneralJACEntity> data;

    public List<GeneralJACEntity> getData() {
        return data;
    }

}
