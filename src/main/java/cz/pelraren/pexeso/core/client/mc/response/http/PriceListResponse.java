package cz.pelraren.pexeso.core.client.mc.response.http;

import com.google.gson.annotations.SerializedName;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import java.util.List;

/**
 * Price-list items sent by a server (the cloud storage or the MC server).
 */
public class PriceListResponse {

    @SerializedName("items")
    private List<PriceListItem> priceListItems;

    public List<PriceListItem> getPriceListItems() {
        return priceListItems;
    }

}
