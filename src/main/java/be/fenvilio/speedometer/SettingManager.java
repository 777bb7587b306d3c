/*
 * Wraps one named private SharedPreferences file with typed setters and getters. Each call looks
 * the file up again. Setters write with apply(), which updates the in-memory copy at once, so a
 * get right after a set in the same process already sees the new value.
 */
package be.fenvilio.speedometer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps settings in the app's SharedPreferences of the given name. The preferences are reached
 * only when a value is set or read, so an activity can create this in a field initializer.
 */
public class SettingManager
{
    private String name;
    private Context context;

    public SettingManager(String name, Context context)
    {
        this.name = name;
        this.context = context;
    }

    private SharedPreferences getPreferences()
    {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setInt(String key, int value)
    {
        getPreferences().edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue)
    {
        return getPreferences().getInt(key, defaultValue);
    }

    public void setBoolean(String key, boolean value)
    {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Doubles are stored as their raw long bits, so no precision is lost.
     */
    public void setDouble(String key, double value)
    {
        getPreferences().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public double getDouble(String key, double defaultValue)
    {
        // The default goes through the same bit conversion, so a key that was never set returns
        // defaultValue exactly. A key stored by setInt or setBoolean would make getLong throw a
        // ClassCastException.
        return Double.longBitsToDouble(getPreferences().getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }
}
