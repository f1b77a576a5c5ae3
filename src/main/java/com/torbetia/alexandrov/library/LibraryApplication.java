/*
 * Application base class that records a static instance, sets up analytics, the channel ad manager
 * and the security provider at startup, and builds ad channels from stored ad settings when initAd
 * is called. initAd reads each scenario list of ad modules and sorts them by provider and type
 * into maps keyed by module id. It then turns the Appodeal interstitial, rewarded and native maps
 * into channels on the channel ad manager, starts ad SDKs and adds an offline channel last.
 * Subclasses supply settings, database, data engine, package and version details. initAd uses
 * m_channelAdManager, so it must run after onCreate.
 */
package com.torbetia.alexandrov.library;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;
import com.torbetia.alexandrov.ad.AppOpenAdManager;
import com.torbetia.alexandrov.ad.appodeal.AppodealInterstitialAdChannel;
import com.torbetia.alexandrov.ad.appodeal.AppodealNativeAdChannel;
import com.torbetia.alexandrov.ad.appodeal.AppodealRewardedVideoAdChannel;
import com.torbetia.alexandrov.library.activities.BaseActivity;
import com.torbetia.alexandrov.library.activities.BookPreviewActivity;
import com.torbetia.alexandrov.library.ad.LibraryChannelAdManager;
import com.torbetia.alexandrov.library.ad.OfflineAdChannel;
import com.torbetia.alexandrov.library.analytics.firebase.FirebaseEventSender;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.squareup.picasso.RequestCreator;
import com.yandex.mobile.ads.common.InitializationListener;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public abstract class LibraryApplication extends MultiDexApplication
{
	private FirebaseAnalytics m_firebaseAnalytics;
	/**
	 * Set in the constructor; the static getters below read it through getInstance.
	 */
	private static LibraryApplication m_instance;
	private FirebaseEventSender m_firebaseEventSender;

	protected AppOpenAdManager m_appOpenAdManager = null;
	/**
	 * Created in onCreate and receives every channel that initAd registers.
	 */
	protected LibraryChannelAdManager m_channelAdManager = null;

	/**
	 * Each map is for one provider and ad kind, keyed by ad module id; filled by parseAdModules
	 * and cleared at the start of every initAd.
	 */
	private Map<String, ChannelParams> admobInterstitials = new HashMap<>();
	private Map<String, ChannelParams> admobRewardeds = new HashMap<>();
	private Map<String, ChannelParams> admobNatives = new HashMap<>();

	private Map<String, ChannelParams> yandexInterstitials = new HashMap<>();
	private Map<String, ChannelParams> yandexRewardeds = new HashMap<>();
	private Map<String, ChannelParams> yandexNatives = new HashMap<>();
	private Map<String, ChannelParams> yandexOpenApp = new HashMap<>();

	private Map<String, ChannelParams> appodealInterstitials = new HashMap<>();
	private Map<String, ChannelParams> appodealRewardeds = new HashMap<>();
	private Map<String, ChannelParams> appodealNatives = new HashMap<>();

	private Map<String, ChannelParams> facebookInterstitials = new HashMap<>();

	private Map<String, ChannelParams> unityInterstitials = new HashMap<>();
	private Map<String, ChannelParams> unityRewardeds = new HashMap<>();
	private Map<String, ChannelParams> unityVideos = new HashMap<>();

	/**
	 * Gathers, for one module id, the group id and priority of every scenario slot naming it; the
	 * two lists grow together so index i pairs them, while placement keeps the value from the last
	 * slot seen.
	 */
	private class ChannelParams
	{
		String placement;
		ArrayList<Integer> priorities = new ArrayList<>();
		ArrayList<Integer> groupIds = new ArrayList<>();
	}

	/**
	 * Subclasses provide these services; getSettingsManager feeds getAdInfo.
	 */
	public abstract LibrarySettingsManager getSettingsManager();
	public abstract DbHelper getDbHelper();
	public abstract DataEngine getDataEngine(DataEngine.IDataService iDataService);
	public abstract String getAppPackageName();
	public abstract String getAppVersionName();

	public static LibraryApplication getInstance()
	{
		return m_instance;
	}

	protected LibraryApplication()
	{
		LibraryApplication.m_instance = this;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		m_firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		m_firebaseEventSender = new FirebaseEventSender(this);

		// Must exist before initAd, which registers channels on it.
		m_channelAdManager = new LibraryChannelAdManager(this);

		try
        {
            // Updates the security provider through Google Play services, then creates a TLS 1.2
            // context with default key and trust managers; any listed failure is only printed, so
            // startup continues.
            ProviderInstaller.installIfNeeded(this.getApplicationContext());

            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        }
        catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e)
        {
            e.printStackTrace();
        }
	}

	public Intent getBookPreviewActivityStartIntent(final BookInfo bookInfo, final int bookPreviewIndex)
	{
		return BookPreviewActivity.getStartIntent(this, bookInfo);
	}

	/**
	 * Rebuilds ad state from the current settings; the module maps are cleared first so modules
	 * from an earlier call do not carry over, and channels are registered again on each call.
	 */
	public void initAd()
    {
		AppInfo.AdInfo adInfo = getAdInfo();

		System.out.println("INIT");

		// When settings carry an AdMob app id, it is put into the metadata bundle read from the
		// package manager; any failure, such as missing metadata, is swallowed.
		if (!TextUtils.isEmpty(adInfo.admobAppId))
		{
			try
			{
				ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				Bundle aBundle = ai.metaData;

				aBundle.putString("com.google.android.gms.ads.APPLICATION_ID", adInfo.admobAppId);
			}
			catch (Exception e)
			{
			}
		}

		// Debuggable builds use the test app-open id resource, others the real one.
		m_appOpenAdManager = new AppOpenAdManager(this, getString(isDebug() ?
				R.string.ad_id_test_google_app_open :
				R.string.ad_app_open_id));

		admobInterstitials.clear();
		admobRewardeds.clear();
		admobNatives.clear();

		yandexInterstitials.clear();
		yandexRewardeds.clear();
		yandexNatives.clear();

		yandexOpenApp.clear();

		appodealInterstitials.clear();
		appodealRewardeds.clear();
		appodealNatives.clear();

		facebookInterstitials.clear();

		unityInterstitials.clear();
		unityRewardeds.clear();
		unityVideos.clear();

		// Each module's priority is its index in its own scenario list, so this order only sets
		// entry order inside ChannelParams; if splash lists Appodeal interstitial X second and
		// read lists X first, X gets (splash, 1) then (read, 0).
		parseAdModules(adInfo.scenario.splash, LibraryDefines.AD_GROUP_ID_SPLASH);
		parseAdModules(adInfo.scenario.main, LibraryDefines.AD_GROUP_ID_MAIN);
		parseAdModules(adInfo.scenario.bookInfo, LibraryDefines.AD_GROUP_ID_BOOK_INFO);
		parseAdModules(adInfo.scenario.read, LibraryDefines.AD_GROUP_ID_BOOK_READ);
		parseAdModules(adInfo.scenario.inReadMode, LibraryDefines.AD_GROUP_ID_IN_BOOK_READ);
		parseAdModules(adInfo.scenario.openApp, LibraryDefines.AD_GROUP_ID_OPEN_APP);

		// Reused for every channel and cleared before each channel's params are built.
		ArrayList<AdChannelGroupParam> groupParams = new ArrayList<>();

		for (Map.Entry<String, ChannelParams> it : appodealInterstitials.entrySet())
		{
			System.out.println("ENTRY1");

			ChannelParams channelParams = it.getValue();
			groupParams.clear();

			// One AdChannelGroupParam per scenario slot, pairing that slot's group id with its
			// priority.
			for (int i = 0; i < channelParams.groupIds.size(); i++)
			{
				int startPeriodTick = 0;
				int periodTick = 0;

				// Uses in the read group get a start period and a period of 3 ticks. Other groups get
				// no start period and an unending period.
				if (channelParams.groupIds.get(i) == LibraryDefines.AD_GROUP_ID_BOOK_READ)
				{
					startPeriodTick = LibraryDefines.AD_PERIOD_TICKS_BOOK_READ_START;
					periodTick = LibraryDefines.AD_PERIOD_TICKS_BOOK_READ;
				}
				else
				{
					startPeriodTick = LibraryDefines.AD_PERIOD_TICKS_START;
					periodTick = LibraryDefines.AD_PERIOD_TICKS;
				}

				groupParams.add(new AdChannelGroupParam(
						channelParams.groupIds.get(i),
						channelParams.priorities.get(i),
						startPeriodTick,
						periodTick));
			}

			// Registered as an interstitial channel under the module id taken from the map key.
			m_channelAdManager.addChannel(new AppodealInterstitialAdChannel(LibraryChannelAdManager.AD_ID_INTERSTITIAL, it.getKey(), groupParams));
		}

		for (Map.Entry<String, ChannelParams> it : appodealRewardeds.entrySet())
		{
			System.out.println("ENTRY2");

			ChannelParams channelParams = it.getValue();
			groupParams.clear();

			for (int i = 0; i < channelParams.groupIds.size(); i++)
			{
				int startPeriodTick = 0;
				int periodTick = 0;

				// groupIds holds Integer, so == here unboxes and compares values.
				if (channelParams.groupIds.get(i) == LibraryDefines.AD_GROUP_ID_BOOK_READ)
				{
					startPeriodTick = LibraryDefines.AD_PERIOD_TICKS_BOOK_READ_START;
					periodTick = LibraryDefines.AD_PERIOD_TICKS_BOOK_READ;
				}
				else
				{
					startPeriodTick = LibraryDefines.AD_PERIOD_TICKS_START;
					periodTick = LibraryDefines.AD_PERIOD_TICKS;
				}

				groupParams.add(new AdChannelGroupParam(
						channelParams.groupIds.get(i),
						channelParams.priorities.get(i),
						startPeriodTick,
						periodTick));
			}

			// Same per-group periods as interstitials, registered as a rewarded video channel.
			m_channelAdManager.addChannel(new AppodealRewardedVideoAdChannel(LibraryChannelAdManager.AD_ID_REWARDED_VIDEO, it.getKey(), groupParams));
		}

		for (Map.Entry<String, ChannelParams> it : appodealNatives.entrySet())
		{
			System.out.println("ENTRY3");

			ChannelParams channelParams = it.getValue();
			groupParams.clear();

			for (int i = 0; i < channelParams.groupIds.size(); i++)
			{
				// Native channels always get periods of 0 and 0, whatever the group.
				int startPeriodTick = 0;
				int periodTick = 0;

				groupParams.add(new AdChannelGroupParam(
						channelParams.groupIds.get(i),
						channelParams.priorities.get(i),
						startPeriodTick,
						periodTick));
			}

			// Registered as a native channel.
			m_channelAdManager.addChannel(new AppodealNativeAdChannel(LibraryChannelAdManager.AD_ID_NATIVE, it.getKey(), groupParams));
		}

		// Google Mobile Ads is initialised whether or not any AdMob module was parsed.
		MobileAds.initialize(this);

		// Audience Network starts only when at least one Facebook interstitial module exists.
		if (facebookInterstitials.size() != 0)
			AudienceNetworkAds.initialize(this);

		// Yandex starts only for interstitial, rewarded or native modules; open-app modules alone
		// do not trigger it, and the completion callback does nothing.
		if (yandexInterstitials.size() != 0 || yandexRewardeds.size() != 0 || yandexNatives.size() != 0)
		{
			com.yandex.mobile.ads.common.MobileAds.initialize(this, new InitializationListener()
			{
				@Override
				public void onInitializationCompleted()
				{
				}
			});
		}

		// Cleared again because the list still holds the last Appodeal channel's params.
		groupParams.clear();
		// The offline channel serves the read group at the lowest priority (Integer.MAX_VALUE),
		// with periods of 6 ticks.
		groupParams.add(new AdChannelGroupParam(LibraryDefines.AD_GROUP_ID_BOOK_READ, Integer.MAX_VALUE,
				LibraryDefines.OFFLINE_AD_PERIOD_TICKS, LibraryDefines.OFFLINE_AD_PERIOD_TICKS));

		// Added after all Appodeal channels, under the interstitial id.
		m_channelAdManager.addChannel(new OfflineAdChannel(LibraryChannelAdManager.AD_ID_INTERSTITIAL, groupParams));
	}

	/**
	 * Reads the stored AppInfo under the key app_info and returns its adSetting part; initAd needs
	 * a non-null result.
	 */
	protected AppInfo.AdInfo getAdInfo()
	{
		return getSettingsManager().getObject(
				"app_info", AppInfo.class, true).adSetting;
	}

	/**
	 * Sorts each module of one scenario list into the map for its provider and type; any other
	 * provider or type is ignored. The loop index becomes the priority, so the first module in the
	 * list gets 0.
	 */
	private void parseAdModules(final ArrayList<AppInfo.AdModule> adModules, final int groupId)
	{
		for (int i = 0; i < adModules.size(); i++)
		{
			AppInfo.AdModule adModule = adModules.get(i);

			switch (adModule.provider)
			{
				case "admob":
				{
					switch (adModule.type)
					{
						case "interstitial":
						{
							addChannel(admobInterstitials, adModule, i, groupId);

							break;
						}
						case "rewarded":
						{
							addChannel(admobRewardeds, adModule, i, groupId);

							break;
						}
						case "native":
						{
							addChannel(admobNatives, adModule, i, groupId);

							break;
						}
					}

					break;
				}
				case "appodeal":
				{
					switch (adModule.type)
					{
						case "interstitial":
						{
							System.out.println("ADD APPODEAL IN");

							addChannel(appodealInterstitials, adModule, i, groupId);

							break;
						}
						case "rewarded":
						{
							System.out.println("ADD APPODEAL REW");
							addChannel(appodealRewardeds, adModule, i, groupId);

							break;
						}
						case "native":
						{
							System.out.println("ADD APPODEAL NATIVE");
							addChannel(appodealNatives, adModule, i, groupId);

							break;
						}
					}

					break;
				}
				case "yandex":
				{
					switch (adModule.type)
					{
						case "openApp":
						{
							addChannel(yandexOpenApp, adModule, i, groupId);

							break;
						}
						case "interstitial":
						{
							addChannel(yandexInterstitials, adModule, i, groupId);

							break;
						}
						case "rewarded":
						{
							addChannel(yandexRewardeds, adModule, i, groupId);

							break;
						}
						case "native":
						{
							addChannel(yandexNatives, adModule, i, groupId);

							break;
						}
					}

					break;
				}
				case "facebook":
				{
					switch (adModule.type)
					{
						case "interstitial":
						{
							addChannel(facebookInterstitials, adModule, i, groupId);

							break;
						}
					}

					break;
				}
                case "unity":
                {
                    switch (adModule.type)
                    {
                        case "interstitial":
                        {
                            addChannel(unityInterstitials, adModule, i, groupId);

                            break;
                        }
						case "rewarded":
						{
							addChannel(unityRewardeds, adModule, i, groupId);

							break;
						}
						case "video":
						{
							addChannel(unityVideos, adModule, i, groupId);

							break;
						}
                    }

                    break;
                }
			}
		}
	}

	/**
	 * Finds or creates the params for the module id, then appends priority and group id together
	 * so their indices stay aligned; a module id seen again, in any group, adds another pair and
	 * overwrites placement.
	 */
	private void addChannel(final Map<String, ChannelParams> adChannels, final AppInfo.AdModule adModule, final int priority, final int groupId)
	{
		ChannelParams channelParams = adChannels.get(adModule.id);

		if (channelParams == null)
		{
			channelParams = new ChannelParams();
			adChannels.put(adModule.id, channelParams);
		}

		channelParams.priorities.add(priority);
		channelParams.groupIds.add(groupId);
		channelParams.placement = adModule.placement;
	}

	public String getAppGroupLink()
	{
		return getString(R.string.uri_app_group);
	}

	public String getContactLink()
	{
		return getString(R.string.uri_contact);
	}

	public FirebaseEventSender getFirebaseEventSender()
	{
		return m_firebaseEventSender;
	}

	/**
	 * Null until initAd has run.
	 */
	public static AppOpenAdManager getAppOpenAdManager()
	{
		return LibraryApplication.getInstance().m_appOpenAdManager;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static LibraryChannelAdManager getChannelAdManager()
	{
		return LibraryApplication.getInstance().m_channelAdManager;
	}

	public abstract void startCommandActivity(final BaseActivity baseActivity, final int requestCode);

	public abstract RequestCreator loadWallpaper();

	/**
	 * True when the FLAG_DEBUGGABLE bit is set in the application flags; needs getInstance to be
	 * non-null.
	 */
	public static boolean isDebug()
	{
		ApplicationInfo appInfo = getInstance().getApplicationInfo();
		return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
}
