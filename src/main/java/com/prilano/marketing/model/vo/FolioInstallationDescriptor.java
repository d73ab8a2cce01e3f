/*
 * Adds local install state to folio metadata, plus article and section installation lists that
 * start empty, separate from the inherited descriptor lists.
 */
package com.prilano.marketing.model.vo;

import java.util.ArrayList;
import java.util.List;

public class FolioInstallationDescriptor extends FolioDescriptor {
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;

    public List<ArticleInstallationDescriptor> articleInstallationDescriptors = new ArrayList<>();
    public List<SectionInstallationDescriptor> sectionInstallationDescriptors = new ArrayList<>();
}
