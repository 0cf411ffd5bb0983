/*
 * Describes a poster layout as one object tree: float canvas width and height, an int lock and
 * color style, a list of background color strings, lists of shape, text and image elements, and
 * one watermark. Each element type is a static nested class with its own Point2 list of float x/y
 * pairs. The four Point2 classes have the same layout but are separate types, so points can't be
 * moved between element kinds without copying them. Getters return the stored references
 * unchanged, so any list handed out is the live one.
 */
package com.fenmevia.belribex.pins.poster;

import java.util.List;

/**
 * Nothing here checks values. Unset numbers stay 0, and unset lists and the watermark stay null,
 * so callers must test for null before iterating.
 */
public class Poster {

    // 画布宽度
    private float                                   canvas_width;
    // 画布高度
    private float                                   canvas_height;
    // 锁定状态
    private int                                     lock;
    // 模板渐变类型
    private int                                     color_style;
    // 颜色列表
    private List<String>                            background_color;
    // 形状列表
    private List<PosterShape>                       poster_shapes;
    // 文字列表
    private List<PosterText>                        poster_text;
    // 照片列表
    private List<PosterImage>                       poster_image;
    // 水印
    private Watermark                               poster_watermark;

    /**
     * Returns null when no watermark was set; unlike the other elements, a poster holds only one
     * watermark, not a list.
     */
    public Watermark getPoster_watermark() {
        return poster_watermark;
    }

    public void setPoster_watermark(final Watermark poster_watermark) {
        this.poster_watermark = poster_watermark;
    }

    /**
     * Any float is accepted, including 0 or negative values, and nothing ties the canvas size to
     * the element points.
     */
    public float getCanvas_width() {
        return canvas_width;
    }

    public void setCanvas_width(final float canvas_width) {
        this.canvas_width = canvas_width;
    }

    public float getCanvas_height() {
        return canvas_height;
    }

    public void setCanvas_height(final float canvas_height) {
        this.canvas_height = canvas_height;
    }

    /**
     * Stored exactly as given; this class attaches no behavior to any lock value.
     */
    public int getLock() {
        return lock;
    }

    public void setLock(final int lock) {
        this.lock = lock;
    }

    /**
     * Stored as a bare int; this class gives its values no meaning and does not relate it to
     * background_color.
     */
    public int getColor_style() {
        return color_style;
    }

    public void setColor_style(final int color_style) {
        this.color_style = color_style;
    }

    /**
     * Hands back the stored list itself, so adding or removing colors through it changes this
     * poster.
     */
    public List<String> getBackground_color() {
        return background_color;
    }

    public void setBackground_color(final List<String> background_color) {
        this.background_color = background_color;
    }

    public List<PosterShape> getPoster_shapes() {
        return poster_shapes;
    }

    /**
     * Keeps the caller's list without copying it, so later changes the caller makes to that list
     * show up here.
     */
    public void setPoster_shapes(final List<PosterShape> poster_shapes) {
        this.poster_shapes = poster_shapes;
    }

    public List<PosterText> getPoster_text() {
        return poster_text;
    }

    public void setPoster_text(final List<PosterText> poster_text) {
        this.poster_text = poster_text;
    }

    /**
     * Returns null until a list has been set, the same as the shape and text getters.
     */
    public List<PosterImage> getPoster_image() {
        return poster_image;
    }

    public void setPoster_image(final List<PosterImage> poster_image) {
        this.poster_image = poster_image;
    }

    /**
     * Holds one text element's content and styling: font sizes, stroke, spacing, alignment, shadow
     * settings, color lists and its anchor points. Nothing enforces relations between fields, such
     * as font_size lying between min_font_size and max_font_size, or text fitting within
     * max_length.
     */
    public static final class PosterText {
        private float       max_font_size;
        private int         text_type;
        private String      stroke_color;
        private float       label_space;
        private float       shadow_radius;
        private float       shadow_dy;
        private String      text;
        /**
         * Kept beside text but never applied to it here; setText stores text of any length.
         */
        private int         max_length;
        private float       min_font_size;
        private float       font_size;
        /**
         * An int style kept next to the background_color list; the class itself reads neither of
         * them.
         */
        private int         background_color_style;
        private String      shadow_color;
        private float       shadow_dx;
        /**
         * A list of color strings, unlike stroke_color and shadow_color, which each hold a single
         * string.
         */
        private List<String>      background_color;
        /**
         * An int rather than a boolean; the other shadow fields keep their values whatever this
         * holds.
         */
        private int         shadow_enabled;
        private String      alignment;
        /**
         * A float with no clamp; any value that is set is kept unchanged.
         */
        private float       shadow_opacity;
        private float       stroke_size;
        private String      font_name;
        private float       line_space;
        /**
         * Color strings for the text itself, paired with color_style in the same way
         * background_color is paired with background_color_style.
         */
        private List<String>      color;
        private int         color_style;
        private String      text_name;
        /**
         * Uses PosterText.Point2, a type distinct from the Point2 classes of the other elements.
         */
        private List<Point2> points;

        public final int getBackground_color_style() {
            return background_color_style;
        }

        public final void setBackground_color_style(final int background_color_style) {
            this.background_color_style = background_color_style;
        }

        public final int getText_type() {
            return text_type;
        }

        public final void setText_type(final int text_type) {
            this.text_type = text_type;
        }

        public final String getFont_name() {
            return font_name;
        }

        public final void setFont_name(final String font_name) {
            this.font_name = font_name;
        }

        public final float getFont_size() {
            return font_size;
        }

        public final void setFont_size(final float font_size) {
            this.font_size = font_size;
        }

        public final float getMax_font_size() {
            return max_font_size;
        }

        public final void setMax_font_size(final float max_font_size) {
            this.max_font_size = max_font_size;
        }

        public final float getMin_font_size() {
            return min_font_size;
        }

        public final void setMin_font_size(final float min_font_size) {
            this.min_font_size = min_font_size;
        }

        public final String getStroke_color() {
            return stroke_color;
        }

        public final void setStroke_color(final String stroke_color) {
            this.stroke_color = stroke_color;
        }

        public final float getStroke_size() {
            return stroke_size;
        }

        public final void setStroke_size(final float stroke_size) {
            this.stroke_size = stroke_size;
        }

        public final int getColor_style() {
            return color_style;
        }

        public final void setColor_style(final int color_style) {
            this.color_style = color_style;
        }

        public final float getLine_space() {
            return line_space;
        }

        public final void setLine_space(final float line_space) {
            this.line_space = line_space;
        }

        public final float getLabel_space() {
            return label_space;
        }

        public final void setLabel_space(final float label_space) {
            this.label_space = label_space;
        }

        public final String getAlignment() {
            return alignment;
        }

        public final void setAlignment(final String alignment) {
            this.alignment = alignment;
        }

        public final String getText() {
            return text;
        }

        public final void setText(final String text) {
            this.text = text;
        }

        public final int getMax_length() {
            return max_length;
        }

        public final void setMax_length(final int max_length) {
            this.max_length = max_length;
        }

        public final int getShadow_enabled() {
            return shadow_enabled;
        }

        public final void setShadow_enabled(final int shadow_enabled) {
            this.shadow_enabled = shadow_enabled;
        }

        public final float getShadow_radius() {
            return shadow_radius;
        }

        public final void setShadow_radius(final float shadow_radius) {
            this.shadow_radius = shadow_radius;
        }

        public final String getShadow_color() {
            return shadow_color;
        }

        public final void setShadow_color(final String shadow_color) {
            this.shadow_color = shadow_color;
        }

        public final float getShadow_opacity() {
            return shadow_opacity;
        }

        public final void setShadow_opacity(final float shadow_opacity) {
            this.shadow_opacity = shadow_opacity;
        }

        public final float getShadow_dx() {
            return shadow_dx;
        }

        public final void setShadow_dx(final float shadow_dx) {
            this.shadow_dx = shadow_dx;
        }

        public final float getShadow_dy() {
            return shadow_dy;
        }

        public final void setShadow_dy(final float shadow_dy) {
            this.shadow_dy = shadow_dy;
        }

        public final String getText_name() {
            return text_name;
        }

        public final void setText_name(final String text_name) {
            this.text_name = text_name;
        }

        public final List<String> getBackground_color() {
            return background_color;
        }

        public final void setBackground_color(final List<String> background_color) {
            this.background_color = background_color;
        }

        public final List<String> getColor() {
            return color;
        }

        public final void setColor(final List<String> color) {
            this.color = color;
        }

        /**
         * Returns the live list, so coordinates edited through it change this text element.
         */
        public final List<Point2> getPoints() {
            return points;
        }

        public final void setPoints(final List<Point2> points) {
            this.points = points;
        }

        /**
         * A float x/y pair; its fields are declared after the accessors and stay 0 until set.
         */
        public static final class Point2 {

            public final float getX() {
                return x;
            }

            public final void setX(final float x) {
                this.x = x;
            }

            public final float getY() {
                return y;
            }

            public final void setY(final float y) {
                this.y = y;
            }

            private float x;
            private float y;

        }

    }

    /**
     * An image element made of an image string, an int data_id and its anchor points; the image
     * string is kept as given and nothing here loads it.
     */
    public static final class PosterImage {
        private String       image;
        /**
         * An int that defaults to 0 when unset, so a stored 0 can't be told apart from a missing
         * value.
         */
        private int          data_id;
        private List<Point2> points;

        public final String getImage() {
            return image;
        }

        public final void setImage(final String image) {
            this.image = image;
        }

        public final int getData_id() {
            return data_id;
        }

        public final void setData_id(final int data_id) {
            this.data_id = data_id;
        }

        public final List<Point2> getPoints() {
            return points;
        }

        public final void setPoints(final List<Point2> points) {
            this.points = points;
        }

        public static final class Point2 {

            public final float getX() {
                return x;
            }

            public final void setX(final float x) {
                this.x = x;
            }

            public final float getY() {
                return y;
            }

            public final void setY(final float y) {
                this.y = y;
            }

            private float x;
            private float y;
        }

    }

    /**
     * A shape element whose svg string is stored raw; nothing here parses it or checks it against
     * the points.
     */
    public static final class PosterShape {
        private String       svg;
        private List<Point2> points;

        public final String getSvg() {
            return svg;
        }

        public final void setSvg(final String svg) {
            this.svg = svg;
        }

        public final List<Point2> getPoints() {
            return points;
        }

        public final void setPoints(final List<Point2> points) {
            this.points = points;
        }

        public static final class Point2 {

            public final float getX() {
                return x;
            }

            public final void setX(final float x) {
                this.x = x;
            }

            public final float getY() {
                return y;
            }

            public final void setY(final float y) {
                this.y = y;
            }

            private float x;
            private float y;
        }
    }

    /**
     * Has the same three fields as PosterImage but is a separate class with no shared supertype,
     * so code that handles both must treat them apart.
     */
    public static final class Watermark {
        private String       image;
        private int          data_id;
        private List<Point2> points;

        public final String getImage() {
            return image;
        }

        public final void setImage(final String image) {
            this.image = image;
        }

        public final int getData_id() {
            return data_id;
        }

        public final void setData_id(final int data_id) {
            this.data_id = data_id;
        }

        public final List<Point2> getPoints() {
            return points;
        }

        public final void setPoints(final List<Point2> points) {
            this.points = points;
        }

        /**
         * Its own float x/y pair type, with the same layout as the other nested Point2 classes but
         * not interchangeable with them.
         */
        public static final class Point2 {

            public final float getX() {
                return x;
            }

            public final void setX(final float x) {
                this.x = x;
            }

            public final float getY() {
                return y;
            }

            public final void setY(final float y) {
                this.y = y;
            }

            private float x;
            private float y;
        }

    }

}
