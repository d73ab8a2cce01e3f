package com.prilano.marketing.model.vo;

import java.io.Serializable;

//Section has name and object version.
public class SectionDescriptor implements Serializable {
    /**
     * Both fields stay null until assigned, which means not specified.
     */
    public String name = null;
    public Integer serverVersion = null;
}
