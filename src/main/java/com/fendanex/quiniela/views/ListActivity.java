/*
 * Base for screens built around a list. getListView lazily finds the view with android.R.id.list,
 * caches it and attaches a click listener that forwards each tap to onListItemClick, which
 * subclasses override.
 */
package com.fendanex.quiniela.views;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base Activity to deal with Lists
 */
public class ListActivity extends QuinielaActivity {
    private static final String TAG = "ListActivity";

    protected ListView mListView;

    /**
     * Throws if the layout has no view with that id, so call this only after the content view is
     * set.
     */
    protected ListView getListView() {
        if(mListView == null) {
            mListView = (ListView) findViewById(android.R.id.list);
            if(mListView == null)
                throw new RuntimeException("ListView cannot be null. Please set a valid ListViewId");

            // The listener is attached once, when the view is first cached.
            mListView.setOnItemClickListener(new ListOnItemClickListener());
        }

        return mListView;
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    protected void onListItemClick(ListView list, View targetView, int position, long id) {
        Log.i(TAG, "[LISTVIEW] ListActivity.onListItemClick - Default");
    }

    private final class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            Log.i(TAG, "[LISTVIEW] ListActivity.onItemClick");
            onListItemClick((ListView)l, v, position, id);
        }
    }
}
