package cz.pelraren.pexeso.core.client.rozvoz;

import java.util.List;

/**
 * Incoming calls not yet handed to this licence.
 */
public class GetNumberResponse {

    public List<NumberData> data;

}
