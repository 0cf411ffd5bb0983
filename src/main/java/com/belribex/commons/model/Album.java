package com.belribex.commons.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A media-store folder and its photos. Albums are equal when their ids are. */
public final class Album {
    private String id;
    private String name;
    private String coverPath;
    private long dateAdded;
    public final List<Photo> photos = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>();
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Album && Objects.equals(id, ((Album) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
