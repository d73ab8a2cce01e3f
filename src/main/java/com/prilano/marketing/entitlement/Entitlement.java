package com.prilano.marketing.entitlement;

import com.google.common.base.Objects;

/**
 * This is to represent an entitlement for a subscriber from a provider.
 *
 */
public class Entitlement
{
    /**
     * This is the id of the product that is to be provided to the subscriber from the entitlement provider.
     */
    public String productId = null;

    /**
     * This is the type of entitlement.
     */
    public String type = null;

    /**
     * This is the id of the subscriber
     */
    public String subscriberId = null;

    /**
     * This is the type of subscriber.
     */
    public String subscriberType = null;


    @Override
    public String toString()
    {
        return com.google.common.base.MoreObjects.toStringHelper(this)
                .add("productId", this.productId)
                .add("type", this.type)
                .add("subscriberId", this.subscriberId)
                .add("subscriberType", this.subscriberType)
                .toString();
    }

     @Override
    public int hashCode()
    {
        return Objects.hashCode(this.productId, this.type, this.subscriberId, this.subscriberType);
    }

    @Override
    public boolean equals(Object o)
    {
        boolean equals = false;

        if(o instanceof Entitlement)
        {
            Entitlement other = (Entitlement)o;

            equals = Objects.equal(this.productId, other.productId) &&
                    Objects.equal(this.type, other.type) &&
                    Objects.equal(this.subscriberId, other.subscriberId) &&
                    Objects.equal(this.subscriberType, other.subscriberType);
        }

        return equals;
    }
}
