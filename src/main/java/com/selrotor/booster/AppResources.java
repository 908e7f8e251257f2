/*
 * Re-exports generated Android resource identifiers under four nested holder classes, one per
 * resource type: view ids, drawables, layouts and styles. Every field is a static final int read
 * from the member of the same name in the package's generated R class, so the numbers follow the
 * build's resource table and nothing here computes or keeps state. There are no methods and no
 * call order; other code reads a field wherever a resource id of that type is wanted. Because the
 * holders split by type, one short name can appear twice, as cancel does under Id and Drawable,
 * naming two unrelated resources.
 */
package com.selrotor.booster;

/**
 * Final and holding nothing but the nested holder classes, so it serves only as a namespace and
 * cannot be subclassed.
 */
public final class AppResources {

    /**
     * View id constants, each equal to the R.id entry of the same name; pass these where a view id
     * is expected, not to layout or drawable lookups, since values from different R inner classes
     * are not interchangeable.
     */
    public static final class Id {

        /**
         * findViewById with an id that the inflated layout does not contain returns null, so
         * whether each of these resolves depends on the layout in use, not on this class.
         */
        public static final int notification_main_column = R.id.notification_main_column;

        public static final int notification_main_column_container = R.id.notification_main_column_container;
        public static final int notification_background = R.id.notification_background;

        public static final int tag_transition_group = R.id.tag_transition_group;
        public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
        public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
        public static final int cancel_action = R.id.cancel_action;

        public static final int action_divider = R.id.action_divider;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int media_actions = R.id.media_actions;
        public static final int end_padder = R.id.end_padder;
        public static final int icon_group = R.id.icon_group;
        public static final int info = R.id.info;
        public static final int italic = R.id.italic;
        public static final int actions = R.id.actions;

        public static final int right_side = R.id.right_side;
        public static final int action_image = R.id.action_image;
        public static final int action_text = R.id.action_text;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int text2 = R.id.text2;
        public static final int text = R.id.text;
        public static final int chronometer = R.id.chronometer;
        public static final int cancel = R.id.cancel;
        public static final int cancel_bottom_right = R.id.cancel_bottom_right;
        public static final int cancel_bottom_left = R.id.cancel_bottom_left;
        public static final int normal = R.id.normal;
        public static final int cancel_left = R.id.cancel_left;
        public static final int cancel_right = R.id.cancel_right;
        public static final int icon = R.id.icon;

        public static final int img = R.id.img;

        public static final int privacy_icon = R.id.privacy_icon;
        public static final int webview = R.id.webview;

        /**
         * Names such as async, blocking, forever and none are still view id resources here, each
         * mirroring R.id; the words carry no behaviour that the code here acts on.
         */
        public static final int async = R.id.async;
        public static final int blocking = R.id.blocking;
        public static final int forever = R.id.forever;
        public static final int action0 = R.id.action0;
        public static final int none = R.id.none;

        public static final int right_icon = R.id.right_icon;
        public static final int browser_actions_header_text = R.id.browser_actions_header_text;
        public static final int browser_actions_menu_item_icon = R.id.browser_actions_menu_item_icon;
        public static final int browser_actions_menu_item_text = R.id.browser_actions_menu_item_text;
        public static final int browser_actions_menu_items = R.id.browser_actions_menu_items;
        public static final int browser_actions_menu_view = R.id.browser_actions_menu_view;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int action_container = R.id.action_container;

        public static final int buttonPanel = R.id.buttonPanel;

        /**
         * The six side names are six separate id fields; left and start, or right and end, are
         * each read from their own R entry and are not aliases of one another.
         */
        public static final int left = R.id.left;
        public static final int start = R.id.start;
        public static final int top = R.id.top;
        public static final int end = R.id.end;
        public static final int bottom = R.id.bottom;
        public static final int right = R.id.right;
    }

    /**
     * Drawable resource ids mirrored from R.drawable; the value identifies a drawable to load, for
     * example through Context.getDrawable, and is not itself an image.
     */
    public static final class Drawable {

        public static final int cancel = R.drawable.cancel;
        public static final int cancel_white = R.drawable.cancel_white;

        /**
         * Long initializers are wrapped over two lines only for width; each still copies a single
         * R.drawable field.
         */
        public static final int notification_action_background =
                R.drawable.notification_action_background;
        public static final int notification_bg = R.drawable.notification_bg;
        public static final int notification_bg_low = R.drawable.notification_bg_low;
        /**
         * The _low, _low_normal and _low_pressed variants are three independent ids; nothing here
         * links them, so any pairing of states with drawables lives in the resources themselves.
         */
        public static final int notification_bg_low_normal =
                R.drawable.notification_bg_low_normal;
        public static final int notification_bg_low_pressed =
                R.drawable.notification_bg_low_pressed;
        public static final int notification_bg_normal = R.drawable.notification_bg_normal;
        public static final int notification_bg_normal_pressed =
                R.drawable.notification_bg_normal_pressed;
        public static final int notification_icon_background =
                R.drawable.notification_icon_background;
        public static final int notification_template_icon_bg =
                R.drawable.notification_template_icon_bg;
        public static final int notification_template_icon_low_bg =
                R.drawable.notification_template_icon_low_bg;
        public static final int notification_tile_bg = R.drawable.notification_tile_bg;
        public static final int notify_panel_notification_icon_bg =
                R.drawable.notify_panel_notification_icon_bg;
    }

    /**
     * Layout resource ids mirrored from R.layout, usable for inflation or for RemoteViews; each
     * value names the XML layout file with the same base name.
     */
    public static final class Layout {

        public static final int notification_action = R.layout.notification_action;

        public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
        public static final int notification_template_media = R.layout.notification_template_media;

        public static final int notification_media_action = R.layout.notification_media_action;
        public static final int notification_media_cancel_action =
                R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media =
                R.layout.notification_template_big_media;
        public static final int notification_template_big_media_custom =
                R.layout.notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow =
                R.layout.notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom =
                R.layout.notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big =
                R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group =
                R.layout.notification_template_icon_group;
        public static final int notification_template_lines_media =
                R.layout.notification_template_lines_media;
        public static final int notification_template_media_custom =
                R.layout.notification_template_media_custom;
        public static final int notification_template_part_chronometer =
                R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time =
                R.layout.notification_template_part_time;
        /**
         * These last layout entries come from the same R.layout table as the notification ones;
         * grouping in this class is by resource type, not by feature.
         */
        public static final int browser_actions_context_menu_page =
                R.layout.browser_actions_context_menu_page;
        public static final int browser_actions_context_menu_row =
                R.layout.browser_actions_context_menu_row;
        public static final int criteo_htmlinterstial = R.layout.criteo_htmlinterstial;
        public static final int criteo_interstial = R.layout.criteo_interstial;
    }

    /**
     * Style ids mirrored from R.style. The build turns dots in a style's XML name into
     * underscores, so TextAppearance_Compat_Notification_Line2 refers to the style declared as
     * TextAppearance.Compat.Notification.Line2.
     */
    public static final class Style {

        public static final int TextAppearance_Compat_Notification_Line2 =
                R.style.TextAppearance_Compat_Notification_Line2;
        public static final int TextAppearance_Compat_Notification_Time =
                R.style.TextAppearance_Compat_Notification_Time;
        public static final int TextAppearance_Compat_Notification_Title =
                R.style.TextAppearance_Compat_Notification_Title;
        public static final int Widget_Compat_NotificationActionContainer =
                R.style.Widget_Compat_NotificationActionContainer;
        public static final int Widget_Compat_NotificationActionText =
                R.style.Widget_Compat_NotificationActionText;

        /**
         * Order in this holder carries no meaning; Transparent and the theme entries sit among
         * notification text styles but are read from R.style the same way.
         */
        public static final int Transparent = R.style.Transparent;
        public static final int TextAppearance_Compat_Notification_Media =
                R.style.TextAppearance_Compat_Notification_Media;
        public static final int TextAppearance_Compat_Notification_Time_Media =
                R.style.TextAppearance_Compat_Notification_Time_Media;
        public static final int TextAppearance_Compat_Notification_Title_Media =
                R.style.TextAppearance_Compat_Notification_Title_Media;
        public static final int Widget_Support_CoordinatorLayout = R.style.Widget_Support_CoordinatorLayout;
        public static final int Theme_IAPTheme = R.style.Theme_IAPTheme;
        public static final int AppTheme = R.style.AppTheme;
        /**
         * A parent style and its children, such as TextAppearance_Compat_Notification and its
         * _Info or _Media forms, each get their own id; inheritance between them is resolved from
         * the resources, not here.
         */
        public static final int TextAppearance_Compat_Notification = R.style.TextAppearance_Compat_Notification;
        public static final int TextAppearance_Compat_Notification_Line2_Media = R.style.TextAppearance_Compat_Notification_Line2_Media;
        public static final int TextAppearance_Compat_Notification_Info = R.style.TextAppearance_Compat_Notification_Info;
        public static final int TextAppearance_Compat_Notification_Info_Media = R.style.TextAppearance_Compat_Notification_Info_Media;
    }

}
