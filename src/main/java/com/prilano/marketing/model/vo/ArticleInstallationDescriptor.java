/*
 * Adds local installation state to article metadata, every field null until set.
 */
package com.prilano.marketing.model.vo;

public class ArticleInstallationDescriptor extends ArticleDescriptor {
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;
}
