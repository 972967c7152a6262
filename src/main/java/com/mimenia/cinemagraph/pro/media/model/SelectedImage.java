/*
 * An unchangeable media-store row holding an id, a display name and a file path. It is
 * Serializable so that lists of it can travel in the picker's Config and in the result intent.
 */
package com.mimenia.cinemagraph.pro.media.model;

import java.io.Serializable;

/**
 * An image of the device's media store, as the picker lists and returns it.
 */
public class SelectedImage implements Serializable {
    private final long id;
    private final String name;
    private final String path;

    public SelectedImage(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
