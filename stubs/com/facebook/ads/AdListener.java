// Stand-in for Facebook Audience Network's AdListener (obfuscated as d).
package com.facebook.ads;

/**
 * a(ad, error) failed, a(ad) loaded, b(ad) clicked, c(ad) impression logged.
 */
public interface d {
    void a(a_2 ad, c adError);

    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);
}
