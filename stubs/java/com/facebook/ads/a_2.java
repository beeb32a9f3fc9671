// Stand-in for the Audience Network interstitial listener adapter.
package com.facebook.ads;

public abstract class a_2 implements e {
    @Override
    public void a(b ad, d error) {
    }

    @Override
    public void a(b ad) {
    }

    @Override
    public void b(b ad) {
    }

    @Override
    public void e(b ad) {
    }
}
