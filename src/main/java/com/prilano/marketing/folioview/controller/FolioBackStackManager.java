/*
 * Keeps a bounded history of reading positions in a folio so the reader can step back to where
 * they were. Scroll signals from the folio each trigger saveCurrentReadingPosition, and so do
 * scroll signals from horizontally laid out articles once their manifest has loaded. That method
 * compares the live position with the top of the stack. It pushes a new entry when the stack is
 * empty, when the focused article changed, or when the reader crossed into another tile.
 * goBackToLastSavedLocation pops the top entry and scrolls to the one below, passing itself as
 * sender so the handlers skip those changes.
 */
package com.prilano.marketing.folioview.controller;

import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.model.ScrollPosition;
import com.prilano.marketing.signal.ChangeSignalMessage;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;

import java.util.List;
import java.util.Stack;

public class FolioBackStackManager
{

  /**
   * Shared sentinel for entries with no article position. Its first index of -1 makes any visible
   * tile count as newly entered. goBackToLastSavedLocation compares against it by reference, so
   * only entries holding this exact instance skip the article restore.
   */
  private final static ScrollPosition DEFAULT_ARTICLE_POSITION = new ScrollPosition(-1, -1, -1, -1);
  private Folio _folio = null;
  /**
   * Oldest entry sits at index 0 and the newest on top, capped at 26 by saveReadingPosition. The
   * top entry is the baseline the next save compares against.
   */
  private Stack<ReadingPosition> _readingPositions = new Stack<ReadingPosition>();

  private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
    @Override
    public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
      if (message.getSender() != FolioBackStackManager.this) { // do not save a position the back stack triggered ...
        saveCurrentReadingPosition();
      }
    }
  };

  private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _horizontalArticlePositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
    @Override
    public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
      if (message.getSender() != FolioBackStackManager.this) { // do not save a position the back stack triggered ...
        saveCurrentReadingPosition();
      }
    }
  };

  /**
   * Reacts only to the manifest-loaded property, and handles at most one such change per dispatch
   * because of the break.
   */
  private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
    @Override
    public void onDispatch(List<PropertyChange<Article>> changes) {
      for (PropertyChange<Article> change : changes) {
        if (change.getPropertyName().equals("isArticleManifestLoaded")) {
          parsedArticle(change.getChangedObject());
          break;
        }
      }
    }
  };

  /**
   * Does the constructor's per-article work for an article whose manifest loads later. Horizontal
   * articles get the tile-scroll handler, and if this is the focused article a position is saved
   * at once.
   */
  private void parsedArticle(Article article) {
    if (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
      article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
    }

    if (_folio.getArticles().indexOf(article) == _folio.getScrollPosition().getFocusIndex()) {
      saveCurrentReadingPosition();
    }
  }

  FolioViewUtils _folioViewUtils;

  /**
   * The utils and both signals are assigned before the article loop, because a save inside it
   * calls getCurrentFolioDimensions and may dispatch the saved signal. Articles already loaded are
   * wired here, and the rest through _changeHandler. A null folio throws IllegalArgumentException.
   */
  FolioBackStackManager(Folio folio, SignalFactory signalFactory, FolioViewUtils folioViewUtils) {
    if (folio == null) throw new IllegalArgumentException("Null Folio passed into FolioBackStackManager");

    _folioViewUtils = folioViewUtils;
    _newPositionSavedSignal = signalFactory.createSignal();
    _navigatedBackSignal = signalFactory.createSignal();
    _folio = folio;
    _folio.getScrollPositionChangedSignal().add(_folioPositionChangedHandler);
    for (Article article : _folio.getArticles()) {
      article.getChangedSignal().add(_changeHandler);
      if (article.isArticleManifestLoaded()) {
        if (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
          article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
        }
        if (_folio.getArticles().indexOf(article) == _folio.getScrollPosition().getFocusIndex()) {
          saveCurrentReadingPosition();
        }
      }
    }

  }

  private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;

  private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;

  /**
   * One history entry: the folio scroll position plus, for horizontal articles, the tile position
   * inside the focused article.
   */
  private class ReadingPosition
  {
    public ScrollPosition folioPosition = ScrollPosition.BEGINNING;
    public ScrollPosition articlePosition = DEFAULT_ARTICLE_POSITION;
  }

  /**
   * Pushes the entry, then trims the oldest one at index 0 once the size passes 26. The saved
   * signal fires only when two or more entries exist, so listeners hear about it only when a back
   * step is possible.
   */
  private void saveReadingPosition(ReadingPosition readingPosition) {
    _readingPositions.push(readingPosition);
    if (_readingPositions.size() > 26) {
      _readingPositions.remove(0); // the longest ago saved reading position
    }

    if (canGoToPreviousReadingPosition()) {
      _newPositionSavedSignal.dispatch(null);
    }
  }

  /**
   * Builds a candidate entry from the top entry and the live scroll state. Example: top focus 2,
   * live focus 5 and width 768 give a folio position of (3840, 5, 5, 5), and the entry is saved.
   * With an empty stack the live folio position seeds the candidate, so both indices match and the
   * flag set in that case decides.
   */
  private void saveCurrentReadingPosition() {

    ReadingPosition currentSavedReadingPosition = null;
    boolean saveReadingPosition = false;

    if (_readingPositions.isEmpty()) {
      currentSavedReadingPosition = new ReadingPosition();
      currentSavedReadingPosition.folioPosition = _folio.getScrollPosition();
      saveReadingPosition = true;
    } else {
      currentSavedReadingPosition = _readingPositions.peek();
    }

    // last saved position
    ScrollPosition savedFolioPosition = currentSavedReadingPosition.folioPosition;
    int savedFocusIndex  = savedFolioPosition.getFocusIndex();

    int currentFocusIndex = _folio.getScrollPosition().getFocusIndex();

    // create a default new ReadingPosition to be stacked
    ReadingPosition newReadingPosition = new ReadingPosition();
    // Keeps the saved folio position by default, so an entry pushed only for a tile change stays
    // on the same article.
    newReadingPosition.folioPosition = savedFolioPosition;
    Dimension folioDimensions = _folioViewUtils.getCurrentFolioDimensions(_folio);

    // check for right binding here
    if (_folio.isRightBinding() && ScrollPosition.BEGINNING.equals(savedFolioPosition)) {
      // do not save this
      saveReadingPosition = false;
    } else if (currentFocusIndex != savedFocusIndex) {
      // Articles sit one folio width apart, so the offset is width times index; first, last and
      // focus all point at the new article.
      newReadingPosition.folioPosition = new ScrollPosition(folioDimensions.width * currentFocusIndex, currentFocusIndex, currentFocusIndex, currentFocusIndex);
      saveReadingPosition = true;
    }

    // Layout is read from the policy for the current orientation; null means no position is
    // taken from this article.
    Article article = _folio.getArticles().get(currentFocusIndex);
    LayoutType layout = _folioViewUtils.getCurrentArticleLayoutPolicy(article);

    if (layout == null) {
      // invalid article to save reading position from
      saveReadingPosition = false;
    } else if (layout == LayoutType.HORIZONTAL) {
      // if the index hasn't changed, see if there was an article position change
      int savedAtArticleIndex = currentSavedReadingPosition.articlePosition.getFirstIndex();
      ScrollPosition position = article.getScrollPosition();
      // first and last are the visible tile range. Comparing both against the saved tile tells a
      // move past it apart from a view that still straddles it.
      int first = position.getFirstIndex();
      int last  = position.getLastIndex();

      // check for right binding here
      if (_folio.isRightBinding() && ScrollPosition.BEGINNING.equals(position)) {
        // do not save this
        saveReadingPosition = false;
      } else if (first < savedAtArticleIndex && last < savedAtArticleIndex){
        // The whole view moved before the saved tile. Example: saved tile 3 with tiles 1..2
        // visible stores tile 2 at offset width*2, using the folio width.
        int newPos = folioDimensions.width * last;
        // save last position of the first tile in the array because we have gone back
        newReadingPosition.articlePosition = new ScrollPosition(newPos, last, last, last);
        saveReadingPosition = true;
      } else if (first > savedAtArticleIndex && last > savedAtArticleIndex){
        int newPos = folioDimensions.width * first;
        // save last position as the first tile in the array because we have entered a new tile
        newReadingPosition.articlePosition = new ScrollPosition(newPos, first, first, first);
        saveReadingPosition = true;
      } else {
        // only save the new article position
        newReadingPosition.articlePosition = position;
      }
    }

    // When the view straddles or stays on the saved tile, the copied article position is stored
    // only if the focused article also changed.
    if (saveReadingPosition) {
      saveReadingPosition(newReadingPosition);
    }
  }

  /**
   * Drops the current entry and restores the one beneath it: first the article tile, then the
   * folio, both with this as sender so the handlers do not push them again. The restored entry
   * stays on top as the new baseline. Does nothing with fewer than two entries.
   */
  public void goBackToLastSavedLocation() {
    if (canGoToPreviousReadingPosition()) {
      _readingPositions.pop();
      ReadingPosition position = _readingPositions.peek();

      // Entries from articles that are not horizontal keep the sentinel and skip the article
      // restore.
      if (position.articlePosition != DEFAULT_ARTICLE_POSITION) {
        Article article = _folio.getArticles().get(position.folioPosition.getFocusIndex());
        article.setScrollPosition(position.articlePosition, this, true);
      }

      _folio.setScrollPosition(position.folioPosition, this, true);
      _navigatedBackSignal.dispatch(null);
    }
  }

  /**
   * Needs two entries, because the top one is the current position and going back needs one below
   * it.
   */
  public boolean canGoToPreviousReadingPosition() {
    return _readingPositions.size() >= 2;
  }

  public Signal<Void> getNewPositionSavedSignal() {
    return _newPositionSavedSignal;
  }

  public SignalFactory.SignalImpl<Void> getNavigatedBackSignal() {
    return _navigatedBackSignal;
  }
}
