/*
 * Picks, for each folio, the one rendition that best suits the device's display.
 * filterFolioByRenditions groups descriptors by issue id, plus the subpath for stage folios. In
 * each group it prefers viewable renditions and otherwise calls compareFolioRenditions. That
 * method ranks first by an exact size match with the portrait or landscape display space
 * (matchDisplaySpace). When neither rendition matches, it ranks by whether the rendition covers
 * the display (largerThanDisplaySpace), then by letterbox area (getFolioLetterBoxArea) or pixel
 * count. Display sizes and the default orientation come from DeviceUtils once per filter call and
 * are passed down to every helper.
 */
package com.prilano.marketing.utils;

import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton public class RenditionUtils {

   @Inject DeviceUtils _deviceUtils;
   @Inject FolioDescriptorUtils _folioDescriptorUtils;
   @Inject LibraryModel _libraryModel;

   @Inject public RenditionUtils() {
   }

   /**
    Filters through FolioDescriptors and compares renditions of Folios so
    that only the rendition that fits the device best is kept. A viewable
    rendition that is already kept is never replaced, and a viewable
    rendition replaces a non-viewable one.
    @param folios List of FolioDescriptors to filter through
    @return List of desired renditions
    */
   public List<FolioDescriptor> filterFolioByRenditions( final List<FolioDescriptor> folios ) {
      // Holds one winner per grouping key, and a later descriptor can overwrite it. The returned
      // list follows HashMap iteration order, not input order.
      final Map<String, FolioDescriptor> desiredFolios = new HashMap<>();

      // These are read once and reused for every comparison in the loop below.
      final Dimension pDisplayArea = _deviceUtils.getPortraitDisplaySpace();
      final Dimension lDisplayArea = _deviceUtils.getLandscapeDisplaySpace();
      final Orientation defaultOrientation = _deviceUtils.getDefaultOrientation();

      for ( final FolioDescriptor folio : folios ) {
         String folioId = folio.issueId;
         if ( _folioDescriptorUtils.isStage( folio ) ) {
            // Stage folios get a distinct key per subpath: issue "A" with subpath "s1" becomes
            // "A_s1", so its renditions compete only with each other.
            folioId += ( "_" + folio.subpath );
         }

         final FolioDescriptor compare = desiredFolios.get( folioId );
         // The first descriptor seen for a key is kept unconditionally.
         if ( compare == null ) {
            desiredFolios.put( folioId, folio );
         }
         else if ( !_folioDescriptorUtils.isViewable( compare ) ) {
            // This is reached only when the kept descriptor is not viewable, so a viewable
            // newcomer wins outright. A kept viewable descriptor is never revisited, so it stays
            // regardless of what follows.
            if ( _folioDescriptorUtils.isViewable( folio ) ) {
               desiredFolios.put( folioId, folio );
            }
            else {
               // Both are non-viewable here. A positive result means the newcomer fits the display
               // better, negative means worse, and zero means a tie.
               final int result = compareFolioRenditions( folio, compare,
                  pDisplayArea, lDisplayArea, defaultOrientation );

               if ( result > 0 ) {
                  desiredFolios.put( folioId, folio );

               }
               else if ( result == 0 ) {
                  // On a tie, a dated newcomer replaces an undated kept one, and of two dated ones
                  // the earlier date wins. An undated newcomer never replaces the kept one.
                  Date folioDate = folio.date;
                  Date libraryFolioDate = compare.date;

                  if ( folioDate != null && libraryFolioDate == null ) {
                     desiredFolios.put( folioId, folio );
                  }
                  else if ( folioDate != null && libraryFolioDate != null ) {
                     if ( folioDate.before( libraryFolioDate ) ) {
                        desiredFolios.put( folioId, folio );
                     }
                  }
               }
            }
         }
      }

      return new ArrayList<FolioDescriptor>( desiredFolios.values() );
   }

   /**
    * Multiplies narrow by wide dimension: 768 × 1024 gives 786432. The boxed result lets
    * compareFolioRenditions use compareTo.
    */
   protected Integer getFolioPixelCount( final FolioDescriptor folio ) {
      final TargetDimension dim = folio.targetDimensions;

      final int width = dim.narrowDimension;
      final int height = dim.wideDimension;

      return width * height;
   }

   /**
    * Scores each orientation 1 when the rendition is at least as large as the display in both
    * directions, else 0. A null orientation support value is treated as both orientations.
    */
   protected Map<Orientation, Integer> largerThanDisplaySpace( final FolioDescriptor folio,
                                                               final Dimension pDisplaySpace,
                                                               final Dimension lDisplaySpace ) {

      final Map<Orientation, Integer> match = new HashMap<>();
      match.put( Orientation.LANDSCAPE, 0 );
      match.put( Orientation.PORTRAIT, 0 );

      final SupportedOrientations supported =
         _folioDescriptorUtils.evaluateSupportedOrientations( folio );
      final TargetDimension dim = folio.targetDimensions;

      if ( supported == null || supported == SupportedOrientations.BOTH ||
           supported == SupportedOrientations.PORTRAIT_ONLY ) {
         final boolean matchFound = dim.narrowDimension >= pDisplaySpace.width &&
                                    dim.wideDimension >= pDisplaySpace.height;

         if ( matchFound ) {
            match.put( Orientation.PORTRAIT, 1 );
         }
      }

      if ( supported == null || supported == SupportedOrientations.BOTH ||
           supported == SupportedOrientations.LANDSCAPE_ONLY ) {
         // In landscape the narrow side is checked against display height and the wide side
         // against display width. A 768×1024 rendition covers a 1024×748 landscape display because
         // 768 ≥ 748 and 1024 ≥ 1024.
         final boolean matchFound = dim.narrowDimension >= lDisplaySpace.height &&
                                    dim.wideDimension >= lDisplaySpace.width;

         if ( matchFound ) {
            match.put( Orientation.LANDSCAPE, 1 );
         }
      }

      return match;
   }

   /**
    * Gives the unused screen area per orientation after scaling the rendition to fit the display.
    * Orientations the rendition does not support stay at Integer.MAX_VALUE, so they rank worst.
    */
   protected Map<Orientation, Integer> getFolioLetterBoxArea( final FolioDescriptor folio,
                                                              final Dimension pDisplaySpace,
                                                              final Dimension lDisplaySpace ) {

      final Map<Orientation, Integer> match = new HashMap<>();
      match.put( Orientation.LANDSCAPE, Integer.MAX_VALUE );
      match.put( Orientation.PORTRAIT, Integer.MAX_VALUE );

      final SupportedOrientations supported =
         _folioDescriptorUtils.evaluateSupportedOrientations( folio );
      final TargetDimension dim = folio.targetDimensions;

      if ( supported == null || supported == SupportedOrientations.BOTH ||
           supported == SupportedOrientations.PORTRAIT_ONLY ) {
         // Scales to the display height first. For narrow 768, wide 1024 on an 800×1000 portrait
         // display, newWidth = 768·1000/1024 = 750 ≤ 800, so the side bars take 1000·(800−750) =
         // 50000 pixels.
         int newWidth = (int) ( (float) dim.narrowDimension * pDisplaySpace.height / dim.wideDimension );
         int sideArea;

         // The height-fitted width overflows, so the rendition is fitted to the width instead and
         // the bars are above and below.
         if ( newWidth > pDisplaySpace.width ) {
            final int newHeight = (int) ( (float) dim.wideDimension * pDisplaySpace.width / dim.narrowDimension );
            sideArea = pDisplaySpace.width * ( pDisplaySpace.height - newHeight );
         }
         else {
            sideArea = pDisplaySpace.height * ( pDisplaySpace.width - newWidth );
         }
         match.put( Orientation.PORTRAIT, sideArea );
      }

      if ( supported == null || supported == SupportedOrientations.BOTH ||
           supported == SupportedOrientations.LANDSCAPE_ONLY ) {

         // In landscape the wide side runs along the display width. On a 1000×800 display,
         // newWidth = 1024·800/768 ≈ 1066 > 1000, so newHeight = 768·1000/1024 = 750 and the area
         // is 1000·(800−750) = 50000.
         int newWidth = (int) ( (float) dim.wideDimension * lDisplaySpace.height / dim.narrowDimension );
         int sideArea;

         if ( newWidth > lDisplaySpace.width ) {
            final int newHeight = (int) ( (float) dim.narrowDimension * lDisplaySpace.width / dim.wideDimension );
            sideArea = lDisplaySpace.width * ( lDisplaySpace.height - newHeight );
         }
         else {
            sideArea = lDisplaySpace.height * ( lDisplaySpace.width - newWidth );
         }
         match.put( Orientation.LANDSCAPE, sideArea );
      }
      return match;
   }

   /**
    * Scores each orientation 0 for no exact size match, 1 for an exact match, and 2 for an exact
    * match in the device's default orientation. The sum of both scores therefore ranges from 0 to
    * 3.
    */
   protected Map<Orientation, Integer> matchDisplaySpace( final FolioDescriptor folio,
                                                          final Dimension pDisplaySpace,
                                                          final Dimension lDisplaySpace,
                                                          final Orientation defaultOrientation ) {

      final Map<Orientation, Integer> match = new HashMap<>();
      match.put( Orientation.LANDSCAPE, 0 );
      match.put( Orientation.PORTRAIT, 0 );

      final SupportedOrientations supported =
         _folioDescriptorUtils.evaluateSupportedOrientations( folio );
      final TargetDimension dim = folio.targetDimensions;

      if ( supported == null || supported == SupportedOrientations.BOTH ||
           supported == SupportedOrientations.PORTRAIT_ONLY ) {
         final boolean matchFound = dim.narrowDimension == pDisplaySpace.width &&
                                    dim.wideDimension == pDisplaySpace.height;

         if ( matchFound ) {
            int matchStrength = 1;
            if ( defaultOrientation == Orientation.PORTRAIT ) {
               matchStrength = 2;
            }

            match.put( Orientation.PORTRAIT, matchStrength );
         }
      }

      if ( supported == null || supported == SupportedOrientations.BOTH ||
           supported == SupportedOrientations.LANDSCAPE_ONLY ) {
         final boolean matchFound = dim.narrowDimension == lDisplaySpace.height &&
                                    dim.wideDimension == lDisplaySpace.width;

         if ( matchFound ) {
            int matchStrength = 1;
            if ( defaultOrientation == Orientation.LANDSCAPE ) {
               matchStrength = 2;
            }

            match.put( Orientation.LANDSCAPE, matchStrength );
         }
      }
      return match;
   }

   /**
    * Returns positive when folio suits the display better than comparedFolio, negative when worse,
    * and zero on a tie. filterFolioByRenditions relies on that sign.
    */
   protected int compareFolioRenditions( final FolioDescriptor folio,
                                         final FolioDescriptor comparedFolio,
                                         final Dimension pDisplaySpace,
                                         final Dimension lDisplaySpace,
                                         final Orientation defaultOrientation ) {
      int result;

      final Map<Orientation, Integer> folioDisplaySpaceMap =
         matchDisplaySpace( folio, pDisplaySpace, lDisplaySpace, defaultOrientation );
      final Integer pScore = folioDisplaySpaceMap.get( Orientation.PORTRAIT );
      final Integer lScore = folioDisplaySpaceMap.get( Orientation.LANDSCAPE );

      final Integer folioDisplaySpaceTotal = pScore + lScore;

      final Map<Orientation, Integer> comparedFolioDisplaySpaceMap =
         matchDisplaySpace( comparedFolio, pDisplaySpace, lDisplaySpace, defaultOrientation );
      final Integer comparedPScore = comparedFolioDisplaySpaceMap.get( Orientation.PORTRAIT );
      final Integer compaeredLScore = comparedFolioDisplaySpaceMap.get( Orientation.LANDSCAPE );
      final Integer comparedFolioDisplaySpaceTotal = comparedPScore + compaeredLScore;

      // Scores are never negative, so this means neither rendition matches the display exactly. If
      // either one does, the exact-match totals decide at the final else.
      if ( folioDisplaySpaceTotal <= 0 && comparedFolioDisplaySpaceTotal <= 0 ) {

         final Map<Orientation, Integer> folioLargerMap =
            largerThanDisplaySpace( folio, pDisplaySpace, lDisplaySpace );
         final Integer pFolioLargerMapScore = folioLargerMap.get( Orientation.PORTRAIT );
         final Integer lFolioLargerMapScore = folioLargerMap.get( Orientation.LANDSCAPE );
         final Integer folioLargerTotal = pFolioLargerMapScore + lFolioLargerMapScore;

         final Map<Orientation, Integer> comparedFolioLargerMap =
            largerThanDisplaySpace( comparedFolio, pDisplaySpace, lDisplaySpace );
         final Integer pComparedFolioLargerMapScore = comparedFolioLargerMap.get( Orientation.PORTRAIT );
         final Integer lComparedFolioLargerMapScore = comparedFolioLargerMap.get( Orientation.LANDSCAPE );
         final Integer comparedFolioLargerTotal = pComparedFolioLargerMapScore + lComparedFolioLargerMapScore;

         // A zero product means at least one rendition covers the display in no orientation. Then
         // coverage totals decide (1 against 0 gives positive), and if both are 0 the larger pixel
         // count wins.
         if ( folioLargerTotal * comparedFolioLargerTotal == 0 ) {

            if ( folioLargerTotal != comparedFolioLargerTotal ) {
               result = folioLargerTotal.compareTo( comparedFolioLargerTotal );

            }
            else {
               Integer folioPixels = getFolioPixelCount( folio );
               result = folioPixels.compareTo( getFolioPixelCount( comparedFolio ) );
            }
         }
         else {
            // Both renditions cover the display in some orientation, so the one wasting less area
            // in the default orientation wins.
            final Map<Orientation, Integer> folioLetterBoxAreaMap =
               getFolioLetterBoxArea( folio, pDisplaySpace, lDisplaySpace );
            final Integer folioLetterBoxArea = folioLetterBoxAreaMap.get( defaultOrientation );

            final Map<Orientation, Integer> comparedFolioLetterBoxAreaMap =
               getFolioLetterBoxArea( comparedFolio, pDisplaySpace, lDisplaySpace );
            final Integer comparedFolioLetterboxArea =
               comparedFolioLetterBoxAreaMap.get( defaultOrientation );

            // The comparison is negated because smaller letterbox area is better: 50000 against
            // 80000 compares to −1, giving 1 for folio.
            result = -folioLetterBoxArea.compareTo( comparedFolioLetterboxArea );
            // On a tie in the default orientation, the other orientation's letterbox area decides
            // in the same way.
            if ( result == 0 ) {
               Orientation ori;
               if ( defaultOrientation == Orientation.PORTRAIT ) {
                  ori = Orientation.LANDSCAPE;
               }
               else {
                  ori = Orientation.PORTRAIT;
               }

               final Integer folioLetterBoxArea1 = folioLetterBoxAreaMap.get( ori );
               final Integer comparedFolioLetterboxArea1 = comparedFolioLetterBoxAreaMap.get( ori );

               result = -folioLetterBoxArea1.compareTo( comparedFolioLetterboxArea1 );
            }
         }

      }
      else {
         result = folioDisplaySpaceTotal.compareTo( comparedFolioDisplaySpaceTotal );
      }

      return result;
   }
}
