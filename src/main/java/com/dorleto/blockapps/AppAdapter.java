/*
 * Shows launchable apps with a checkbox each, grouped under sticky section headers, for choosing
 * which apps to block. A tap flips the app's selected flag, saves the full set of selected package
 * names, then restarts the services through ServiceHelper. Headers group consecutive apps with the
 * same section letter, so the list should arrive sorted by section.
 */
package com.dorleto.blockapps;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.service.ServiceHelper;
import com.dorleto.setting.AppSettings;
import com.sticky.headers.StickyHeaderAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The apps of the block list under letter headers. Ticking an app adds it to the blocked apps.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppHolder>
    implements StickyHeaderAdapter<AppAdapter.HeaderHolder> {
  private List<AppInfo> apps;

  public AppAdapter(List<AppInfo> apps) {
    this.apps = apps;
  }

  public void setApps(List<AppInfo> apps) {
    this.apps = apps;
    notifyDataSetChanged();
  }

  /** The first position of a section, or -1. */
  public int positionOf(String letter) {
    // A linear scan that returns the first match, so each section should be contiguous in the
    // list.
    for (int i = 0; i < apps.size(); i++) {
      if (apps.get(i).getSectionLetter().equals(letter)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int getItemCount() {
    return apps.size();
  }

  @Override
  public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_block_app, parent, false));
  }

  @Override
  public void onBindViewHolder(AppHolder holder, int position) {
    AppInfo app = apps.get(position);
    holder.iconIv.setImageDrawable(app.getIcon());
    holder.labelTv.setText(app.getLabel());
    // The checked state comes from AppInfo, so a recycled row shows its own app's state.
    holder.checkBox.setChecked(app.isSelected());
    holder.itemView.setOnClickListener(v -> {
      app.setSelected(!app.isSelected());
      holder.checkBox.setChecked(app.isSelected());
      // The set is rebuilt from every app in the list rather than changed by one package, so the
      // saved value is always the whole current selection; when nothing is ticked it is empty.
      Set<String> blocked = new HashSet<>();
      for (AppInfo info : apps) {
        if (info.isSelected()) {
          blocked.add(info.getPackageName());
        }
      }
      AppSettings.saveBlockedPackages(blocked);
      // This runs on every tap, after the save.
      ServiceHelper.restartServices();
    });
  }

  @Override
  public long getHeaderId(int position) {
    // Apps that share a letter share an id and therefore one header; "Maps" and "Music" both give
    // "M".hashCode().
    return apps.get(position).getSectionLetter().hashCode();
  }

  @Override
  public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
    return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_block_app, parent, false));
  }

  /**
   * The root of the header layout must be a TextView, because its itemView is cast to one.
   */
  @Override
  public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
    ((TextView) holder.itemView).setText(apps.get(position).getSectionLetter());
  }

  static class AppHolder extends RecyclerView.ViewHolder {
    final ImageView iconIv;
    final TextView labelTv;
    final CheckBox checkBox;

    AppHolder(View view) {
      super(view);
      iconIv = (ImageView) view.findViewById(R.id.app_icon_iv);
      labelTv = (TextView) view.findViewById(R.id.app_label_tv);
      checkBox = (CheckBox) view.findViewById(R.id.app_check_box);
    }
  }

  static class HeaderHolder extends RecyclerView.ViewHolder {
    HeaderHolder(View view) {
      super(view);
    }
  }
}
