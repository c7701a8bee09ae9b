/*
 * Fetches every stored pomo and reverses the order. It then groups them by day with HistoryHelper
 * and gives the groups to the list adapter. This happens on every onResume and whenever a caller
 * asks for a refresh.
 */
package com.dorleto.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorleto.android.R;
import com.dorleto.data.PomoRepository;
import com.dorleto.model.PomoHistoryAdapter;
import com.dorleto.pomo.Pomo;
import com.dorleto.utils.history.HistoryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page 1 of the main screen: the finished pomos by day, the latest day first.
 */
public class HistoryFragment extends Fragment {
  private ListView listView;
  private PomoHistoryAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_history, container, false);
    listView = (ListView) view.findViewById(R.id.history_list_view);
    listView.setEmptyView(view.findViewById(R.id.history_empty_tv));
    // The adapter starts empty; the first refresh, from onResume, fills it.
    adapter = new PomoHistoryAdapter(getContext(), R.layout.list_row_history_item, new ArrayList<>());
    listView.setAdapter(adapter);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    refresh();
  }

  /** Reloads the pomos. */
  public void refresh() {
    // Before onCreateView there is no adapter, so the call does nothing.
    if (adapter != null) {
      List<Pomo> pomos = PomoRepository.getInstance().getPomosBetween(0, Long.MAX_VALUE);
      // The whole range from 0 to Long.MAX_VALUE is fetched, and the repository's order is
      // reversed before grouping.
      Collections.reverse(pomos);
      adapter.setItems(HistoryHelper.groupByDay(pomos));
    }
  }

  /** After the account status changes (keep-alive): shows the pomos again. */
  public void refreshStatus() {
    refresh();
  }

  public void scrollToTop() {
    if (listView != null) {
      listView.setSelection(0);
    }
  }
}
