/*
 * Shows one application as a preview screen. It looks up the stored record for the application in
 * the start intent, marks it viewed and saves it, then fills the title, description and cover,
 * with a blurred copy of the cover as wallpaper. From onCreate on, the result intent carries the
 * updated record: RESULT_CANCELED by default, and RESULT_OK once the download button opens the
 * store page. getStartIntent builds the intent this screen reads.
 */
package com.torbetia.alexandrov.library.activities;

import com.torbetia.alexandrov.library.manager.GraphicsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ApplicationPreviewActivity extends TitlebarWallpaperActivity {

    public static final int REQUEST_CODE = 1;

    /**
     * Extra key shared by the start intent and the result intent.
     */
    protected static final String INTENT_PARAM_APPLICATION = "application";

    private Application m_app;

    private Button btnDownload;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Application application = bundle.getParcelable(INTENT_PARAM_APPLICATION);

        // The record is loaded from the database rather than taken as passed, and the viewed mark
        // is written back before any view is built.
        ApplicationDbHelper dbHelper = new ApplicationDbHelper();
        m_app = dbHelper.get(application);
        m_app.setViewed();
        dbHelper.set(m_app);

        // The cancelled result is set up front, so leaving with back still returns the record now
        // marked as viewed.
        Bundle resultBundle = new Bundle();
        resultBundle.putParcelable(INTENT_PARAM_APPLICATION, m_app);

        intent = new Intent();
        intent.putExtras(resultBundle);
        setResult(RESULT_CANCELED, intent);

        setContentView(R.layout.activity_app_preview);

        setTitlebarTitle(R.string.title_preview_book_app);

        StyleManager styleManager = StyleManager.getInstance(this);
        Typeface typeface = styleManager.getTypeface(StyleManager.FONT_ID_FORM_FIELD);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setTypeface(typeface);
        tvTitle.setText(m_app.name);

        Typeface descriptionTypeface = styleManager.getTypeface(StyleManager.FONT_ID_PREVIEW_DESCRIPTION);

        TextView tvDescription = (TextView) findViewById(R.id.tv_description);
        tvDescription.setTypeface(descriptionTypeface);
        tvDescription.setText(m_app.desc);


        // With no cover, the image view keeps whatever the layout gives it.
        if (m_app.cover != null) {
            ImageView ivCover = (ImageView) findViewById(R.id.iv_cover);
            Picasso.get().load(m_app.cover).into(ivCover);
        }

        btnDownload = (Button)findViewById(R.id.btn_download);
        btnDownload.setTypeface(typeface);
    }

    @Override
    protected void setWallpaper() {

        // The blurred cover is applied only when a cover exists; otherwise this override sets no
        // wallpaper.
        if (m_app.cover != null) {
            setWallpaper(Picasso.get().load(m_app.cover)
                    .transform(new BlurTransformation(this, GraphicsManager.BLUR_RADIUS_DEFAULT)));
        }
    }

    /**
     * Opens the store page for m_app.url, then leaves the screen with an OK result.
     */
    public void onClickDownload (View view) {

        PlayMarketUtils.openPlayMarket(this, m_app.url);
        // The OK result carries the viewed application too, as the cancelled one set in onCreate.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_PARAM_APPLICATION, m_app));
        onBackPressed();
    }

    /**
     * Puts the application under the same key that onCreate reads back.
     */
    public static Intent getStartIntent (Context context, Application application) {

        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT_PARAM_APPLICATION, application);
        Intent intent = new Intent (context, ApplicationPreviewActivity.class);
        intent.putExtras(bundle);

        return intent;
    }
}
