/*
 * Holds a user list; the getter returns the live list itself, so callers fill it by adding.
 */
package com.soltelor.app.bean;

import java.util.ArrayList;
import java.util.List;

public class UserList extends Entity {

    private static final long serialVersionUID = 1L;

    private List<User> userlist = new ArrayList<User>();


    public List<User> getUserlist() {
        return userlist;
    }


}
