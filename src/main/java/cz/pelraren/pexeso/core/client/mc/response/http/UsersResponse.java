package cz.pelraren.pexeso.core.client.mc.response.http;

import cz.pelraren.pexeso.core.database.entity.user.User;
import java.util.List;

/**
 * Users sent by the MC server.
 */
public class UsersResponse {

    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

}
