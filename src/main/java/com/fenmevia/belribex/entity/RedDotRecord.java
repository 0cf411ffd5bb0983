package com.fenmevia.belribex.entity;

/** A "new" tip value the user has already seen (RED_DOT_RECORD through RedDotRecordDao). */
public class RedDotRecord {
    private Long id;
    private String value;
    private String key;

    public RedDotRecord(Long id, String value, String key) {
        this.id = id;
        this.value = value;
        this.key = key;
    }

    public RedDotRecord() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
}
