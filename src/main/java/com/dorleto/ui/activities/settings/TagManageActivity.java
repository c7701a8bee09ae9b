package com.dorleto.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import com.dorleto.android.R;
import com.dorleto.tag.Tag;
import com.dorleto.tag.TagManager;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.views.ActivityStyler;

import java.util.ArrayList;

/**
 * Lists all tags; tapping the delete icon of a row deletes that tag.
 */
public class TagManageActivity extends BaseActivity2 {


    private TagAdapter tagAdapter;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_manage);
        ButterKnife.bind(this);
        ActivityStyler.apply(this);

        tagAdapter = new TagAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(tagAdapter);

        // Tags are loaded once in onCreate. Later changes made elsewhere do not appear until the
        // screen is recreated.
        tagAdapter.addData(TagManager.getInstance().getTags());

        // Tapping the delete icon of a row removes that tag
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tag must be read from the adapter and removed from TagManager by name before
                // its row is dropped. After adapter.remove(position), that position refers to another
                // item.
                TagManager.getInstance()
                        .removeTag(((Tag) adapter.getItem(position)).getName());
                adapter.remove(position);
            }
        });

    }

    private class TagAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {

        public TagAdapter() {
            // Starts empty; rows are supplied after the adapter is attached in onCreate.
            super(R.layout.list_row_tag, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, Tag item) {
            helper.setText(R.id.tag_tv, item.getName())
                    .addOnClickListener(R.id.todo_delete);
        }
    }


}
