/*
 * Overlay action that holds a list of other actions, typed as BaseOverlayAction so groups can nest
 * inside groups, together with a Type of sequence or parallel parsed from its text form.
 */
package com.prilano.marketing.foliomodel;

import java.util.List;

/**
 * Groups and invokes overlay actions in a user-provided way.
 */
@SuppressWarnings("unused")
public class OverlayActionGroup extends BaseOverlayAction
                implements IOverlayActionContainer
{
    public enum Type {
        SEQUENCE("sequence"),
        PARALLEL("parallel");

        private String _name;

        Type(String name)
        {
            _name = name;
        }

        public String toString()
        {
            return _name;
        }

        /**
         * Matches exactly and case-sensitively, unlike LayoutType's parser: "parallel" gives
         * PARALLEL, but "Parallel" or null throws IllegalArgumentException.
         */
        public static Type fromString(String s)
        {
            if (s != null)
            {
                for (Type type : Type.values())
                {
                    if (s.equals(type.toString()))
                        return type;
                }
            }

            throw new IllegalArgumentException("Unknown group type");
        }
    }

    /**
     *  Group type
     */
    public Type type;

    /**
     *  Actions contained in the group
     */
    public List<BaseOverlayAction> actions;

    /**
     * Sets only the type; actions stays null until assigned, so code reading the group must set or
     * check it first.
     */
    public OverlayActionGroup(Type type)
    {
        this.type = type;
    }
}
