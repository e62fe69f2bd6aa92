// Stand-in for NiceSpinner (org.angmarch.views), which no registry serves: a text view showing the
// chosen item that opens a drop-down list of the attached items on a tap.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {

    private final ListPopupWindow popup;
    private List<?> items = new ArrayList<>();
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    /**
     * No drop-down arrow is drawn in this stub. NiceSpinner shows one beside the text and turns it
     * as the list opens and closes.
     */
    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(this::onItemClick);
        setOnClickListener(v -> popup.show());
    }

    public <T> void attachDataSource(List<T> dataset) {
        items = dataset;
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, dataset));
        setText(dataset.isEmpty() ? "" : String.valueOf(dataset.get(0)));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setText(String.valueOf(items.get(position)));
        popup.dismiss();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(parent, view, position, id);
        }
    }
}
