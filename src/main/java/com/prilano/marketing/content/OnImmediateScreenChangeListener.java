package com.prilano.marketing.content;

/**
 * Listener for content that is told immediately when its screen is entered or exited.
 */
public interface OnImmediateScreenChangeListener
{
    /**
     * Called when the screen is entered.
     */
    public void onImmediateScreenEnter();

    /**
     * Called when the screen is exited.
     */
    public void onImmediateScreenExit();
}
