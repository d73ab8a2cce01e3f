/*
 * Singleton factory that builds model objects from descriptors or a receipt and finishes each the
 * same way: inject its fields from the application object graph, then call postConstruct.
 * Articles, other folio parts and sections receive their folio, and a folio receives this factory.
 */
package com.prilano.marketing.model;

import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.model.vo.FolioDescriptor;
import com.prilano.marketing.model.vo.SectionDescriptor;
import com.prilano.marketing.purchasing.Receipt;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioFactory
{
  
  @Inject ObjectGraph applicationGraph;
  
  @Inject
  public FolioFactory()
  {
  }
  
  /**
   * Injection comes before postConstruct so the graph-set fields are in place when postConstruct
   * runs; callers get a fully set-up object.
   */
  public Folio createFolio(FolioDescriptor folioDescriptor)
  {
    Folio folio = new Folio(folioDescriptor, this);
    
    applicationGraph.inject(folio);
    folio.postConstruct();
    
    return folio;
  }
  
  public Article createArticle(ArticleDescriptor articleDescriptor, Folio folio)
  {
    Article article = new Article(articleDescriptor, folio);
    
    applicationGraph.inject(article);
    article.postConstruct();
    
    return article;
  }

  /**
   * Built from an ArticleDescriptor like createArticle, but produces an OtherFolioPart.
   */
  public OtherFolioPart createOtherFolioPart(ArticleDescriptor articleDescriptor, Folio folio)
  {
    OtherFolioPart otherFolioPart = new OtherFolioPart(articleDescriptor, folio);
    
    applicationGraph.inject(otherFolioPart);
    otherFolioPart.postConstruct();
    
    return otherFolioPart;
  }
  
  public Section createSection(SectionDescriptor sectionDescriptor, Folio folio)
  {
    Section section = new Section(sectionDescriptor, folio);
    
    applicationGraph.inject(section);
    section.postConstruct();
    
    return section;
  }
  
  public Subscription createSubscription(Receipt receipt)
  {
    Subscription subscription = new Subscription(receipt);

    applicationGraph.inject(subscription);
    subscription.postConstruct();

    return subscription;
  }
}
