/*
 * Holds a file's content type, raw bytes and name exactly as passed in.
 */
package com.as.app.bean;

public class FileField {
    public String contentType;
    public byte[] bytes;
    public String fileName;

    public FileField(String contentType, byte[] bytes, String filename) {
        this.contentType = contentType;
        this.bytes = bytes;
        this.fileName = filename;
    }

}
