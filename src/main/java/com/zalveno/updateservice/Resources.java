/*
 * Maps generated resource ids to camelCase constants grouped by kind, which MainActivity uses for
 * its layout, menu and button.
 */
package com.zalveno.updateservice;

public final class Resources {
    public static final class Layout {
        public final static int activityMain = R.layout.activity_main;
    }

    public static final class Menu {
        public final static int mainMenu = R.menu.menu;
    }

    public static final class Id {
        public final static int updateButton = R.id.update_button;
    }
}
