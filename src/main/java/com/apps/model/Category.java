/*
 * Pairs a category id with its display name; both are fixed once constructed.
 */
package com.apps.model;

public class Category {
    private String id;
    private String name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }

    public String getName() { return name; }
}
