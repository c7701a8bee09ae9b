package com.dorleto.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorleto.android.R;
import com.dorleto.tag.Tag;
import com.dorleto.tag.TagManager;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.views.ActivityStyler;

import java.util.ArrayList;

/**
 * Lists all tags; tapping a row deletes that tag.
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
        tagAdapter.b(TagManager.getInstance().getTags());

        // Tapping a row removes that tag
        recyclerView.addOnItemTouchListener(new com.d.a.a.a.c.a_2() {
            @Override
            public void e(com.d.a.a.a.a_2 adapter, View view, int position) {
                // The tag must be read from the adapter and removed from TagManager by name before
                // its row is dropped. After adapter.a(position), that position refers to another
                // item.
                TagManager.getInstance()
                        .removeTag(((Tag) adapter.b(position)).getName());
                adapter.a(position);
            }
        });

    }

    private class TagAdapter extends com.d.a.a.a.a_2<Tag, com.d.a.a.a.b_2> {

        public TagAdapter() {
            // Starts empty; rows are supplied after the adapter is attached in onCreate.
            super(R.layout.list_row_tag, new ArrayList<>());
        }

        @Override
        protected void a(com.d.a.a.a.b_2 helper, Tag item) {
            helper.a(R.id.tag_tv, item.getName())
                    .a(R.id.todo_delete);
        }
    }


}
