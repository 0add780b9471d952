package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * Plain answer of the vendor server: "ok" or the reason why not.
 */
public class GeneralEntity {

    private String response;

    public String getResponse() {
        return response;
    }

}
