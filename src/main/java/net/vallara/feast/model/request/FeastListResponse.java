package net.vallara.feast.model.request;

import java.util.List;

/**
 * The feast server's list, as Gson reads it: every feast (a game or a news page of the game
 * center) with its placement id (cpid), content id (cid) and page URL.
 */
public class FeastListResponse {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FeastBean> feasts;

        public List<FeastBean> getFeasts() {
            return feasts;
        }

        /**
         * One feast. type is "game" or "news"; adSwitch 1 turns the game's own ads on.
         */
        public static class FeastBean {
            private int cpid;
            private int cid;
            private String type;
            private String name;
            private String category;
            private String url;
            private String iconUrl;
            private String imageUrl;
            private String thumbnailUrl;
            private int adSwitch;

            public int getCpid() {
                return cpid;
            }

            public int getCid() {
                return cid;
            }

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getCategory() {
                return category;
            }

            public String getUrl() {
                return url;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getThumbnailUrl() {
                return thumbnailUrl;
            }

            public int getAdSwitch() {
                return adSwitch;
            }
        }
    }
}
