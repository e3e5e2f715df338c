package com.zendebex.layout;

/**
 * Title and body text, both starting empty rather than null.
 */
public final class Caption {

    private String title = "";
    private String body = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

}
