package cz.pelraren.pexeso.core.Entity.Ipos;

/**
 * Data of the IPOS display template "pexesoTotal".
 */
public class Total {

    private String total;

    public Total() {
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
