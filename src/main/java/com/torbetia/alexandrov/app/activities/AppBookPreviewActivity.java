/*
 * Book preview screen that decides whether downloading shows an ad and builds its own launch
 * intent from the shared start data.
 */
package com.torbetia.alexandrov.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torbetia.alexandrov.library.activities.BookPreviewActivity;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;

public class AppBookPreviewActivity extends BookPreviewActivity {

    @Override
    protected boolean isAdOnDownload() {
        // An ad is shown when the stored download percent is 100 or the cycle number is odd. For
        // example, percent 50 with cycle 4 gives 4%2 = 0, so no ad, while cycle 3 gives 1, so an
        // ad is shown.
        return getLibrarySettingsManager().getObject("app_info",
                AppInfo.class, true).adSetting.bookDownloadPercent == 100 ||
                m_bookInfo.cycleNumber%2 != 0;
    }

    public static Intent getStartIntent(Context context, BookInfo bookInfo){
        Bundle b = createStartIntentData(bookInfo);

        Intent intent = new Intent(context, AppBookPreviewActivity.class);
        intent.putExtras(b);
        return intent;
    }
}
