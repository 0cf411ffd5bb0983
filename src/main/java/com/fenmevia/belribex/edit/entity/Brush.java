/*
 * Describes a drawing brush: an id, a name, a type, a category, a thumbnail and a lock flag, plus
 * three optional nested style blocks for lines, stroke and image. The class only stores values and
 * has no defaults, so every field is null, 0 or false until set. Nothing here ties brushType to
 * which nested block is filled in. Unlike the background entities, it is not Serializable.
 */
package com.fenmevia.belribex.edit.entity;

import java.util.List;

public final class Brush {
    private String brushId;
    private String brushName;
    private BrushLines lines;
    /**
     * The color is held as a string, and no format is checked on set.
     */
    private String replaceableColor;
    /**
     * The stroke block is stored in the field troke, and its accessors follow that spelling as
     * getTroke and setTroke.
     */
    private BrushStroke troke;
    private BrushImage image;
    private String brushType;
    private String categoryId;
    private String thumb;
    /**
     * The accessors for this flag are isLock and setLock.
     */
    private boolean isLock;
    /**
     * Boxed floats, null until set; the getter returns the stored list itself.
     */
    private List<Float> scale;
    private String folderPath;

    public String getReplaceableColor() {
        return replaceableColor;
    }

    public void setReplaceableColor(String replaceableColor) {
        this.replaceableColor = replaceableColor;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public BrushLines getLines() {
        return lines;
    }

    public void setLines(BrushLines lines) {
        this.lines = lines;
    }

    public BrushStroke getTroke() {
        return troke;
    }

    public void setTroke(BrushStroke troke) {
        this.troke = troke;
    }

    public BrushImage getImage() {
        return image;
    }

    public void setImage(BrushImage image) {
        this.image = image;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public String getBrushName() {
        return brushName;
    }

    public void setBrushName(String brushName) {
        this.brushName = brushName;
    }

    public String getBrushId() {
        return brushId;
    }

    public void setBrushId(String brushId) {
        this.brushId = brushId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getBrushType() {
        return brushType;
    }

    public void setBrushType(String brushType) {
        this.brushType = brushType;
    }

    public List<Float> getScale() {
        return scale;
    }

    public void setScale(List<Float> scale) {
        this.scale = scale;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    /**
     * The stroke style has an integer width and a string color, with no range or format check.
     */
    public static final class BrushStroke {
        private int width;
        private String color;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

    /**
     * The image-based style keeps a list of names plus width, spacing and a rotation flag; the
     * name list is stored by reference.
     */
    public static final class BrushImage {
        private int width;
        private int spacing;
        private List<String> name;
        private boolean isRotation;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public List<String> getName() {
            return name;
        }

        public void setName(List<String> name) {
            this.name = name;
        }

        public int getSpacing() {
            return spacing;
        }

        public void setSpacing(int spacing) {
            this.spacing = spacing;
        }

        public boolean isRotation() {
            return isRotation;
        }

        public void setRotation(boolean rotation) {
            isRotation = rotation;
        }
    }

    /**
     * The line style covers width and color, dash spacing and dash width, shadow radius and shadow
     * color, and an optional background image name; every value is stored unvalidated.
     */
    public static final class BrushLines {
        private int width;
        private String color;
        private int dashedSpacing;
        private int dashedWidth;
        private int shadowRadius;
        private String shadowColor;
        private String bgImageName;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getDashedSpacing() {
            return dashedSpacing;
        }

        public void setDashedSpacing(int dashedSpacing) {
            this.dashedSpacing = dashedSpacing;
        }

        public int getDashedWidth() {
            return dashedWidth;
        }

        public void setDashedWidth(int dashedWidth) {
            this.dashedWidth = dashedWidth;
        }

        public int getShadowRadius() {
            return shadowRadius;
        }

        public void setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public void setShadowColor(String shadowColor) {
            this.shadowColor = shadowColor;
        }

        public String getBgImageName() {
            return bgImageName;
        }

        public void setBgImageName(String bgImageName) {
            this.bgImageName = bgImageName;
        }
    }
}
