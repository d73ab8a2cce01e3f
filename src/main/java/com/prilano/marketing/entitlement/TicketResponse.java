/*
 * Holds the ticket and login flag parsed from a ticket response.
 */
package com.prilano.marketing.entitlement;

public class TicketResponse
{
	public String ticket = null;
	public boolean isLoggedIn = false;
}
