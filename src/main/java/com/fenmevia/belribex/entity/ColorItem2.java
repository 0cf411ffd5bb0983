package com.fenmevia.belribex.entity;

/** A recently used colour (COLOR_RECORD through ColorRecordDao); time orders the records. */
public class ColorItem2 {
    private Long id;
    private int color;
    private Long time;

    public ColorItem2(Long id, int color, Long time) {
        this.id = id;
        this.color = color;
        this.time = time;
    }

    public ColorItem2() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public Long getTime() { return time; }
    public void setTime(Long time) { this.time = time; }
}
