/*
 * A static catalogue of the app's tools, stored as string resource IDs and grouped into six
 * categories; each ID names a tool and identifies it. The category getters return new mutable
 * lists, so callers can edit them without changing the shared arrays. getNetTools drops three
 * entries unless the app locale is simplified Chinese. getToolsForLocale concatenates all
 * categories using that filtered net list, and getAllTools uses the unfiltered one.
 */
package com.Belnofen.WoodenLetter.tools;

import android.app.Activity;

import com.Belnofen.WoodenLetter.feature.LocaleWrapper;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FeatureLists {
    private static final Integer[] textTools = {R.string.翻译, R.string.汇率转换, R.string.快递查询Lite, R.string.Instagram照片下载, R.string.YouTube封面获取, R.string.短链生成与还原, R.string.尺子, R.string.噪音测量, R.string.指南针, R.string.网速测试};
    private static final Integer[] imageTools = {R.string.二维码工具, R.string.表情制作, R.string.取色器, R.string.以图搜图, R.string.GIF合成分解, R.string.图片压缩, R.string.图片拼接, R.string.图片转链接, R.string.隐藏图, R.string.文字转图, R.string.图片文字化, R.string.图片转文本编码, R.string.带壳截图};
    private static final Integer[] systemTools = {R.string.查看设备详细信息, R.string.WIFI密码查看, R.string.应用管理, R.string.获取当前壁纸, R.string.DPI修改, R.string.高级重启, R.string.电量伪装, R.string.系统动画速度调控, R.string.氢壁纸, R.string.原生氢壁纸, R.string.电量校准, R.string.机型更改};
    private static final Integer[] cleanTools = {R.string.大文件清理, R.string.空文件清理, R.string.空文件夹清理, R.string.安装包清理, R.string.运行内存清理};
    private static final Integer[] codingTools = {R.string.摩斯电码, R.string.进制转换, R.string.视频提取音频, R.string.Base64编码转换, R.string.RC4加解密, R.string.MD5加密};
    private static final Integer[] netTools = {R.string.云音乐启动图替换, R.string.云音乐广告禁用, R.string.知乎视频扩展, R.string.BiliBili封面获取, R.string.网页源码获取, R.string.随机数生成, R.string.全球IP查询, R.string.归属地查询, R.string.磁力搜索};

    /**
     * Matches by the localized label, not by resource name, and returns the first ID whose string
     * equals funcName. It returns -1 when nothing matches.
     */
    public static int findIdByName(Activity activity, Integer[] features, String funcName) {
        for (int id : features) {
            if (activity.getString(id).equals(funcName)) {
                return id;
            }
        }
        return -1;
    }

    public static List<Integer> getTextTools() {
        // Copying into a new ArrayList lets callers add or remove items without touching the
        // static array that Arrays.asList would write through to.
        return new ArrayList<>(Arrays.asList(textTools));
    }

    /**
     * It first sums the lengths, then copies the arrays in argument order. For example, the full
     * catalogue gives 10 + 13 + 12 + 5 + 6 + 9 = 55 entries.
     */
    private static Integer[] concatArrays(Integer[]... arrays) {
        int length = 0;
        for (Integer[] array : arrays) {
            length += array.length;
        }
        Integer[] result = new Integer[length];
        int pos = 0;
        for (Integer[] array : arrays) {
            for (int element : array) {
                result[pos] = element;
                pos++;
            }
        }
        return result;
    }

    public static List<Integer> getImageTools() {
        return new ArrayList<>(Arrays.asList(imageTools));
    }

    public static List<Integer> getSystemTools() {
        return new ArrayList<>(Arrays.asList(systemTools));
    }

    public static List<Integer> getCleanTools() {
        return new ArrayList<>(Arrays.asList(cleanTools));
    }

    public static List<Integer> getCodingTools() {
        return new ArrayList<>(Arrays.asList(codingTools));
    }

    public static List<Integer> getNetTools() {
        List<Integer> list = new ArrayList<>(Arrays.asList(netTools));
        // Any locale not equal to the simplified Chinese locale, including other Chinese variants,
        // gets the reduced list.
        if (!LocaleWrapper.getLocale(AppUtil.getAppContext()).equals(Locale.SIMPLIFIED_CHINESE)) {
            // Integer.valueOf makes this remove(Object), which removes the element by value. A
            // bare int would call remove(int) and remove by index instead.
            list.remove(Integer.valueOf(R.string.云音乐启动图替换));
            list.remove(Integer.valueOf(R.string.知乎视频扩展));
            list.remove(Integer.valueOf(R.string.BiliBili封面获取));
        }
        return list;
    }

    public static Integer[] getToolsForLocale() {
        List<Integer> netTools = getNetTools();
        // Net tools come last and reflect the locale filter, so outside simplified Chinese the
        // result has 52 entries instead of 55.
        return concatArrays(textTools, imageTools, systemTools, cleanTools, codingTools, netTools.toArray(new Integer[0]));
    }

    public static Integer[] getAllTools() {
        return concatArrays(textTools, imageTools, systemTools, cleanTools, codingTools, netTools);
    }
}
