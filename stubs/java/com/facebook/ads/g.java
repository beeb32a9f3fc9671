// Stand-in for the Audience Network AdSize.
package com.facebook.ads;

public class g {
    public static final g c = new g(50);

    final int heightDp;

    private g(int heightDp) {
        this.heightDp = heightDp;
    }
}
