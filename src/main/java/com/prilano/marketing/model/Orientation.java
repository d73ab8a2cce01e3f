package com.prilano.marketing.model;

/**
 * The orientation a screen or a preview is shown in.
 */
public enum Orientation
{
  PORTRAIT, LANDSCAPE
}
