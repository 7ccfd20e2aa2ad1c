/*
 * Common interface that lets a caller run a permission check without knowing how many permissions
 * it covers.
 */
package com.veldetra.mybirthdays.Activity.dexter;

public interface DexterProduct {
    void check();
}
