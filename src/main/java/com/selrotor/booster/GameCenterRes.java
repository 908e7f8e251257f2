package com.selrotor.booster;

/**
 * The resources of the native game center, under the names its screens use; they are the app's
 * own resources, merged into R.
 */
public final class GameCenterRes {

    private GameCenterRes() {
    }

    public static final class layout {
        public static final int hot_games_view = R.layout.hot_games_view;
        public static final int normal_item_view = R.layout.normal_item_view;
        public static final int recently_game_item_view = R.layout.recently_game_item_view;
        public static final int recently_games_layout = R.layout.recently_games_layout;
        public static final int top_game_item_view = R.layout.top_game_item_view;
        public static final int top_games_view = R.layout.top_games_view;
        public static final int top_title_item_layout = R.layout.top_title_item_layout;
    }

    public static final class id {
        public static final int container_view = R.id.container_view;
        public static final int content_layout = R.id.content_layout;
        public static final int game_play_button = R.id.game_play_button;
        public static final int game_thumbnail = R.id.game_thumbnail;
        public static final int game_title_tv = R.id.game_title_tv;
        public static final int game_type_tv = R.id.game_type_tv;
        public static final int image_view = R.id.image_view;
        public static final int name_text = R.id.name_text;
        public static final int recently_recycler_view = R.id.recently_recycler_view;
        public static final int root_view = R.id.root_view;
        public static final int top_games_content_layout = R.id.top_games_content_layout;
    }

    public static final class color {
        public static final int black_alpha_88 = R.color.black_alpha_88;
    }

    public static final class drawable {
        public static final int game_center_top_game_holder = R.drawable.game_center_top_game_holder;
    }
}
