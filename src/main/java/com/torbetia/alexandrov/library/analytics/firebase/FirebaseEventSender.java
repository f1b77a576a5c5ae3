/*
 * Reports book and ad events to Firebase Analytics. Book downloads and opens both log
 * SELECT_CONTENT with content type "book", are told apart by the item variant, and are identified
 * by the book's id and title. Ad events log VIEW_ITEM with content type "ad", the provider as item
 * id and the type as variant.
 */
package com.torbetia.alexandrov.library.analytics.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torbetia.alexandrov.library.model.data.BookInfo;

public class FirebaseEventSender
{
    /**
     * Static, so every sender shares one instance, set by whichever sender was constructed last.
     */
    private static FirebaseAnalytics m_firebaseAnalytics;

    public FirebaseEventSender(Context context)
    {
        m_firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void sendEventBookDownload(BookInfo bookInfo)
    {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "book");
        params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "download");
        // bookInfo is dereferenced here, so it must not be null.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, bookInfo.id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, bookInfo.title);
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public void sendEventBookOpen(BookInfo bookInfo)
    {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "book");
        params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "open");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, bookInfo.id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, bookInfo.title);
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public void sendEventAd(String provider, String type)
    {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ad");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, provider);
        params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, type);
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
