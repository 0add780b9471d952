package cz.pelraren.pexeso.core.client.mc.response.http;

import cz.pelraren.pexeso.core.database.entity.bill.Section;
import java.util.List;

/**
 * Sections (rooms) sent by the MC server.
 */
public class SectionsResponse {

    private List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }

}
