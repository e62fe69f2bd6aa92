/*
 * Keeps the user's favourite tools as an ordered list of integer tool indexes in the private
 * "collect" preferences. The list is stored as a "size" count plus one "item_N" key per position.
 * Two parallel maps translate between tool indexes and their name string resources, so favourites
 * can be added or removed by localized name, by resource id or by index. Every write goes through
 * the single editor created in the constructor, and appendItems reads the count back with getSize,
 * so it sees whatever an earlier apply left in memory.
 */
package com.Belnofen.WoodenLetter.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.tools.FeatureLists;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FavoriteStore {


    /**
     * Used both to open the preferences and to resolve name resources into localized text.
     */
    public BaseActivity activity;
    public FavoriteStore(BaseActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("collect", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // -1 can only come back when no "size" key exists yet.
        int val = prefs.getInt("size", -1);
        if (val == -1) {
            // Only stages size 0 in the shared editor; it is written by whichever later call
            // applies this editor.
            editor.putInt("size", 0);
        }
    }


    /**
     * Tool index to name string resource. Indexes are not contiguous (2, 4, 10, 13, 27, 39, 54 and
     * 58 have no entry), so hasId and getName treat those as unknown.
     */
    private HashMap<Integer, Integer> idToNameRes = new HashMap<Integer, Integer>() {
        {
            put(0, R.string.翻译);
            put(1, R.string.表情制作);
            put(3, R.string.以图搜图);
            put(5, R.string.尺子);
            put(6, R.string.噪音测量);
            put(7, R.string.指南针);
            put(8, R.string.网速测试);
            put(9, R.string.WIFI密码查看);
            put(11, R.string.归属地查询);
            put(12, R.string.取色器);
            put(14, R.string.带壳截图);
            put(15, R.string.二维码工具);
            put(16, R.string.短链生成与还原);
            put(17, R.string.文字处理);
            put(18, R.string.文字转图);
            put(19, R.string.图片文字化);
            put(20, R.string.图片拼接);
            put(21, R.string.GIF合成分解);
            put(22, R.string.视频提取音频);
            put(23, R.string.图片转链接);
            put(24, R.string.图片压缩);
            put(25, R.string.云音乐广告禁用);
            put(26, R.string.云音乐启动图替换);
            put(28, R.string.BiliBili封面获取);
            put(29, R.string.云搜索);
            put(30, R.string.磁力搜索);
            put(31, R.string.随机数生成);
            put(32, R.string.获取当前壁纸);
            put(33, R.string.应用管理);
            put(34, R.string.大文件清理);
            put(35, R.string.空文件清理);
            put(36, R.string.空文件夹清理);
            put(37, R.string.安装包清理);
            put(38, R.string.运行内存清理);
            put(40, R.string.电量校准);
            put(41, R.string.系统动画速度调控);
            put(42, R.string.DPI修改);
            put(43, R.string.摩斯电码);
            put(44, R.string.高级重启);
            put(45, R.string.图片转文本编码);
            put(46, R.string.RC4加解密);
            put(47, R.string.MD5加密);
            put(48, R.string.网页源码获取);
            put(49, R.string.全球IP查询);
            put(50, R.string.机型更改);
            put(51, R.string.查看设备详细信息);
            put(52, R.string.电量伪装);
            put(53, R.string.隐藏图);
            put(55, R.string.原生氢壁纸);
            put(56, R.string.氢壁纸);
            put(57, R.string.Base64编码转换);
            put(59, R.string.进制转换);
            put(60, R.string.知乎视频扩展);
            put(61, R.string.汇率转换);
            put(62, R.string.快递查询Lite);
            put(63, R.string.YouTube封面获取);
            put(64, R.string.Instagram照片下载);


        }
    };

    /**
     * Exact inverse of idToNameRes, keyed by string resource. A tool added to one map needs the
     * same index in the other, or lookups by name and by index disagree.
     */
    private HashMap<Integer, Integer> nameResToIndex = new HashMap<Integer, Integer>() {
        {
            put(R.string.翻译, 0);
            put(R.string.表情制作, 1);
            put(R.string.以图搜图, 3);
            put(R.string.尺子, 5);
            put(R.string.噪音测量, 6);
            put(R.string.指南针, 7);
            put(R.string.网速测试, 8);
            put(R.string.WIFI密码查看, 9);
            put(R.string.归属地查询, 11);
            put(R.string.取色器, 12);
            put(R.string.带壳截图, 14);
            put(R.string.二维码工具, 15);
            put(R.string.短链生成与还原, 16);
            put(R.string.文字处理, 17);
            put(R.string.文字转图, 18);
            put(R.string.图片文字化, 19);
            put(R.string.图片拼接, 20);
            put(R.string.GIF合成分解, 21);
            put(R.string.视频提取音频, 22);
            put(R.string.图片转链接, 23);
            put(R.string.图片压缩, 24);
            put(R.string.云音乐广告禁用, 25);
            put(R.string.云音乐启动图替换, 26);
            put(R.string.BiliBili封面获取, 28);
            put(R.string.云搜索, 29);
            put(R.string.磁力搜索, 30);
            put(R.string.随机数生成, 31);
            put(R.string.获取当前壁纸, 32);
            put(R.string.应用管理, 33);
            put(R.string.大文件清理, 34);
            put(R.string.空文件清理, 35);
            put(R.string.空文件夹清理, 36);
            put(R.string.安装包清理, 37);
            put(R.string.运行内存清理, 38);
            put(R.string.电量校准, 40);
            put(R.string.系统动画速度调控, 41);
            put(R.string.DPI修改, 42);
            put(R.string.摩斯电码, 43);
            put(R.string.高级重启, 44);
            put(R.string.图片转文本编码, 45);
            put(R.string.RC4加解密, 46);
            put(R.string.MD5加密, 47);
            put(R.string.网页源码获取, 48);
            put(R.string.全球IP查询, 49);
            put(R.string.机型更改, 50);
            put(R.string.查看设备详细信息, 51);
            put(R.string.电量伪装, 52);
            put(R.string.隐藏图, 53);
            put(R.string.原生氢壁纸, 55);
            put(R.string.氢壁纸, 56);
            put(R.string.Base64编码转换, 57);
            put(R.string.进制转换, 59);
            put(R.string.知乎视频扩展, 60);
            put(R.string.汇率转换, 61);
            put(R.string.快递查询Lite, 62);
            put(R.string.YouTube封面获取, 63);
            put(R.string.Instagram照片下载, 64);
        }
    };


    /**
     * 通过名称来定位索引
     */
    public int findIndex(String val) {
        // Resolves the localized display name to its string resource through the current locale's
        // tool list. A -1 result is passed straight through as "not found"; otherwise the resource
        // is turned into the stored index.
        int nameRes = FeatureLists.findIdByName(activity, FeatureLists.getToolsForLocale(), val);
        if (nameRes == -1) {
            return -1;
        }
        return nameResToIndex.get(nameRes);
    }

    public String getName(int id) {
        if (!idToNameRes.containsKey(id)) {
            // Returns the literal text "Null", not a null reference, for an index with no tool.
            return "Null";
        }
        return activity.getString(idToNameRes.get(id));
    }

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;




    public int getSize() {
        // Defaults to 0 when the count key is missing, for example right after a clear().
        return prefs.getInt("size", 0);
    }


    /**
     * Takes a string resource id, as toIndexes passes in, and returns its tool index, or -1 when
     * the resource is not a known tool.
     */
    public int toIndex(int id) {
        if (nameResToIndex.containsKey(id)) {
            return nameResToIndex.get(id);
        }
        return -1;
    }



    /**
     * Maps element by element, keeping order and length. Unknown resources become -1 entries
     * rather than being dropped.
     */
    public List<Integer> toIndexes(List<Integer> ids) {
        List<Integer> res = new ArrayList<>();
        for (Integer i : ids) {
            res.add(toIndex(i));
        }
        return res;
    }



    public void saveIndexes( ArrayList<Integer> ids) {
        /* 实际上添加的是索引 */
        appendItems(toIndexes(ids));
    }

    public void overwrite(List<Integer> data) {
        // The clear is applied first, so getSize inside appendItems reads 0 from the in-memory
        // preferences and writing starts at item_0. For example, data [5, 12] leaves size 2,
        // item_0 = 5 and item_1 = 12.
        editor.clear().apply();
        appendItems(data);
    }




    public ArrayList<Integer> getCollected() {
        int size = prefs.getInt("size", 0);
        List<Integer> arr = new ArrayList<>();
        // Reads positions 0 to size-1; a missing item key reads as 0.
        for (int i = 0;i < size;i++) {
            arr.add(prefs.getInt("item_" + i, 0));
        }

        // An index above 100 matches no tool (both maps stop at 64). So when the first entry is
        // that large, the whole store, count included, is reset and an empty list is returned.
        if (!arr.isEmpty() && arr.get(0) > 100) {
            //首项大于100时清空全部数据
            arr.clear();
            editor.clear().putInt("size", 0).apply();
        }
        // The cast holds because arr is created as an ArrayList above.
        return (ArrayList<Integer>)arr;
    }

    public boolean isNotEmpty() {
        return getSize() > 0;
    }

    public void appendItems(List<Integer> ids) {
        int size = getSize();
        // Writing continues from the stored count. With size 3, ids [7, 12] become item_3 = 7 and
        // item_4 = 12, and size becomes 5. Duplicates are not checked.
        for (int i : ids) {
            editor.putInt("item_" + size, i);
            size++;
        }
        editor.putInt("size", size);
        editor.apply();
    }

    /**
     * 根据实际工具ID去除数据项
     * */
    public void removeItem(int id) {
        List<Integer> collected = getCollected();
        Iterator<Integer> iterator = collected.iterator();
        while (iterator.hasNext()) {
            // next() is unboxed and compared by value with the int, so every copy of the index is
            // removed, not just the first.
            if (iterator.next() == id) {
                iterator.remove();
            }
        }
        editor.clear().apply();
        // Rewrites the remaining items from position 0, so no item_N keys beyond the new size
        // survive.
        overwrite(collected);
    }

    public void removeNames(List<String> data) {
        List<Integer> ids = getCollected();
        for (String name : data) {
            BaseActivity.logDebug(name);
            int i = findIndex(name);
            if (i != -1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Prints the current list to standard output; Iterable.forEach only exists
                    // from API 24.
                    ids.forEach(System.out::print);
                }
                // indexOf finds the position of the first matching entry and remove(int) deletes
                // by that position, so each name removes only one copy.
                ids.remove(ids.indexOf(i));
            }
        }
        editor.clear().apply();
        overwrite(ids);
    }

    public boolean hasId(int id) {
        // Checks a tool index, not a resource id.
        return idToNameRes.containsKey(id);
    }

    /**
     * Works like appendItems but takes display names. Names that do not resolve are skipped rather
     * than stored, so size grows only by the number matched.
     */
    public void addNames(List<String> names) {
        int size = getSize();
        for (String name :names) {
            int val = findIndex(name);
            if (val != -1) {
                editor.putInt("item_" + size, val);
                size++;
            }
        }
        editor.putInt("size", size);
        editor.apply();
    }




}
