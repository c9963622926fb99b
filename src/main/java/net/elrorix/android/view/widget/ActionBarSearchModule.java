/*
 * Debounces typing in the action-bar search box on a main-looper Handler. Each edit cancels the
 * pending query and posts it again after the configured delay, so only a pause in typing asks the
 * tab for matches. The matches fill mSuggestions and the adapter's names in the same order, so a
 * clicked drop-down position indexes straight back into the content list. Picking a suggestion or
 * pressing enter cancels any pending query and hands the choice to the tab. initUI must run first,
 * since it sets mSearchText.
 */
package net.elrorix.android.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.wb.elrorix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.fragment.tab.HandleSearchInterface;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.AbstractVideoAssetContent;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.view.Elrorix;

/**
 * The search box of the home screen's action bar. It drives the tab shown, when that tab
 * implements HandleSearchInterface and wants to search: typing (after the configured delay, off the
 * UI thread) fills the suggestions, a picked suggestion is selected and enter searches.
 */
public class ActionBarSearchModule implements TextWatcher, TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener {

    private final Elrorix mActivity;
    /**
     * Bound to the main looper, so the delayed query and every removeCallbacks act on the UI
     * thread's queue; removal only works through this same Handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MenuItem mSearchItem;
    private AutoCompleteTextView mSearchText;
    private SuggestionAdapter mAdapter;
    /**
     * Kept parallel to the adapter's names: index i of both is the same match.
     */
    private final List<ElrorixContent> mSuggestions = new ArrayList<ElrorixContent>();
    /** Set while the text is changed from code, so the change is not taken as typing. */
    private boolean mIgnoreTextChange;

    /**
     * Reads the box when it runs, not when it was posted, so the query is for the latest text.
     */
    private final Runnable mTypingRunnable = new Runnable() {
        @Override
        public void run() {
            searchTyping(mSearchText.getText().toString());
        }
    };

    public ActionBarSearchModule(Elrorix activity) {
        mActivity = activity;
    }

    /**
     * The searchItem's action view must hold an AutoCompleteTextView with id
     * action_bar_search_text.
     */
    public void initUI(MenuItem searchItem) {
        mSearchItem = searchItem;
        View actionView = MenuItemCompat.getActionView(searchItem);
        mSearchText = (AutoCompleteTextView) actionView.findViewById(R.id.action_bar_search_text);
        mSearchText.setHint(Localizer.get(KEYS.DISCOVER_SEARCH));
        mAdapter = new SuggestionAdapter(mSearchText.getContext());
        mSearchText.setAdapter(mAdapter);
        // The module is all three listeners of the box, so it must live as long as the view.
        mSearchText.addTextChangedListener(this);
        mSearchText.setOnEditorActionListener(this);
        mSearchText.setOnItemClickListener(this);
    }

    public void clearSearchText() {
        // Cancels a pending query first, or it could run after the clear and fill the drop-down
        // again.
        mHandler.removeCallbacks(mTypingRunnable);
        if (mSearchText != null) {
            // setText notifies the watchers before returning, so the flag can be cleared right
            // after.
            mIgnoreTextChange = true;
            mSearchText.setText("");
            mIgnoreTextChange = false;
            mSearchText.dismissDropDown();
        }
        // The tab is told to clear even if initUI never ran.
        HandleSearchInterface handler = getSearchHandler();
        if (handler != null) {
            handler.clearSearch();
        }
    }

    public void collapseActionView() {
        // Only the pending query is dropped; the text is left as it is.
        mHandler.removeCallbacks(mTypingRunnable);
        if (mSearchItem != null) {
            MenuItemCompat.collapseActionView(mSearchItem);
        }
    }

    /**
     * The tab shown, when it implements HandleSearchInterface and wants to search now; otherwise
     * null.
     */
    protected HandleSearchInterface getSearchHandler() {
        Fragment fragment = mActivity != null ? mActivity.getCurrentFragment() : null;
        // A tab that does not implement the interface, or whose shouldHandleSearch is false, gives
        // null, and every caller then does nothing.
        if (fragment instanceof HandleSearchInterface && ((HandleSearchInterface) fragment).shouldHandleSearch()) {
            return (HandleSearchInterface) fragment;
        }
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mIgnoreTextChange) {
            return;
        }
        // Example: with a delay of d, typing "a", "b", "c" less than d apart runs one query, for
        // "abc", d after the last key. Whitespace-only text cancels without posting.
        mHandler.removeCallbacks(mTypingRunnable);
        if (s.toString().trim().length() > 0) {
            mHandler.postDelayed(mTypingRunnable, ElrorixApplication.getSearchBoxCallDelay());
        }
    }

    /**
     * Asks the tab for matches on a worker thread, since the tabs search synchronously. Results
     * for a text that has changed meanwhile are dropped.
     */
    private void searchTyping(final String text) {
        // The handler is looked up on the UI thread before the background call, and the text is
        // fixed as a final copy.
        final HandleSearchInterface handler = getSearchHandler();
        if (handler == null) {
            return;
        }
        Worker.execute(new Callable<ContentsCollection>() {
            @Override
            public ContentsCollection call() {
                return handler.handleSearchTyping(text);
            }
        }, new ResultListenerOnUI<ContentsCollection>() {
            @Override
            public void onResultOnUI(ContentsCollection result) {
                // Example: a query for "ab" that returns after "abc" was typed fails the equals
                // check and is dropped.
                if (mSearchText != null && text.equals(mSearchText.getText().toString())) {
                    showSuggestions(result);
                }
            }

            @Override
            public <E extends Exception> void onExceptionOnUI(E e) {
                // A failed query is only printed; the shown suggestions stay as they were.
                e.printStackTrace();
            }
        });
    }

    private void showSuggestions(ContentsCollection result) {
        // Both lists are rebuilt together; a null result or null list empties them and closes the
        // drop-down.
        mSuggestions.clear();
        List<String> names = new ArrayList<String>();
        if (result != null && result.getContentsList() != null) {
            for (Object item : result.getContentsList()) {
                ElrorixContent content = (ElrorixContent) item;
                mSuggestions.add(content);
                // Video assets show their name, and other content its toString.
                names.add(content instanceof AbstractVideoAssetContent
                        ? ((AbstractVideoAssetContent) content).getName() : String.valueOf(content));
            }
        }
        mAdapter.setNames(names);
        if (names.isEmpty()) {
            mSearchText.dismissDropDown();
        } else if (mSearchText.getWindowToken() != null) {
            mSearchText.showDropDown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing a suggestion replaces the box's text, which counts as typing and posts a query;
        // dropping it keeps the drop-down from reopening.
        mHandler.removeCallbacks(mTypingRunnable);
        HandleSearchInterface handler = getSearchHandler();
        // The bound check skips a position past the matches held.
        if (handler != null && position < mSuggestions.size()) {
            handler.handleSearchSelect(mSuggestions.get(position));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the key-down of a hardware enter counts, so the key-up falls through to false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
            mHandler.removeCallbacks(mTypingRunnable);
            mSearchText.dismissDropDown();
            HandleSearchInterface handler = getSearchHandler();
            if (handler != null) {
                handler.handleSearchEnter(v.getText().toString().trim());
            }
            // True marks the action as handled.
            return true;
        }
        return false;
    }

    /**
     * Shows the names as given: the tab has already matched them, so no further filtering.
     */
    private static class SuggestionAdapter extends ArrayAdapter<String> {

        SuggestionAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        }

        void setNames(List<String> names) {
            // Notifying is off during the clear and adds, so the drop-down sees one change, at the
            // end.
            setNotifyOnChange(false);
            clear();
            for (String name : names) {
                add(name);
            }
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            // AutoCompleteTextView filters on each keystroke; this filter returns empty results
            // and publishes nothing, so the names set by setNames stay as they are.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    return new FilterResults();
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                }
            };
        }
    }
}
