/*
 * Holds the login response: user and game data, float items, notices, a cover picture and a float
 * guide config, with getters that turn the user's string flags into display decisions. User, game
 * and list fields start non-null, while the cover and guide data start null. So the checks on the
 * cover and guide guard each nested level against null before reading it.
 */
package com.welvolor.android.data;

import android.text.TextUtils;

import com.welvolor.android.utils.BRUtils;

import java.util.Collections;
import java.util.List;

public class BRLoginResult {
    /**
     * Three public state constants, none of them read within this class.
     */
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

    private UserData userData = new UserData();
    private GameData gameData = new GameData();
    /**
     * Collections.emptyList is immutable, so adding to this default throws; assign a new list
     * instead.
     */
    private List<FloatItem> floatItemData = Collections.emptyList();
    private List<Notice> noticeData = Collections.emptyList();
    private CoverData kfPicData = null;
    private ControlGuide floatConfData = null;

    public UserData getUserData() {
        return userData;
    }

    public GameData getGameData() {
        return gameData;
    }

    public CoverData getKfPicData() {
        return kfPicData;
    }

    public List<FloatItem> getFloatItemData() {
        return floatItemData;
    }

    public List<Notice> getNoticeData() {
        return noticeData;
    }

    /**
     * isShowIdentify "1" or "2" shows identity verification; only "1" makes it required, so "2" is
     * shown but not required.
     */
    public boolean isIdentifyShown() {
        return BRUtils.isNotEmpty(userData) && (TextUtils.equals(userData.isShowIdentify, "1") || TextUtils.equals(userData.isShowIdentify, "2"));
    }

    public boolean isIdentifyRequired() {
        return BRUtils.isNotEmpty(userData) && TextUtils.equals(userData.isShowIdentify, "1");
    }

    /**
     * isShowPhone "1" shows the phone prompt and "3" requires binding; "2", null and other values
     * do neither.
     */
    public boolean isPhoneShown() {
        return BRUtils.isNotEmpty(userData) && TextUtils.equals(userData.isShowPhone, "1");
    }

    public boolean isPhoneBindRequired() {
        return BRUtils.isNotEmpty(userData) && TextUtils.equals(userData.isShowPhone, "3");
    }

    /**
     * True when closeTrumpet is anything but "1", or when it is "1" but there is no trumpet data;
     * for example closeTrumpet "1" with trumpet data present gives false.
     */
    public boolean isTrumpetShown() {
        return BRUtils.isNotEmpty(userData) && (!TextUtils.equals(userData.closeTrumpet, "1") || BRUtils.isEmpty(userData.trumpetData));
    }

    /**
     * Either a picture URL or a skip URL is enough.
     */
    public boolean hasCoverPic() {
        return BRUtils.isNotEmpty(kfPicData) && (BRUtils.isNotEmpty(kfPicData.getPicUrl()) || BRUtils.isNotEmpty(kfPicData.getSkipUrl()));
    }

    /**
     * Checks every level down to the image list, since each level may be null.
     */
    public boolean hasWelfareTips() {
        return BRUtils.isNotEmpty(floatConfData) && BRUtils.isNotEmpty(floatConfData.welfareTips) && BRUtils.isNotEmpty(floatConfData.welfareTips.list);
    }

    public ControlGuide getFloatConfData() {
        return floatConfData;
    }

    /**
     * The cover and guide data are left out of this text.
     */
    @Override
    public String toString() {
        return "BRLoginResult{" +
                "userData=" + userData +
                ", gameData=" + gameData +
                ", floatItemData=" + floatItemData +
                ", noticeData=" + noticeData +
                '}';
    }

    /**
     * Flags are kept as strings and compared with TextUtils.equals, so a null flag counts as not
     * matching any value.
     */
    public static class UserData {
        private String userId;
        private String account;
        private String userToken;
        private String gameToken;
        private String isShowPhone;
        private String isShowIdentify;
        private String closeTrumpet;
        private TrumpetData trumpetData;

        public String getUserId() {
            return userId;
        }

        public String getAccount() {
            return account;
        }

        public String getUserToken() {
            return userToken;
        }

        public String getGameToken() {
            return gameToken;
        }

        public TrumpetData getTrumpetData() {
            return trumpetData;
        }

        /**
         * Replacing the trumpet data after login changes what isTrumpetShown returns.
         */
        public void setTrumpetData(TrumpetData trumpetData) {
            this.trumpetData = trumpetData;
        }

        @Override
        public String toString() {
            return "UserData{" +
                    "account='" + account + '\'' +
                    ", userToken='" + userToken + '\'' +
                    ", userId='" + userId + '\'' +
                    ", gameToken='" + gameToken + '\'' +
                    ", isShowPhone='" + isShowPhone + '\'' +
                    ", isShowIdentify='" + isShowIdentify + '\'' +
                    ", closeTrumpet='" + closeTrumpet + '\'' +
                    '}';
        }

    }

    public static class GameData {
        private String gameName;

        public String getGameName() {
            return gameName;
        }

        @Override
        public String toString() {
            return "GameData{" +
                    "gameName='" + gameName + '\'' +
                    '}';
        }
    }

    public static class FloatItem {
        private String name;
        private String iconA;
        private String iconB;
        private String url;

        public FloatItem() {
        }

        /**
         * Builds an item directly in code, with the same four fields a read item carries.
         */
        public FloatItem(String name, String iconA, String iconB, String url) {
            this.name = name;
            this.iconA = iconA;
            this.iconB = iconB;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getIconA() {
            return iconA;
        }

        public String getIconB() {
            return iconB;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "FloatItem{" +
                    "name='" + name + '\'' +
                    ", iconA='" + iconA + '\'' +
                    ", iconB='" + iconB + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public static class Notice {
        private String id;
        private String title;
        private String url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Notice{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }


    public static class CoverData {
        private String picUrl;
        private String skipUrl;

        public String getPicUrl() {
            return picUrl;
        }

        public String getSkipUrl() {
            return skipUrl;
        }

        /**
         * Same test as hasCoverPic uses for the skip URL.
         */
        public boolean hasSkipUrl() {
            return BRUtils.isNotEmpty(getSkipUrl());
        }

        @Override
        public String toString() {
            return "CoverData{" +
                    "picUrl='" + picUrl + '\'' +
                    ", skipUrl='" + skipUrl + '\'' +
                    '}';
        }
    }

    /**
     * Public fields with no getters; hasWelfareTips reads welfareTips directly.
     */
    public static class ControlGuide {

        public String floatIcon;
        public GuideData welfareTips;

        @Override
        public String toString() {
            return "ControlGuide{" +
                    "floatIcon='" + floatIcon + '\'' +
                    ", welfareTips=" + welfareTips +
                    '}';
        }

        /**
         * Two picture strings per guide image, both public.
         */
        public static class GuideImage {
            public String landPic;
            public String portPic;

            @Override
            public String toString() {
                return "GuideImage{" +
                        "landPic='" + landPic + '\'' +
                        ", portPic='" + portPic + '\'' +
                        '}';
            }
        }

        /**
         * hasWelfareTips needs both this object and its list to be non-null.
         */
        public static class GuideData {
            public String key;
            public List<GuideImage> list;

            @Override
            public String toString() {
                return "GuideData{" +
                        "key='" + key + '\'' +
                        ", list=" + list +
                        '}';
            }
        }
    }
}
