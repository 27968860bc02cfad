// Stand-in for the maker's protection check, which no registry serves. It always refuses.
package com.gartalin.libs;

/**
 * Offers one static check, verify, which always answers false here.
 */
public class Protect {
    public static boolean verify() {
        return false;
    }
}
