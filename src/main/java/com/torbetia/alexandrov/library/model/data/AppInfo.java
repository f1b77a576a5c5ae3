/*
 * Maps the app's JSON configuration through Gson into nested settings objects: ads, update
 * notices, new-app promotion, feature switches and database versions. @SerializedName links each
 * JSON key to a field, and most key names differ from the field names. Field initializers act as
 * defaults when a key is absent from the JSON.
 */
package com.torbetia.alexandrov.library.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppInfo
{
    public static class AdInfo
    {
        /**
         * A JSON value of 50 is used unless the config supplies "adBookDownloadPercent".
         */
        @Expose
        @SerializedName("adBookDownloadPercent")
        public int bookDownloadPercent = 50;

        @Expose
        @SerializedName("admobAppId")
        public String admobAppId = "";

        /**
         * Defaults to 300 when "inReadModeTimer" is missing. No unit is applied in this class.
         */
        @Expose
        @SerializedName("inReadModeTimer")
        public int inReadModeTimer = 300;

        @Expose
        @SerializedName("scenario")
        public AdScenario scenario = new AdScenario();

        AdInfo()
        {
        }
    }

    /**
     * Holds one list of ad modules per screen or event. Several JSON keys are renamed:
     * "splashScreen" to splash, "libraryList" to main and "menu" to bookInfo.
     */
    public static class AdScenario
    {
        @Expose
        @SerializedName("splashScreen")
        public ArrayList<AdModule> splash = new ArrayList<AdModule>();

        @Expose
        @SerializedName("libraryList")
        public ArrayList<AdModule> main = new ArrayList<AdModule>();

        @Expose
        @SerializedName("menu")
        public ArrayList<AdModule> bookInfo = new ArrayList<AdModule>();

        @Expose
        @SerializedName("read")
        public ArrayList<AdModule> read = new ArrayList<AdModule>();

        @Expose
        @SerializedName("inReadMode")
        public ArrayList<AdModule> inReadMode = new ArrayList<AdModule>();

        @Expose
        @SerializedName("openApp")
        public ArrayList<AdModule> openApp = new ArrayList<AdModule>();

        AdScenario()
        {
        }

        /**
         * Returns true only when all six lists are empty. One module in any list makes the
         * scenario non-empty.
         */
        public boolean isEmpty()
        {
            return splash.size() == 0 && main.size() == 0 && bookInfo.size() == 0 && read.size() == 0 && inReadMode.size() == 0 && openApp.size() == 0;
        }
    }

    public static class AdModule
    {
        @Expose
        @SerializedName("provider")
        public String provider = "";

        @Expose
        @SerializedName("type")
        public String type = "";

        @Expose
        @SerializedName("unityPlacementName")
        public String placement = "";

        /**
         * One JSON key, "appodealKey_or_admobUnitId", fills id.
         */
        @Expose
        @SerializedName("appodealKey_or_admobUnitId")
        public String id = "";

        @Override
        public String toString()
        {
            return "AdModule{" + "provider='" + provider + '\'' + ", type='" + type + '\'' + ", placement='" + placement + '\'' + ", id='" + id + '\'' + '}';
        }
    }

    public static class AppSettings
    {
        @Expose
        @SerializedName("appVersion")
        public String version = "";

        /**
         * ad and db are strings that default to "on" rather than booleans.
         */
        @Expose
        @SerializedName("ads")
        public String ad = "on";

        @Expose
        @SerializedName("db")
        public String db = "on";
    }

    /**
     * These fields have no initializers, so they stay null when the JSON omits them.
     */
    public static class UpdateInfo
    {
        @Expose
        @SerializedName("messageText")
        public String message;

        @Expose
        @SerializedName("newAppLink")
        public String url;

        @Expose
        @SerializedName("newAppPackage")
        public String packageName;
    }

    public static class DbVersionInfo
    {
        public int books = -1;
        public int fanfics = -1;
        public int devices = -1;
        public int moreApps = -1;
    }

    public static class NewAppInfo
    {
        @Expose
        @SerializedName("number")
        public int number = 0;

        @Expose
        @SerializedName("package")
        public String packageName = null;

        @Expose
        @SerializedName("image")
        public String imageUrl = null;

        @Expose
        @SerializedName("linkForNewAppSite")
        public String appUrl = null;

        /**
         * The constructor is package-private. Gson can still call a no-arg constructor through
         * reflection.
         */
        NewAppInfo()
        {
        }
    }

    public static class AppUpdateInfo
    {
        @Expose
        @SerializedName("appVersion")
        public String version = null;

        @Expose
        @SerializedName("appUpdateMessage")
        public String message = null;

        @Expose
        @SerializedName("linkForUpdateSite")
        public String url = null;

        AppUpdateInfo()
        {
        }
    }

    public String packageName = "";
    public String wallpaperUrl = "";
    public String noCoverUrl = "";
    public String opdsUrl = "";

    public String contact = "";
    public String policy = "";
    public String linkPereezd = "";

    public AppUpdateInfo appUpdate = new AppUpdateInfo();

    public DbVersionInfo dbVersion = new DbVersionInfo();

    /**
     * Starts at 0 and has no serialization annotations.
     */
    public int newDB = 0;

    public NewAppInfo newApp = new NewAppInfo();

    public AdInfo adSetting = new AdInfo();

    public UpdateInfo blockSetting = new UpdateInfo();

    public AppSettings appAdDBSetting = new AppSettings();
}
