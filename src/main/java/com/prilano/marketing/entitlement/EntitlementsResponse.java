package com.prilano.marketing.entitlement;

import java.util.List;

/**
 * Fields stay null when the response omits the matching element, except ticketResponse, which the
 * parser always sets.
 */
public class EntitlementsResponse
{

    public TicketResponse ticketResponse = null;
    public List<Entitlement> entitlements = null;
    public List<IntegratorDetails> integrators = null;        // Integrator IDs with their auth tokens

}
