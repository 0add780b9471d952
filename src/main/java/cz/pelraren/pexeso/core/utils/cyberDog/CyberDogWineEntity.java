package cz.pelraren.pexeso.core.utils.cyberDog;

import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;

/**
 * One position of the wine dispenser as the robot reports it: the position, the wine type, how
 * full it is (percent) and the price-list item sold from it.
 */
public class CyberDogWineEntity {

    private String position;
    private int type;
    private double amount;
    private PriceListItem pli;

    public CyberDogWineEntity() {
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public PriceListItem getPli() {
        return pli;
    }

    public void setPli(PriceListItem pli) {
        this.pli = pli;
    }
}
