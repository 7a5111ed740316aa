// Stand-in for the ONE store in-app purchase plugin: a reply body (JSON text).
package com.skplanet.dodo;

public class IapResponse {
    private final String content;

    IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.length();
    }

    public String getContentToString() {
        return content;
    }
}
