package cz.pelraren.pexeso.core.Entity.Ipos;

/**
 * An IPOS display request showing the amount to pay: {"template": ..., "data": {"total": ...}}.
 */
public class IposTotal {

    private String template;
    private Total data;

    public IposTotal() {
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public Total getData() {
        return data;
    }

    public void setData(Total data) {
        this.data = data;
    }
}
