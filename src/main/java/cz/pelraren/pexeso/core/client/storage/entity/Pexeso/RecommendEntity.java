package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * Answer to a sent questionnaire: whether the server took it.
 */
public class RecommendEntity {

    private boolean odpoved;

    public boolean isOdpoved() {
        return odpoved;
    }

}
