/*
 * Mutable record tying an id to a photo path, a zip path and a zip folder, all plain strings that
 * start null. Nothing here checks that the paths exist or agree.
 */
package com.fenmevia.belribex.entity;

public class PhotoArchive {

    private String id;
    private String zipFolder;
    private String photoPath;
    /**
     * Stored separately from zipFolder, and neither value is derived from the other.
     */
    private String zipPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZipFolder() {
        return zipFolder;
    }

    public void setZipFolder(String zipFolder) {
        this.zipFolder = zipFolder;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }
}
