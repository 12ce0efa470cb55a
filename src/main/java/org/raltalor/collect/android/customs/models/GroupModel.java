/*
 * Holds one form group: its id, the ids of its forms, a display name, an image and a drawable
 * resource, with no setters and getters only for id, forms and name.
 */
package org.raltalor.collect.android.customs.models;

import java.util.List;

public class GroupModel {

    private String id;
    /**
     * Form ids in config order; the list is the one passed to the constructor.
     */
    private List<String> forms;
    private String name;
    private String image;
    private int drawable;

    public GroupModel(String id, List<String> forms, String name, String image, int drawable) {
        this.id = id;
        this.forms = forms;
        this.name = name;
        this.image = image;
        this.drawable = drawable;
    }

    public String getId() {
        return id;
    }

    public List<String> getForms() {
        return forms;
    }

    public String getName() {
        return name;
    }
}
