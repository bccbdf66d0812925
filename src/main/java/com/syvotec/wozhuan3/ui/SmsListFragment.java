package com.syvotec.wozhuan3.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanrensms.base.BaseFragment;
import com.syvotec.wozhuan3.R;

import app.sms.SmsListAdapter;

/**
 * The SMS list: refreshed on open, the next older page loaded when scrolled to its end, with
 * controls for the select mode and select all.
 */
public class SmsListFragment extends BaseFragment {
    private SmsListAdapter adapter;
    /** The list length at which more was last loaded, so that each end loads once. */
    private int loadedAtCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_list, container, false);
        adapter = new SmsListAdapter(getActivity(), this, getActivity());
        ListView list = view.findViewById(R.id.sms_list);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && total != loadedAtCount) {
                    loadedAtCount = total;
                    adapter.loadMore(false);
                }
            }
        });
        final Button selectAll = view.findViewById(R.id.select_all);
        selectAll.setOnClickListener(v -> adapter.toggleSelectAll());
        CheckBox selectMode = view.findViewById(R.id.select_mode);
        selectMode.setOnCheckedChangeListener((b, checked) -> {
            adapter.setSelectable(checked);
            selectAll.setEnabled(checked);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        loadedAtCount = 0;
        adapter.refresh();
    }
}
