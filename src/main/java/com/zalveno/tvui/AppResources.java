/*
 * Groups the library's style, layout, view id and drawable resources in nested classes, so that
 * callers can write names such as AppResources.Ids.title.
 */
package com.zalveno.tvui;

/**
 * Each constant holds the same value as the R field it refers to.
 */
public final class AppResources {
    public static final class Styles {
        public final static int dialog = R.style.dialog;
    }

    public static final class Layouts {
        public final static int dialog = R.layout.dialog;
    }

    public static final class Ids {
        public final static int title = R.id.title;
        public final static int icon = R.id.icon;
        public final static int focusLayout = R.id.focusLayout;
        public final static int positiveButton = R.id.positiveButton;
        public final static int negativeButton = R.id.negativeButton;
        public final static int message = R.id.message;
        public final static int content = R.id.content;
    }

    public static final class Drawables {
        /**
         * This is the only constant whose name differs from its R field, which carries the tvui_
         * prefix.
         */
        public final static int focusHighlight = R.drawable.tvui_focus_highlight;
    }
}
