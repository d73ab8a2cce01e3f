/*
 * Adds local installation state to section metadata; each field starts null.
 */
package com.prilano.marketing.model.vo;

public class SectionInstallationDescriptor extends SectionDescriptor {
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;
}
