package com.amazon.dataplanmanager.model;

/**
 * The body of a POST answer with its mime type and encoding, and the id of the task that fetched
 * it.
 */
public class PostResult {
    private String data;
    private String mimeType;
    private String encoding;
    private int id;

    public PostResult() {
    }

    public PostResult(String data, String mimeType, String encoding) {
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
