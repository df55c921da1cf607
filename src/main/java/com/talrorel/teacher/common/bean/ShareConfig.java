/*
 * Pairs a share channel's icon resource id with its EventType, both fixed at construction.
 */
package com.talrorel.teacher.common.bean;

/**
 * 分享渠道:图标和分享类型
 */
public class ShareConfig {

    public enum EventType {
        /**
         * Each constant carries a fixed integer code, from UNKNOWN 0 up to WECIRCLE 6, read
         * through getType.
         */
        UNKNOWN(0), LINK(1), QRCODE(2), QQ(3), QQZONE(4), WECHAT(5), WECIRCLE(6);

        private final int type;

        EventType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private int icon;
    private EventType type;

    public ShareConfig(int icon, EventType type) {
        this.icon = icon;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public EventType getType() {
        return type;
    }
}
