/*
 * Holds a name, URL and label set once in the constructor; only name and URL have getters, so
 * label is never read.
 */
package com.apps.model;

public class Link {
    private String name;
    private String url;
    private String label;

    public Link(String name, String url, String label) {
        this.name = name;
        this.url = url;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getUrl() { return url; }
}
