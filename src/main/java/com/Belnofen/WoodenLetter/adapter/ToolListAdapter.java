/*
 * Lists tool names as cards that can be tapped, long-pressed or, through SelectableAdapter, put
 * into selection mode. Names come either from integer ids looked up through FavoriteStore or from
 * string resource ids. A lookup that throws shows the exception as a toast, and that entry is
 * skipped. init builds two fixed lists of display names. bindHolder uses them, together with an ad
 * list, to bold a row and tag it HOT, Good or AD, and hides the tag while selection mode is on.
 * removeTools drops names and then redraws every row.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.menu.ToolMenu;
import com.Belnofen.WoodenLetter.settings.FavoriteStore;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.List;

public class ToolListAdapter extends SelectableAdapter<String, ToolListAdapter.ToolViewHolder> {
  private ToolMenu toolMenu;
  private ArrayList<String> hotTools;
  private ArrayList<String> goodTools;
  private List<String> adTools = new ArrayList<>();
  private boolean showTags = true;
  /**
   * Turns the integer ids given to the first constructor into display names.
   */
  private FavoriteStore nameProvider;
  private BaseActivity context;
  private OnToolClickListener listener;

  public ToolListAdapter(BaseActivity activity, ArrayList<Integer> toolStrings) {
    super(new ArrayList<>());
    // init must run before the loop, because it creates nameProvider.
    init(activity);

    for (int tool : toolStrings) {
      try {
        items.add(nameProvider.getName(tool));
      } catch (Exception e) {
        activity.showToast(e.toString());
      }
    }
  }

  public ToolListAdapter(BaseActivity activity, Integer[] toolStrings) {
    super(new ArrayList<>());
    init(activity);

    for (int tool : toolStrings) {
      try {
        // Here the integers are used as string resource ids, not as FavoriteStore ids.
        items.add(activity.getString(tool));
      } catch (Exception e) {
        activity.showToast(e.toString());
      }
    }
  }

  private void init(BaseActivity activity) {
    // context is assigned first, because the tag lists below are read through it.
    this.context = activity;

    toolMenu = new ToolMenu(activity);
    nameProvider = new FavoriteStore(activity);

    // The tag lists hold resolved strings, and rows match them by text equality, so a name is
    // tagged only if it has exactly the same text as the resource.
    hotTools = new ArrayList<>();
    hotTools.add(context.getString(R.string.以图搜图));
    hotTools.add(context.getString(R.string.尺子));
    hotTools.add(context.getString(R.string.WIFI密码查看));
    hotTools.add(context.getString(R.string.付费音乐下载));
    hotTools.add(context.getString(R.string.网速测试));
    hotTools.add(context.getString(R.string.应用管理));

    goodTools = new ArrayList<>();
    goodTools.add(context.getString(R.string.短链生成与还原));
    goodTools.add(context.getString(R.string.空文件夹清理));
    goodTools.add(context.getString(R.string.图片转链接));
    goodTools.add(context.getString(R.string.GIF合成分解));
    goodTools.add(context.getString(R.string.图片拼接));
    goodTools.add(context.getString(R.string.YouTube封面获取));
    goodTools.add(context.getString(R.string.取色器));
  }

  public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.list_item_tools, parent, false);

    return new ToolViewHolder(view);
  }

  @Override
  public void bindHolder(ToolViewHolder holder, int position) {
    // The base binding runs first, and the tag logic below then sets the name style and the tag
    // view.
    super.bindHolder(holder, position);

    String toolName = items.get(position);
    holder.nameView.setText(toolName);

    // Hot and good names take priority over ad names only while showTags is true. When tags are
    // turned off, a hot name that is also in adTools falls through and gets the AD tag.
    if ((hotTools.contains(toolName) || goodTools.contains(toolName)) && showTags) {
      holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

      if (!isSelectionMode()) {
        holder.adTagView.setVisibility(View.VISIBLE);
      } else {
        holder.adTagView.setVisibility(View.GONE);
      }
      // A name found in both lists gets HOT, because hotTools is checked first.
      holder.adTagView.setText(hotTools.contains(toolName) ? "HOT" : "Good");
    } else if (adTools.contains(toolName)) {
      holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      if (!isSelectionMode()) {
        holder.adTagView.setVisibility(View.VISIBLE);
      } else {
        holder.adTagView.setVisibility(View.GONE);
      }
      holder.adTagView.setText("AD");
    } else {
      // Every field is reset here because cards are recycled, so a reused card would otherwise
      // keep the previous row's bold style and tag.
      holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
      holder.adTagView.setVisibility(View.GONE);
      holder.adTagView.setText("");
    }
  }

  public void setListener(OnToolClickListener listener) {
    this.listener = listener;
  }

  public void setShowTags(boolean showTags) {
    this.showTags = showTags;

    // Every row may gain or lose a tag, so the whole list is redrawn.
    notifyDataSetChanged();
  }

  public void removeTools(List<String> toolNames) {
    for (int i = 0; i < toolNames.size(); i++) {
      String name = toolNames.get(i);
      // The literal "Null" entries are skipped. Every other name leaves the ad list and its row.
      if (name.equals("Null")) {
        continue;
      }
      if (adTools.contains(name)) {
        adTools.remove(name);
      }
      // List.remove(Object) removes only the first match, so a name listed twice leaves one row
      // behind.
      items.remove(name);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so after removeTools a surviving card takes the id of the row that was at
    // its new index.
    return position;
  }

  public int getNonAdCount() {
    // Counted by subtraction, so it is correct only while every ad name is also in items: for
    // example, 10 items with 2 ads gives 8.
    return items.size() - adTools.size();
  }

  public interface OnToolClickListener {
    void onToolClick(String toolName, int position, ToolListAdapter adapter);

    boolean onToolLongClick(String toolName, int position, ToolListAdapter adapter);
  }

  class ToolViewHolder extends SelectableHolder {
    private TextView nameView;
    private CardView cardView;
    private TextView adTagView;

    public ToolViewHolder(View itemView) {
      super(itemView);

      nameView = (TextView) itemView.findViewById(R.id.fun_name_tvw);
      cardView = (CardView) itemView.findViewById(R.id.cardView);
      adTagView = (TextView) itemView.findViewById(R.id.ad_tag_tvw);

      // The long press is wired on the card. Plain taps reach onNonSelectionClick through
      // SelectableHolder.
      cardView.setOnLongClickListener(v -> onCardLongClick(v));
    }

    private boolean onCardLongClick(View v) {
      // A row being removed or rebound has no position (-1), and the press is not consumed.
      if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
        return listener.onToolLongClick(items.get(getAdapterPosition()), getAdapterPosition(), ToolListAdapter.this);
      }
      return false;
    }

    @Override
    protected void onNonSelectionClick() {
      if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
        // Same guard as the long press. Here nothing is returned, so the tap has no consumed or
        // unconsumed result.
        listener.onToolClick(items.get(getAdapterPosition()), getAdapterPosition(), ToolListAdapter.this);
      }
    }
  }
}
