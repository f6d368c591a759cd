/*
 * Collects fixed print configuration constants: a template limit, a help link, default font names,
 * and cache region, group and timeout values.
 */
package kd.bos.print.api.utils;

/**
 * 配置（不会变更）相关常量
 */
public class ConfigConstUtil {
    /**
     * 默认打印模板限制数量
     */
    public static final int PAGE_LIMIT = 8000;
    /**
     * 模板更新帮助链接
     */
    public static final String HELP_URL = "https://docs.example/knowledge/specialDetail/164785655732573952";
    /**
     * 默认模板字体
     */
    public static final String DEFAULT_FONT = "simsun.ttc";
    /**
     * 默认模板中文字体
     */
    public static final String DEFAULT_FONTNAME = "宋体";
    public static final String DEFAULT_FONTNUM = "SimSun";

/**
 * 是否显示ex
 */
    public static final boolean IS_SHOWEX = false;


    /**
     * 数据源缓存
     */
    public static final String DS_CACHE_REGION = "PrtFontRegion";
    public static final String DS_CACHE_GROUP = "PrtDsCacheGroup";
    /**
     * Evaluates to 432000, the number of seconds in five days.
     */
    public static final int DS_CACHE_TIMEOUT = 5 * 24 * 60 * 60;//数据源缓存默认5天
    /**
     * 字体缓存
     */
    public static final String FONT_CACHE_GROUP = "FontCacheGroup";
    /**
     * Evaluates to 1800 seconds.
     */
    public static final int FONT_CACHE_TIMEOUT = 30 * 60;//字体缓存默认半小时
}
