// Stand-in for the Audience Network Ad type: what ad listeners receive.
package com.facebook.ads;

/**
 * Declares no methods in this stub, unlike the library's Ad.
 */
public interface b {
}
