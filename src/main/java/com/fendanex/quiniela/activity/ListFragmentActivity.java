package com.fendanex.quiniela.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fendanex.quiniela.views.QuinielaActivity;

/**
 * This class represents an QUINIELA activity with a ListView.
 * It makes much easier the implementation by managing the creation of the ListView and by
 * implementing all the listeners
 */
public class ListFragmentActivity extends QuinielaActivity {
    private static final String TAG = "ListActivity";

    protected ListView mListView;

    /**
     * Gets the ListView.
     */
    protected ListView getListView() {
        // The list is looked up on first call only, so the content view must already be set and
        // must contain android.R.id.list, or this throws. The click listener is attached once, at
        // that lookup.
        if (mListView == null) {
            mListView = (ListView) findViewById(android.R.id.list);
            if (mListView == null) {
                throw new RuntimeException("ListView cannot be null. Please set a valid ListViewId");
            }
            mListView.setOnItemClickListener(new ListOnItemClickListener());
        }
        return mListView;
    }

    /**
     * Sets a new ListAdapter.
     */
    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * Gets the ListAdapter. If it is wrapped in a HeaderViewListAdapter,
     * the original wrapped adapter is returned.
     */
    protected ListAdapter getListAdapter() {
        ListAdapter adapter = getListView().getAdapter();
        // ListView wraps the adapter when header or footer views exist, so unwrapping returns the
        // adapter that was passed to setListAdapter.
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * This method will be called when an item in the list is selected
     */
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Subclasses override this to handle clicks. The default only logs.
        Log.i(TAG, "[LISTVIEW] ListActivity.onListItemClick - Default");
    }

    /**
     * Listener.
     */
    private final class ListOnItemClickListener
            implements AdapterView.OnItemClickListener {

        /**
         * Item selected.
         */
        @Override
        public void onItemClick(AdapterView<?> list, View view,
                                int position, long id) {
            Log.i(TAG, "[LISTVIEW] ListActivity.onItemClick");
            // The cast holds because this listener is only set on mListView.
            ListFragmentActivity.this.onListItemClick((ListView)list, view, position, id);
        }
    }
}
