/*
 * Binds ad content to the screen and manages locally cached ad cover images. The caller passes
 * whatever native ad object it loaded to showNativeAd, which checks its runtime type and routes it
 * to the matching Google, Yandex or Appodeal renderer. Each renderer replaces the container's
 * contents with one inflated or created ad view, so at most one native ad is shown at a time. For
 * ads with a cover, downloadAd must succeed and set fileCover before loadAdCover can resolve the
 * file, and deleteAd removes both the database record and that cached file.
 */
package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appodeal.ads.nativead.NativeAdViewNewsFeed;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.AdDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.widget.button.ActionButtonWidget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yandex.mobile.ads.nativeads.template.NativeBannerView;

import java.io.File;
import java.util.UUID;

public class AdUtils {

    /**
     * Builds a Picasso request for the cover saved under ad.fileCover in internal storage, but
     * does not run it; the caller still has to call into() or fetch(). It expects downloadAd to
     * have set fileCover first.
     */
    public static RequestCreator loadAdCover(Context context, Ad ad) {
        File file = FileManager.getInstance().getFile(ad.fileCover, FileManager.Location.Internal);
        RequestCreator creator = Picasso.get().load(file);
        return creator;
    }

    /**
     * Returns true when the ad has a usable cover file. An ad whose fileCover is already set
     * returns true without downloading again.
     */
    public static boolean downloadAd(Ad ad) {
        if (ad.fileCover == null) {
            FileManager fileManager = FileManager.getInstance();
            // A random UUID name keeps covers from different ads from overwriting each other in
            // internal storage.
            String name = UUID.randomUUID().toString() + ".png";
            // A null result from downloadFile counts as success here, and only then is the name
            // recorded. Any non-null result counts as failure, and the file that may have been
            // partly written is deleted.
            if (fileManager.downloadFile(ad.urlCover, name, null, FileManager.Location.Internal) == null) {
                ad.fileCover = name;
            } else {
                try {
                    fileManager.deleteFile(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return (ad.fileCover != null);
    }

    /**
     * Removes the database record first and the cover file second. An error while deleting the
     * file is printed and ignored, so the record stays deleted even if the file remains.
     */
    public static void deleteAd(Ad ad) {
        AdDbHelper adDbHelper = new AdDbHelper();
        adDbHelper.delete(ad);
        try {
            if (ad.fileCover != null) {
                FileManager.getInstance().deleteFile(ad.fileCover, FileManager.Location.Internal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an ad as shown when the container exists and holds at least one child view, which is
     * what the show methods leave behind.
     */
    public static boolean isNativeAdShown(LinearLayout linearLayoutNativeAdContainer) {
        return linearLayoutNativeAdContainer != null && linearLayoutNativeAdContainer.getChildCount() != 0;
    }

    /**
     * When the container is non-null, textViewAdLabel must be non-null as well, because it is used
     * without a check.
     */
    public static void hideNativeAd(LinearLayout linearLayoutNativeAdContainer, TextView textViewAdLabel) {
        if (linearLayoutNativeAdContainer != null) {
            linearLayoutNativeAdContainer.removeAllViews();
            textViewAdLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Routes by runtime type. A null or unrecognised object matches no branch and leaves the
     * container and label unchanged. Only the Yandex and Appodeal paths make the ad label visible.
     */
    public static void showNativeAd(Context context, LinearLayout linearLayoutNativeAdContainer, TextView textViewAdLabel, Object objectNativeAd) {
        if (objectNativeAd instanceof NativeAd) {
            showGoogleNative(context, linearLayoutNativeAdContainer, (NativeAd) objectNativeAd);
        } else if (objectNativeAd instanceof com.yandex.mobile.ads.nativeads.NativeAd) {
            showYandexNative(context, linearLayoutNativeAdContainer, (com.yandex.mobile.ads.nativeads.NativeAd) objectNativeAd, textViewAdLabel);
        } else if (objectNativeAd instanceof com.appodeal.ads.NativeAd) {
            showAppodealNative(context, linearLayoutNativeAdContainer, (com.appodeal.ads.NativeAd) objectNativeAd, textViewAdLabel);
        }
    }

    private static void showAppodealNative(Context context, LinearLayout linearLayoutNativeAdContainer, com.appodeal.ads.NativeAd nativeAd, TextView textViewAdLabel) {
        if (linearLayoutNativeAdContainer != null) {
            // The layout is inflated without a parent. registerView then binds the Appodeal ad to
            // the news-feed template before it is attached.
            NativeAdViewNewsFeed nativeAdView = (NativeAdViewNewsFeed) LayoutInflater.from(context).inflate(R.layout.ad_native_appodeal, null);
            nativeAdView.registerView(nativeAd);
            nativeAdView.setVisibility(View.VISIBLE);

            // Clearing the container first replaces any earlier ad instead of stacking a second
            // one under it.
            linearLayoutNativeAdContainer.removeAllViews();
            linearLayoutNativeAdContainer.addView(nativeAdView);

            textViewAdLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills each asset view from the ad and registers it with the NativeAdView so the SDK knows
     * which view holds which asset.
     */
    private static void showGoogleNative(Context context, LinearLayout linearLayoutNativeAdContainer, NativeAd nativeAd) {
        if (linearLayoutNativeAdContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            NativeAdView nativeAdView = (NativeAdView) inflater.inflate(R.layout.ad_native_google, null);

            nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.mv_media));

            TextView tvHeadline = nativeAdView.findViewById(R.id.tv_headline);
            tvHeadline.setText(nativeAd.getHeadline());
            nativeAdView.setHeadlineView(tvHeadline);

            TextView tvBody = nativeAdView.findViewById(R.id.tv_body);
            tvBody.setText(nativeAd.getBody());
            // Assets that are absent are made INVISIBLE rather than GONE, so their space in the
            // layout stays reserved.
            tvBody.setVisibility((nativeAd.getBody() != null) ? View.VISIBLE : View.INVISIBLE);
            nativeAdView.setBodyView(tvBody);

            ImageView ivIcon = nativeAdView.findViewById(R.id.iv_icon);
            ivIcon.setImageDrawable((nativeAd.getIcon() != null) ? nativeAd.getIcon().getDrawable() : null);
            ivIcon.setVisibility((nativeAd.getIcon() != null) ? View.VISIBLE : View.INVISIBLE);
            nativeAdView.setIconView(ivIcon);

            TextView tvPrice = nativeAdView.findViewById(R.id.tv_price);
            tvPrice.setText(nativeAd.getPrice());
            tvPrice.setVisibility((nativeAd.getPrice() != null) ? View.VISIBLE : View.INVISIBLE);
            nativeAdView.setPriceView(tvPrice);

            TextView tvStore = nativeAdView.findViewById(R.id.tv_store);
            tvStore.setText(nativeAd.getStore());
            tvStore.setVisibility((nativeAd.getStore() != null) ? View.VISIBLE : View.INVISIBLE);
            nativeAdView.setStoreView(tvStore);

            LinearLayout linearLayoutPayment = nativeAdView.findViewById(R.id.ll_payment);
            // The payment row is removed entirely only when both price and store are missing. For
            // example, with a null price and a non-null store, the row stays visible while the
            // price view inside it is invisible.
            linearLayoutPayment.setVisibility((nativeAd.getPrice() != null || nativeAd.getStore() != null) ? View.VISIBLE : View.GONE);

            RatingBar ratingBarStarRate = nativeAdView.findViewById(R.id.rb_star_rate);
            Double starRating = nativeAd.getStarRating();
            // A missing rating draws as 0 stars, and the next line hides the bar.
            ratingBarStarRate.setRating((starRating != null) ? starRating.floatValue() : 0f);
            ratingBarStarRate.setVisibility((starRating != null) ? View.VISIBLE : View.INVISIBLE);
            nativeAdView.setStarRatingView(ratingBarStarRate);

            TextView tvAdvertiser = nativeAdView.findViewById(R.id.tv_advertiser);
            tvAdvertiser.setText(nativeAd.getAdvertiser());
            tvAdvertiser.setVisibility((nativeAd.getAdvertiser() != null) ? View.VISIBLE : View.INVISIBLE);
            nativeAdView.setAdvertiserView(tvAdvertiser);

            ActionButtonWidget actionButtonCallToAction = nativeAdView.findViewById(R.id.btn_call_to_action);
            actionButtonCallToAction.setText(nativeAd.getCallToAction());
            actionButtonCallToAction.setVisibility((nativeAd.getCallToAction() != null) ? View.VISIBLE : View.INVISIBLE);
            nativeAdView.setCallToActionView(actionButtonCallToAction);

            // The ad is attached last, after every asset view has been registered on the
            // NativeAdView.
            nativeAdView.setNativeAd(nativeAd);

            linearLayoutNativeAdContainer.removeAllViews();
            linearLayoutNativeAdContainer.addView(nativeAdView);
        }
    }

    private static void showYandexNative(Context context, LinearLayout linearLayoutNativeAdContainer, com.yandex.mobile.ads.nativeads.NativeAd nativeAd, TextView textViewAdLabel) {
        if (linearLayoutNativeAdContainer != null) {
            // Yandex renders through its own template view, created in code rather than inflated,
            // and setAd fills it from the ad.
            NativeBannerView nativeAdView = new NativeBannerView(context);
            nativeAdView.setAd(nativeAd);

            linearLayoutNativeAdContainer.removeAllViews();
            linearLayoutNativeAdContainer.addView(nativeAdView);

            textViewAdLabel.setVisibility(View.VISIBLE);
        }
    }

}
