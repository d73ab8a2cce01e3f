/*
 * An empty public class with no fields or methods.
 */
package com.prilano.marketing.utils;

public class ModificationKey {}
