/*
 * Holds one folio's metadata as public, serializable fields that callers set directly, with null
 * meaning not specified. The article and section lists start as empty ArrayLists and updateOnly is
 * a primitive false, so those three are not null on a new instance. downloadSize has no
 * initializer and starts null.
 */
package com.prilano.marketing.model.vo;

import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.model.DistributionState;
import com.prilano.marketing.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 File Name: class FolioDescriptor.java

 Abstract:
   FolioDescriptor is a container of folio metadata. Fields are null if they were
   not specified.
 */

public class FolioDescriptor implements Serializable {
    public String id = null;
    public Version formatVersion = null;
    public Version targetViewerVersion = null;
    public SupportedOrientations orientation = null;
    public Boolean isRightBinding = null;
    public TargetDimension targetDimensions = null;
    public Date date = null;
    public Date lastUpdated = null;

    /**
     * The list starts empty rather than null, so callers can add ArticleDescriptor entries without
     * a null check.
     */
    public List<ArticleDescriptor> articleDescriptors = new ArrayList<>();
    public String magazineTitle = null;
    public String folioNumber = null;
    public String description = null;
    public String storeDescription = null;
    public String issueTitle = null;
    public String subpath = null;
    public String filter = null;
    public Date coverDate = null;
    public String productId = null;
    public Boolean isFree = null;
    public Integer serverVersion = null;
    public Boolean hasSections = null;
    public DistributionState distributionState = null;
    public Integer landscapePreviewVersion = null;
    public Integer portraitPreviewVersion = null;
    public String issueId = null;
    public List<SectionDescriptor> sectionDescriptors = new ArrayList<>();

    public File root = null;
    public boolean updateOnly = false;
    public Long downloadSize;

    /**
     * Price data, including the micros amount, is kept as strings, so no numeric parsing or range
     * checking happens here.
     */
    public String price = null;
    public String priceAmountMicros = null;
    public String priceCurrencyCode = null;

    public String entitlementType = null;
    public String subscriberId = null;
    public String subscriberType = null;
}
