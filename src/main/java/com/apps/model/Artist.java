/*
 * Holds an artist's id, name and two image addresses, all fixed when the object is constructed.
 */
package com.apps.model;

/**
 * An artist with a large image and a thumbnail address.
 */
public class Artist {
    private String id;
    private String name;
    /**
     * getImage returns this field, but getImageUrl returns thumb, so callers choose the image size
     * by which getter they call.
     */
    private String image;
    private String thumb;

    public Artist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getImage() { return image; }

    /** The thumbnail shown in the grid. */
    public String getImageUrl() { return thumb; }
}
