/*
 * A serializable search group holding a name and a copied list of site ids. Equality and hash use
 * only the id, so a renamed copy still matches its original in lists and maps.
 */
package com.obvezo.application.ui.read.net;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search group: a name and the ids (hosts) of the sites searched together. Two groups are the
 * same group when their ids match, so an edited copy coming back in an Intent finds its original.
 */
public class SimpleTogetherSite implements Serializable {
    private String id;
    private String name;
    private ArrayList<String> ids;

    public SimpleTogetherSite(String id, String name, List<String> ids) {
        this.id = id;
        this.name = name;
        // Copied, so later changes to the caller's list do not reach the group.
        this.ids = new ArrayList<>(ids);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getIds() {
        return ids;
    }

    @Override
    public boolean equals(Object o) {
        // The name and the id list are ignored, and id must not be null for equals or hashCode.
        return o instanceof SimpleTogetherSite && id.equals(((SimpleTogetherSite) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
