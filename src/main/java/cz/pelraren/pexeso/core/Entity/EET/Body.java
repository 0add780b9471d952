package cz.pelraren.pexeso.core.Entity.EET;

/**
 * The SOAP body of an EET request: holds the sale message.
 */
public class Body {

    private Trzba trzba;

    public Body() {
    }

    public Body(Trzba trzba) {
        this.trzba = trzba;
    }

    public Trzba getTrzba() {
        return trzba;
    }

    public void setTrzba(Trzba trzba) {
        this.trzba = trzba;
    }
}
