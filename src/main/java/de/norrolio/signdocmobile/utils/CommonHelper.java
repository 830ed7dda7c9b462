package de.norrolio.signdocmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Small helpers shared by the screens.
 */
public class CommonHelper {

    /** Request code of the e-mail activity, answered in onActivityResult. */
    public static final int ACTIVITY_REQUEST_CODE_EMAIL = 1339;

    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Opens the mail client with the given recipients, subject, body and attachments. Empty
     * recipients are left out.
     */
    public static void email(Activity act, String to, String cc, String subject, String body,
            ArrayList<Uri> attachments) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        if (!isNullOrEmpty(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        }
        if (!isNullOrEmpty(cc)) {
            intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachments != null) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }
        act.startActivityForResult(Intent.createChooser(intent, subject), ACTIVITY_REQUEST_CODE_EMAIL);
    }

    /**
     * The package info of this app.
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // the own package is always installed
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A random string of letters and digits of the given length.
     */
    public static String random(int len) {
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(RANDOM_CHARS.charAt(rnd.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }
}
