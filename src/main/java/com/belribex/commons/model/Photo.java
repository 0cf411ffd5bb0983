package com.belribex.commons.model;

import java.util.Objects;

/** One picture of the media store: its row id and file path. Equal when both match. */
public final class Photo {
    private final int id;
    private final String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Photo)) {
            return false;
        }
        Photo other = (Photo) o;
        return id == other.id && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return 31 * id + Objects.hashCode(path);
    }
}
