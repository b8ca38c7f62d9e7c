/*
 * For the consumer and business WhatsApp apps, finds out whether each is installed and enabled
 * and, if it is, asks that app's whitelist provider whether it already holds a given pack from
 * this app. Each query passes this app's provider authority and the pack identifier as query
 * parameters. A missing or disabled app, a null cursor or an empty cursor all give false.
 */
package com.example.samplestickerapp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks the installed WhatsApp apps whether they have a sticker pack of this app already.
 */
public class WhitelistCheck {
    public static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    public static final String SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b";
    /**
     * Appended to an app's package name to form its provider authority, e.g.
     * com.whatsapp.provider.sticker_whitelist_check.
     */
    private static final String CONTENT_PROVIDER = ".provider.sticker_whitelist_check";
    private static final String QUERY_PATH = "is_whitelisted";
    private static final String QUERY_RESULT_COLUMN_NAME = "result";

    public static boolean isWhatsAppConsumerAppInstalled(PackageManager packageManager) {
        return isPackageInstalled(CONSUMER_WHATSAPP_PACKAGE_NAME, packageManager);
    }

    public static boolean isWhatsAppSmbAppInstalled(PackageManager packageManager) {
        return isPackageInstalled(SMB_WHATSAPP_PACKAGE_NAME, packageManager);
    }

    public static boolean isStickerPackWhitelistedInWhatsAppConsumer(Context context, String identifier) {
        return isWhitelistedFromProvider(context, identifier, CONSUMER_WHATSAPP_PACKAGE_NAME);
    }

    public static boolean isStickerPackWhitelistedInWhatsAppSmb(Context context, String identifier) {
        return isWhitelistedFromProvider(context, identifier, SMB_WHATSAPP_PACKAGE_NAME);
    }

    private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // An app that is installed but disabled counts as not installed.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * False when that WhatsApp app is missing or gives no answer; 1 in its result column means
     * whitelisted.
     */
    private static boolean isWhitelistedFromProvider(Context context, String identifier, String whatsappPackageName) {
        if (!isPackageInstalled(whatsappPackageName, context.getPackageManager())) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(whatsappPackageName + CONTENT_PROVIDER)
                .appendPath(QUERY_PATH)
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            // Only the first row is read, and any value other than 1 means the pack is not
            // whitelisted. If the result column is missing, getColumnIndexOrThrow throws instead
            // of returning false.
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(QUERY_RESULT_COLUMN_NAME)) == 1;
        } finally {
            cursor.close();
        }
    }
}
