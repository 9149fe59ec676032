package com.amazon.firelauncher.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores one "extra_info" string in the private "EXTRA_INFO" preferences file.
 */
public class ExtraInfoSharedPrefs
{
    private final SharedPreferences sharedPreferences;
    private static ExtraInfoSharedPrefs INSTANCE;

    /**
     * Get the instance of ExtraInfoSharedPrefs, making sure the singleton across multi-threaded environment.
     */
    public static synchronized ExtraInfoSharedPrefs getInstance(Context context)
    {
        // Only the first caller's context is used; later contexts are ignored. The package-private
        // constructor makes instances outside this singleton.
        if (INSTANCE == null)
        {
            INSTANCE = new ExtraInfoSharedPrefs(context);
        }
        return INSTANCE;
    }

    ExtraInfoSharedPrefs(Context context)
    {
        sharedPreferences = context.getSharedPreferences("EXTRA_INFO", Context.MODE_PRIVATE);
    }

    /**
     * @return the saved ExtraInfo.  Return null if no info was saved.
     */
    public String getExtraInfo()
    {
        return sharedPreferences.getString("extra_info", null);
    }

    /**
     * Save the given extraInfo string.
     * @param etraInfo The extraInfo string.
     */
    public void updateExtraInfo(String etraInfo)
    {
        // commit writes synchronously, so the value is persisted before this returns.
        sharedPreferences.edit().putString("extra_info", etraInfo).commit();
    }

    /**
     * Search for the sub-string under the given extra_info.
     * For example, if the extra info string is "extra_key1=value1, extra_key2 = value2" and the given key is
     * "extra_key2", then the return value should be " value2".
     * @param key Key of the extra info.
     * @return The value of the given key.  Return null if not found.
     */
    public String getExtraInfo(String key)
    {
        String extraInfo = getExtraInfo();
        if (extraInfo == null)
        {
            return null;
        }

        // Search for the sub string
        int index = 0;
        // Elements are split on "," and matched in order. The first element containing the key
        // anywhere wins, and the text after its first "=" is returned untrimmed. For example,
        // "a=1, b = 2" with key "b" gives " 2".
        String elements[] = extraInfo.split(",");
        while (index < elements.length)
        {
            if (elements[index].contains(key))
            {
                String[] parts = elements[index].split("=", -1);
                return parts.length > 1 ? parts[1] : null;
            }
            index++;
        }
        return null;
    }
}
