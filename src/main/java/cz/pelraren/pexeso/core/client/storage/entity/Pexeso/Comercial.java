package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * One banner: the image and the page it links to.
 */
public class Comercial {

    private String banner;
    private String url;

    public String getBanner() {
        return banner;
    }

    public String getUrl() {
        return url;
    }

}
