package cz.pelraren.pexeso.core.client.storage.parser.Pexeso;

import cz.pelraren.pexeso.core.client.mc.response.http.GroupsResponse;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;

/**
 * JSON groups of the cloud price list.
 */
public class getGroupsParser extends GsonParser<GroupsResponse> {

    public getGroupsParser() {
        super(GroupsResponse.class);
    }
}
