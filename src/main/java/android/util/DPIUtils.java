package android.util;

import android.content.Context;

public class DPIUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The dimen of that name in pixels, 0 when the package has none.
     */
    public static int getPxFromDimenResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
