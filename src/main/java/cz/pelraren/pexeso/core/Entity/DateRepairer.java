package cz.pelraren.pexeso.core.Entity;

/**
 * A date text found in a backup in the old form and the same date in the form Gson reads, used to
 * rewrite a backup that fails to parse.
 */
public class DateRepairer {

    private String dateOld;
    private String dateNew;

    public DateRepairer() {
    }

    public String getDateOld() {
        return dateOld;
    }

    public void setDateOld(String dateOld) {
        this.dateOld = dateOld;
    }

    public String getDateNew() {
        return dateNew;
    }

    public void setDateNew(String dateNew) {
        this.dateNew = dateNew;
    }
}
