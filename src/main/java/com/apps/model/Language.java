/*
 * Holds an id and a name for one entry, plus the id of the movie it was built for, all fixed at
 * construction.
 */
package com.apps.model;

/**
 * A sub-list of a movie; movieId names the movie it belongs to.
 */
public class Language {
    private String id;
    private String name;
    private String movieId;

    public Language(String id, String name, String movieId) {
        this.id = id;
        this.name = name;
        this.movieId = movieId;
    }

    public String getId() { return id; }

    public String getName() { return name; }
}
