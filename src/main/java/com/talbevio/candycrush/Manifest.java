/*
 * Holds custom launcher permission names as string constants, grouped in a nested class so other
 * code can refer to them as Manifest.permission.NAME.
 */
package com.talbevio.candycrush;

public final class Manifest {
    public static final class permission {
        /**
         * Each value is a shared prefix followed by the field's own name, so a new permission
         * should follow the same pattern.
         */
        public static final String INSTALL_SHORTCUT="com.talbevio.launcher.permission.ccs.INSTALL_SHORTCUT";
        public static final String PRELOAD_WORKSPACE="com.talbevio.launcher.permission.ccs.PRELOAD_WORKSPACE";
        public static final String READ_SETTINGS="com.talbevio.launcher.permission.ccs.READ_SETTINGS";
        public static final String RECEIVE_LAUNCH_BROADCASTS="com.talbevio.launcher.permission.ccs.RECEIVE_LAUNCH_BROADCASTS";
        public static final String UNINSTALL_SHORTCUT="com.talbevio.launcher.permission.ccs.UNINSTALL_SHORTCUT";
        public static final String WRITE_SETTINGS="com.talbevio.launcher.permission.ccs.WRITE_SETTINGS";
    }
}
