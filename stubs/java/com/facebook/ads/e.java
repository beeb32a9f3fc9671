// Stand-in for the Audience Network AdListener.
package com.facebook.ads;

public interface e {
    void a(b ad, d error);

    void a(b ad);

    void b(b ad);

    void e(b ad);
}
