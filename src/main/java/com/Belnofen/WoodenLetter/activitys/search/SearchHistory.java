/*
 * Keeps the most recently opened tool indexes, newest first, as a JSON array in a file under the
 * data dir, through one shared instance. add moves an index to the front and caps the list at ten;
 * getHistory reads it back and clear empties it.
 */
package com.Belnofen.WoodenLetter.activitys.search;

import android.util.Log;

import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHistory {
    private final File historyFile;

    private static SearchHistory instance = new SearchHistory();
    private static int maxSize = 10;

    private SearchHistory() {
        historyFile = new File(FileHelper.getDataDir() + File.separator + "search_history.json");
    }

    public static SearchHistory getInstance() {
        return instance;
    }

    /**
     * Removes only the entry at index maxSize. Because add grows the list by one at a time, this
     * keeps at most ten entries: eleven after an insert becomes ten.
     */
    private List<Integer> trimHistory(List<Integer> list) {
        if (list.size() > maxSize) {
            list.remove(maxSize);
        }
        return list;
    }

    public void add(int id) {
        if (historyFile.exists()) {
            List<Integer> history = JsonUtils.jsonToList(FileHelper.readText(historyFile));
            // The Integer cast selects remove(Object), which deletes the value id rather than the
            // element at index id. A repeat search therefore moves to the front instead of
            // appearing twice.
            if (history.contains(id))
                history.remove((Integer) id);
            history.add(0, id);
            history = trimHistory(history);
            FileHelper.writeText(historyFile, JsonUtils.toJsonArray(history).toString());
        } else {
            try {
                // A missing file is created and add is retried once it exists. If creation throws,
                // the id is dropped after the stack trace.
                historyFile.createNewFile();
                add(id);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Integer> getHistory() {
        List<Integer> history = new ArrayList<>();
        if (historyFile.exists()) {
            // On a parse error, ids read before the failure are kept, so the result can be partial
            // or empty.
            try {
                JSONArray array = new JSONArray(
                        FileHelper.readText(historyFile));
                for (int i = 0; i < array.length(); i++) {
                    history.add(array.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("test", String.valueOf(e.toString()));
            }

        }
        return history;
    }

    public void clear() {
        // Writing an empty JSON array keeps the file parseable, so getHistory returns an empty
        // list afterwards.
        FileHelper.writeText(historyFile, "[]");
    }


}
