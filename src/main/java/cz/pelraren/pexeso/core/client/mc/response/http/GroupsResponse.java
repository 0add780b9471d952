package cz.pelraren.pexeso.core.client.mc.response.http;

import cz.pelraren.pexeso.core.database.entity.bill.Group;
import java.util.List;

/**
 * Price-list groups sent by a server (the cloud storage or the MC server).
 */
public class GroupsResponse {

    private List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }

}
