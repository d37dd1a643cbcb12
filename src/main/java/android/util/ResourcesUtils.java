package android.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resource lookups by name in the given context's package.
 */
public class ResourcesUtils {

    public static int getResId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutResId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableResId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getRawResId(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    /**
     * Null when the package has no string of that name.
     */
    public static String getResStringByStrId(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? null : context.getResources().getString(id);
    }

    /**
     * Null when the package has no string array of that name.
     */
    public static String[] getResStringArrayByStrId(Context context, String name) {
        int id = getIdentifier(context, name, "array");
        return id == 0 ? null : context.getResources().getStringArray(id);
    }

    /**
     * False when the package has no bool of that name.
     */
    public static boolean getBoolValue(Context context, String name) {
        int id = getIdentifier(context, name, "bool");
        return id != 0 && context.getResources().getBoolean(id);
    }

    private static int getIdentifier(Context context, String name, String type) {
        Resources res = context.getResources();
        return res.getIdentifier(name, type, context.getPackageName());
    }
}
