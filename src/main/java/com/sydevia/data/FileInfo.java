package com.sydevia.data;

/**
 * One entry of the file browser. type: 0 folder, 1 file, 2 the "empty folder" placeholder.
 * level: how deep the entry lies below the browser's root. path: the folder holding the entry;
 * pfileName: that folder's name.
 */
public class FileInfo {
    private String fileName;
    private String pfileName;
    private String path;
    private int type;
    private int level;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPfileName(String pfileName) {
        this.pfileName = pfileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
