/*
 * Holds a category id, name and image address, all fixed at construction and never changed
 * afterwards.
 */
package com.apps.model;

/**
 * A category shown with an image, as the semi vocal sections are.
 */
public class Category2 {
    private String id;
    private String name;
    /**
     * SemiVocalFragment stores the address here with its spaces already escaped.
     */
    private String image;

    public Category2(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getImageUrl() { return image; }
}
