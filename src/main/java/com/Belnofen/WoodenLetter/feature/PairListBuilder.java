/*
 * Builds a list of rows, each a ValueMap, either by calling put and then addRow, or by calling
 * setKeys once and then addValues per row. Rows are clones of a reused current row, so later puts
 * do not alter rows already added.
 */
package com.Belnofen.WoodenLetter.feature;

import com.Belnofen.WoodenLetter.util.ValueMap;

import java.util.ArrayList;

public class PairListBuilder<K, V>
{
    ValueMap<K, V> currentRow;
    ArrayList<ValueMap<K, V>> rows;
    private K[] keys;

    public PairListBuilder()
    {
        rows = new ArrayList<>();
        currentRow = new ValueMap<>();
    }

    public PairListBuilder addRow()
    {
        // The clone is stored and the shared current row is cleared, so the next row starts empty.
        rows.add((ValueMap<K, V>) this.currentRow.clone());
        this.currentRow.clear();
        return this;
    }

    public PairListBuilder put(K key, V value)
    {
        this.currentRow.put(key, value);
        return this;
    }

    // values are matched, in order, to the keys given to setKeys
    public PairListBuilder addValues(V... values)
    {
        // setKeys must have been called first. Passing more values than keys throws an index
        // error, and passing fewer leaves the remaining keys out of the row.
        for (int i = 0; i < values.length; i++)
        {
            currentRow.put(keys[i], values[i]);
        }
        addRow();
        return this;
    }

    public void replaceValue(int rowIndex, K itemKey, V itemValue)
    {
        ValueMap<K, V> row = rows.get(rowIndex);
        // Keys the row lacks are not added; only existing entries are replaced, by removing and
        // then putting them.
        if (row.containsKey(itemKey))
        {
            row.remove(itemKey);
            row.put(itemKey, itemValue);
        }
    }

    public ArrayList<ValueMap<K, V>> getRows()
    {
        // Returns the builder's own list, not a copy.
        return rows;
    }

    public void setKeys(K... keys)
    {
        this.keys = keys;
    }
}
