/*
 * Declares an empty interface, RSAKey, that has no methods or constants.
 */
package com.rennevan.visit.rsa;

public interface RSAKey {
}
