// Stand-in for the Play services ads AdListener.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a(int errorCode) {
    }

    public void b() {
    }
}
