package cz.pelraren.pexeso.core.Entity.DisplayPX;

import java.util.ArrayList;
import java.util.List;

/**
 * A message for the PX customer display: type 0 is the welcome screen, type 1 the bill with its
 * lines and total.
 */
public class MessageEtity {

    private int type;
    private String totalPrice;
    private List<BillItemEntity> list = new ArrayList<>();

    public MessageEtity() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public List<BillItemEntity> getList() {
        return list;
    }

    public void setList(List<BillItemEntity> list) {
        this.list = list == null ? new ArrayList<BillItemEntity>() : list;
    }
}
