package com.ellaza.android.train.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * TrainChannel常量定义.
 */
public final class ChannelProviderConfigs {

    // 提供者名字
    public static final String AUTHORITY = "com.ellaza.android.train.provider.ChannelProvider";

    /**
     * 信息内容
     */
    public static final class Channel implements BaseColumns {

        // 取得内容
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/channel");

        // 提供者的类型(复数)
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.channel";;

        // 提供者的类型(单)
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.channel";;

        /**
         * 渠道ID
         */
        public static final String CHANNEL_ID = "id";

        /**
         * 渠道名称
         */
        public static final String CHANNEL_NAME = "name";

        /**
         * 渠道图标
         */
        public static final String CHANNEL_ICON = "icon";

        /**
         * 渠道摘要
         */
        public static final String CHANNEL_SNIPPET = "snippet";

        /**
         * 评级
         */
        public static final String CHANNEL_RATING = "rating";
        
        /**
         * 分类ID
         */
        public static final String CHANNEL_CATEGORY_ID = "categoryID";
        /**
         * 本地渠道名对应的icon
         */
        public static final String CHANNEL_LOCAL_ICON = "localIcon";

        /**
         * 准备开放的否被添加
         */
        public static final String CHANNEL_IS_TEST = "test";
        
        /**
         * 列表图标
         */
        public static final String CHANNEL_LIST_ICON = "listIcon";
        
        /**
         * 标题栏图标
         */
        public static final String CHANNEL_TITLE_ICON = "titleIcon";
        
        /**
         *是否可删除
         */
        public static final String CHANNEL_NOT_DELETE = "notdelete";
        
        /**
         * 排序
         */
        public static final String CHANNEL_SORT = "sort";
        
        /**
         * 自动刷新时间间隔
         */
        public static final String CHANNEL_REFRESH_TIME = "refreshTime";
        
        /**
         * 自动刷新范围间隔
         */
        public static final String CHANNEL_REFRESH_RANGE ="refreshRange";
        
        /**
         * 标记
         */
        public static final String FLAG = "flag";
        
        /**
         * 更新时间
         */
        public static final String UPDATE_TIME = "updatetime";
        
        
        /**
         * 模板别名
         */
        public static final String CHANNEL_TEMPLATE_ALIAS = "templateAlias";
        
        /**
         * 是否跳转
         */
        public static final String CHANNEL_IS_REDIRECT = "redirect";
        
        /**
         * 是否刷新
         */
        public static final String CHANNEL_IS_FLASH = "flush";
        
        /**
         * 展示方式
         */
        public static final String CHANNEL_SHOW_TYPE = "showtype";

        /**
         * 新渠道
         */
        public static final String CHANNEL_IS_NEW = "isnew";
        
        /**
         * A TEXT column; ChannelProvider.onCreate appends it with ALTER TABLE when an existing
         * table lacks it. A column added here must also appear in DatabaseHelper's CREATE
         * statement, in channelProjectionMap, where SQLiteQueryBuilder rejects any requested
         * column it does not map, and in project.
         */
        public static final String CHANNEL_SHOW_VIEW = "showview";
        
        /**
         * The last column in both the schema and project. SQLite matches column names without
         * regard to case, so "showContents" and "showcontents" name the same column, and the LIKE
         * test in isColumnExist also ignores ASCII case.
         */
        public static final String CHANNEL_SHOW_CONTENTS = "showContents";

        // 默认排序
        public static final String DEFAULT_SORT_ORDER = UPDATE_TIME;

        /**
         * 视图投影
         */
        public static final String[] project = { Channel._ID, CHANNEL_ID,
                CHANNEL_NAME, CHANNEL_ICON,CHANNEL_SNIPPET,CHANNEL_RATING,
                CHANNEL_CATEGORY_ID,CHANNEL_LOCAL_ICON,CHANNEL_LIST_ICON,
                CHANNEL_TITLE_ICON,CHANNEL_NOT_DELETE,CHANNEL_SORT,
                CHANNEL_REFRESH_TIME,CHANNEL_REFRESH_RANGE, FLAG, 
                UPDATE_TIME,CHANNEL_TEMPLATE_ALIAS,CHANNEL_IS_REDIRECT,
                CHANNEL_IS_FLASH,CHANNEL_SHOW_TYPE,CHANNEL_IS_NEW,CHANNEL_SHOW_VIEW,
                CHANNEL_SHOW_CONTENTS};

        // 禁止实例化内部静态类
        private Channel() {
        }

    }
}
