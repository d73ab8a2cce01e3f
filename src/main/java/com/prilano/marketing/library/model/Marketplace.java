/*
 * Names the marketplace options: three stores plus NONE.
 */
package com.prilano.marketing.library.model;

public enum Marketplace
{
    AMAZON,
    GOOGLE,
    SAMSUNG,
    NONE
}
