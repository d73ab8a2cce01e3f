package com.prilano.marketing.foliomodel;

/**
 *  Base interface for all types of binding configuration
 *  Two bindings currently supported:
 *     -OnEventOverlayBinding for triggering overlay actions in response to an event
 *     -MatchOverlayBinding for matching overlay binary attribute value to specified value.
 */
public interface IOverlayBinding
{
}
