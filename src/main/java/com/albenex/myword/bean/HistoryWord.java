/*
 * Holds one recognized scan as a plain record; HelpUtils finds it by its time string, rewrites
 * name, word, remark or collection through the setters and saves it back.
 */
package com.albenex.myword.bean;

/** One scan in the history: stored by DbUtils, one column a field. */
public class HistoryWord {
    /**
     * Zero until first saved; the DbUtils here then inserts a new row and writes the row id back,
     * and a nonzero id makes a later save replace that row.
     */
    private int id;
    private String name;
    private String word;
    /**
     * The key records are looked up by; when two records share a time, the one with the larger id
     * is returned.
     */
    private String time;
    private String cropperImage;
    private String originalImage;
    private String remark;
    /**
     * 1 when collected and 0 when not, as the collection toggle of the result screen stores it.
     */
    private int collection;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCropperImage() {
        return cropperImage;
    }

    public void setCropperImage(String cropperImage) {
        this.cropperImage = cropperImage;
    }

    public void setOriginalImage(String originalImage) {
        this.originalImage = originalImage;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }
}
