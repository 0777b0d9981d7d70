/*
 * Gives a plugin a singleton with a country-code lookup and an image share action, plus a static
 * string echo. The country comes from the first locale of the default list on API 24 and up, or
 * the default locale below that. Sharing turns the path into a FileProvider content URI on API 24
 * and up, or a file URI below, then starts a SEND intent for images.
 */
package com.galnerex.piratecode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class AarActivity {
    private String TAG = "PirateCode";

    private static AarActivity instance;

    private static final int REQUESTCODE=909;

    public static String GetInformation(String info) {
        return "This is a Plugin's content!"+info;
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static AarActivity getInstance() {
        if (instance == null) {
            instance = new AarActivity();
        }
        return instance;
    }

    public String GetCountryCode(Context context){
        // For an en_US locale this returns "US".
        String country_str = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? LocaleList.getDefault().get(0).getCountry()
                : Locale.getDefault().getCountry();

        Log.d(TAG, "country_str: " + country_str);
        return country_str;
    }

    // Share image to media
    public void ShareMenu (Context context, String imgPath, String title, String algoHash) throws Exception {
        Log.d(TAG, "ShareMenu: "+imgPath);
        File file = new File(imgPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This authority must match a FileProvider declared by the app, or the call throws.
            uri = FileProvider.getUriForFile(context,
                    "com.galnerex.piratecode.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("image/*");
        Intent shareIntent;
        // Only below API 25 is the intent wrapped in a chooser, so title is ignored from 25
        // on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            shareIntent = Intent.createChooser(sendIntent, title);
        } else {
            shareIntent = sendIntent;
        }
        context.startActivity(shareIntent);
    }

}
