/*
 * Answers JavaScript queries about the folio open in the viewer, under the path folioDataService.
 * getInitJson sends article totals up front, and call dispatches getTotalArticlesInSection,
 * getArticleMetaData and getArticlePosition. Each replies through sendSuccessUpdate or
 * sendErrorUpdate with the caller's callbackId, so the page can match the answer to its request.
 * All data comes from FolioViewModel's current folio, with FolioViewUtils supplying page counts
 * and layout policy.
 */
package com.prilano.marketing.jsapi;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class FolioDataApi extends JsApiService {

    private FolioViewModel _folioViewModel;
    private FolioViewUtils _folioViewUtils;

    @Inject
    FolioDataApi(FolioViewModel folioViewModel, FolioViewUtils folioViewUtils) {
        _folioViewModel = folioViewModel;
        _folioViewUtils = folioViewUtils;
    }

    @Override
    public String getName() {
        return "folioDataService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            JSONObject data = new JSONObject();
            json.put("path", this.getName());
            Folio currentFolio = _folioViewModel.getCurrentFolio();
            if (currentFolio != null) {
                // Sections aren't modeled, so both totals are the folio's article count; with no
                // open folio the update object is sent empty.
                data.put("totalArticlesInFolio", currentFolio.getArticles().size());
                data.put("totalArticlesInSection", currentFolio.getArticles().size());
            }
            json.put("update", data);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // A JSONException makes the whole init result null.
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");
            // optInt yields 0 when callbackId is absent or not a number, so such replies carry
            // callbackId 0.
            int callbackId = action.data.optInt("callbackId");
            Folio currentFolio = _folioViewModel.getCurrentFolio();

            // With no open folio the request gets no reply at all, not even an error update.
            if (currentFolio == null) {
                return;
            }

            if (method.equals("getTotalArticlesInSection")) {
                JSONObject data = new JSONObject();
                data.put("totalArticlesInSection", currentFolio.getArticles().size());
                sendSuccessUpdate(data, callbackId);
            } else if (method.equals("getArticleMetaData")) {
                // A missing relativeIndex reads as 0, which asks for the current article.
                int relativeIndex = action.data.optInt("relativeIndex");
                sendArticleMetadata(currentFolio, relativeIndex, callbackId);
            } else if (method.equals("getArticlePosition")) {
                sendCurrentArticlePosition(currentFolio, callbackId);
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer: %s", method);
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private void sendCurrentArticlePosition(Folio currentFolio, int callbackId) throws JSONException {
        final JSONObject data = new JSONObject();
        // The folio's focus index serves as both the index in the folio and the index in the
        // section; the page number is the article's own focus index.
        int currentArticleIndex = currentFolio.getScrollPosition().getFocusIndex();
        Article currentArticle = currentFolio.getArticles().get(currentArticleIndex);
        data.put("currentIndexInFolio", currentArticleIndex);
        data.put("currentIndexInSection", currentArticleIndex); // Since sections aren't supported, this will work
        data.put("currentPageNumber", currentArticle.getScrollPosition().getFocusIndex());
        data.put("totalPageCount", _folioViewUtils.getCurrentArticleNumberOfPages(currentArticle));
        sendSuccessUpdate(data, callbackId);
    }

    private void sendArticleMetadata(Folio currentFolio, int relativeIndex, int callbackId) throws JSONException {
        // Example: with focus on article 3 and relativeIndex 1, the target is article 4 in a
        // left-bound folio and article 2 in a right-bound one, since the reading direction is
        // reversed.
        int targetArticleIndex = currentFolio.getScrollPosition().getFocusIndex();
        if (currentFolio.isRightBinding()) {
            targetArticleIndex -= relativeIndex;
        } else {
            targetArticleIndex += relativeIndex;
        }

        // Out-of-range targets, such as index -1 from the first article, get NO_VALID_DATA; an
        // article whose manifest isn't loaded gets ARTICLE_NOT_DOWNLOADED.
        if (targetArticleIndex >= 0 && targetArticleIndex < currentFolio.getArticles().size()) {
            final JSONObject data = new JSONObject();
            Article targetArticle = currentFolio.getArticles().get(targetArticleIndex);
            if (targetArticle.isArticleManifestLoaded()) {
                data.put("title", targetArticle.getTitle());
                data.put("description", targetArticle.getDescription());
                data.put("author", targetArticle.getAuthor());
                data.put("kicker", targetArticle.getKicker());
                data.put("articleTOCPreviewURL", targetArticle.getTocThumbnail());
                LayoutType currentArticleLayoutPolicy = _folioViewUtils.getCurrentArticleLayoutPolicy(targetArticle);
                // True only when the layout policy is exactly HORIZONTAL.
                data.put("isHorizontalSwipeOnly", (currentArticleLayoutPolicy == LayoutType.HORIZONTAL));
                data.put("hasFreePreview", false);
                sendSuccessUpdate(data, callbackId);
            } else {
                sendErrorUpdate(callbackId, FolioDataError.ARTICLE_NOT_DOWNLOADED);
            }
        } else {
            sendErrorUpdate(callbackId, FolioDataError.NO_VALID_DATA);
        }

    }

    /**
     * Adds status 1 and the callbackId to the caller's own data object before wrapping it under
     * update.
     */
    private void sendSuccessUpdate(JSONObject data, int callbackId) throws JSONException {
        JSONObject update = new JSONObject();
        data.put("status", 1);
        data.put("callbackId", callbackId);
        update.put("update", data);
        sendUpdate(update);
    }

    private void sendErrorUpdate(int callbackId, FolioDataError error) throws JSONException {
        JSONObject update = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("status", 0);
        data.put("callbackId", callbackId);
        // The error code is the enum's ordinal, so NO_VALID_DATA sends 0 and
        // ARTICLE_NOT_DOWNLOADED sends 1; reordering the constants changes the codes the page
        // sees.
        data.put("errorCode", error.ordinal());
        // toString is overridden to return the readable message.
        data.put("errorMessage", error.toString());
        update.put("update", data);
        sendUpdate(update);
    }

    private enum FolioDataError {
        NO_VALID_DATA("Relative index value is not in range"),
        ARTICLE_NOT_DOWNLOADED("Requested Article is not downloaded");

        String _errorMessage;

        FolioDataError(String msg) {
            _errorMessage = msg;
        }

        @Override
        public String toString() {
            return _errorMessage;
        }
    }

}
