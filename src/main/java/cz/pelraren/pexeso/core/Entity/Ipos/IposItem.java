package cz.pelraren.pexeso.core.Entity.Ipos;

/**
 * An IPOS display request: {"template": ..., "data": {item}}.
 */
public class IposItem {

    private String template;
    private ItemIpos data;

    public IposItem() {
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public ItemIpos getData() {
        return data;
    }

    public void setData(ItemIpos data) {
        this.data = data;
    }
}
