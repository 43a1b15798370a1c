/*
 * Holds a topic list; the getter returns the live list itself, so callers fill it by adding.
 */
package com.soltelor.app.bean;

import java.util.ArrayList;
import java.util.List;

public class TopicsList extends Entity {

    private static final long serialVersionUID = 1L;

    private List<Topic> topicslist = new ArrayList<Topic>();

    public List<Topic> getTopicslist() {
        return topicslist;
    }

}
