package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

import java.util.List;

/**
 * Goods offered in the e-shop.
 */
public class EshopListEntity {

    private List<EshopItem> data;

    public List<EshopItem> getData() {
        return data;
    }

    /** One offer of the e-shop. */
    public static class EshopItem {
        private int id;
        private String name;
        private String price;
        private String url;
        private String image;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }

}
