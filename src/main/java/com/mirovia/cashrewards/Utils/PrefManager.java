/*
 * Wraps the private SharedPreferences file "PointsLimitation" to hold per-day point tallies, a
 * one-time flag and the messaging token. Each daily tally key is a prefix plus today's date from
 * getDate, so a new calendar day starts reading 0 without any reset step, and earlier days' keys
 * stay in the file. The set methods add to the current day's value rather than replace it.
 */
package com.mirovia.cashrewards.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PrefManager {
    SharedPreferences sP;
    SharedPreferences.Editor sPEditor;
    Context context;


    public PrefManager(Context context)
    {
        this.context = context;
        this.sP = context.getSharedPreferences("PointsLimitation", Context.MODE_PRIVATE);
        sPEditor = sP.edit();
    }

    public int getVW()
    {
        // The key is VW_ followed by today's dd/MM/yyyy string; a key that has not been written
        // yet reads as 0.
        return sP.getInt("VW_" + getDate(),0);
    }
    public void setVW(int p)
    {
        // Reads the current value, then adds to it. For example, setVW(5) called twice on the same
        // day stores 10, and a negative p lowers the tally.
        int points = getVW();
        sPEditor.putInt("VW_" + getDate(),points + p);
        sPEditor.apply();
    }

    public int getSlideP()
    {
        return sP.getInt("SlideP_" + getDate(),0);
    }
    public void setSlideP(int p)
    {
        int points = getSlideP();
        sPEditor.putInt("SlideP_" + getDate(),points + p);
        sPEditor.apply();
    }

    public int getGameP()
    {
        return sP.getInt("GameP_" + getDate(),0);
    }
    public void setGameP(int p)
    {
        int points = getGameP();
        sPEditor.putInt("GameP_" + getDate(),points + p);
        sPEditor.apply();
    }

    /**
     * Walks the list of installed applications and returns true at the first exact match on the
     * fixed package name, or false after checking all of them.
     */
    public boolean isAppLockInstalled()
    {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        //get a list of installed apps.
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.mirovia.applock")) return true;
        }
        return false;
    }

    public boolean isAppLockRewarded()
    {
        return sP.getBoolean("isAppLockRewarded",false);
    }
    /**
     * Sets the flag to true; nothing in this class sets it back to false.
     */
    public void setAppLockRewarded()
    {
        sPEditor.putBoolean("isAppLockRewarded",true).apply();
    }
    /**
     * Uses the device's default time zone and locale, so the daily tallies roll over at local
     * midnight.
     */
    public String getDate()
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        return dateformat.format(calendar.getTime());
    }

    public String getToken()
    {
        // Returns null until setToken has been called.
        return sP.getString("token",null);
    }
    public void setToken(String token)
    {
        sPEditor.putString("token",token);
        sPEditor.apply();
    }

}
