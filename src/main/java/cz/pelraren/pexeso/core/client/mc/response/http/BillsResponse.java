package cz.pelraren.pexeso.core.client.mc.response.http;

import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import java.util.List;

/**
 * Open bills sent by the MC server; each bill names its section.
 */
public class BillsResponse {

    private List<Bill> bills;

    public List<Bill> getBills() {
        return bills;
    }

}
