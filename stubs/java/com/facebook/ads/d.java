// Stand-in for the Audience Network AdError: an error code and message.
package com.facebook.ads;

public class d {
    private final int code;
    private final String message;

    public d(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
