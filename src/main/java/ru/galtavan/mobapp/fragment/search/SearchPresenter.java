/*
 * Presenter for the search page: it debounces typed text through a Handler and sends one server
 * search once 750 ms pass without a further change, provided the text has two or more characters.
 * Shorter text shows stored search history instead, read from SearchHistoryHelper on an I/O thread
 * and delivered on the main thread. The handler keeps at most one search subscription alive,
 * dropping the previous one before starting the next, and onStop both unsubscribes and cancels any
 * pending request. Clicks on history entries and categories save them as suggestions before the
 * view navigates. onCreate must run before any history or suggestion call, since it creates
 * mSuggestions and mHistoryObservable.
 */
package ru.galtavan.mobapp.fragment.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import de.greenrobot.event.EventBus;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.base.BasePresenter;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.provider.SearchHistoryHelper;
import ru.galtavan.mobapp.server.Server;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchPresenter extends BasePresenter<SearchFragment> {

    /**
     * Identifies the one pending debounced request, so removeMessages can cancel or replace it.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Wait in milliseconds between the last text change and the server request.
     */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;
    protected final Context mContext;
    SearchHistoryHelper mSuggestions;
    Cursor mHistoryData;
    Observable<Cursor> mHistoryObservable;
    Subscription mSearchSubscriber;
    /**
     * A Handler made without a Looper binds to the constructing thread's looper, so the delayed
     * searches run on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The view is asked again when the delay ends, so a request it no longer wants is
            // skipped.
            if (!getView().shouldRequest()) {
                return;
            }

            if (mSearchSubscriber != null) {
                mSearchSubscriber.unsubscribe();
            }
            // msg.obj is the CharSequence queued in onTextChanged, and the sorting is read when
            // the request fires, not when the user typed.
            mSearchSubscriber = getObservable(msg.obj.toString(), getGlobals().getMainActivity().getSorting())
                    .subscribe(new Subscriber<ItemListSearch>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed search ends the loading state with no results.
                            getView().showSearchResult(new ItemListSearch());
                        }

                        @Override
                        public void onNext(ItemListSearch itemList) {
                            getView().showSearchResult(itemList);
                        }
                    });
        }
    };

    public SearchPresenter(Context context, GlobalState globals, Server server, SearchFragment view) {
        super(globals, server, view);
        mContext = context;
    }

    /**
     * Source of search results; the handler calls it with the text and the current sorting.
     */
    protected Observable<ItemListSearch> getObservable(String query, FilterPreferences.Sorting sorting) {
        return getServer().getSearchObservable(query, sorting);
    }

    public void addSuggestion(String query) {
        mSuggestions.add(query);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSuggestions = getSuggestionsManager();
        // Every subscription runs getAll again, so each startLoader call reads the history fresh
        // rather than reusing an earlier cursor.
        mHistoryObservable = Observable.create(new Observable.OnSubscribe<Cursor>() {
            @Override
            public void call(Subscriber<? super Cursor> subscriber) {
                subscriber.onNext(mSuggestions.getAll());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io());
    }

    public void clearHistory() {
        mSuggestions.clear();
    }

    public void onTextChanged(CharSequence newText) {
        // short input shows the search history instead of requesting results
        if (newText.length() < 2) {
            // Cancels a pending search so that text shortened below two characters does not start
            // a late request.
            mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
            startLoader();
            return;
        }
        // Loading shows at once, before the debounce delay has passed.
        getView().showLoading();
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        // Replacing the pending message restarts the wait; keystrokes at 0, 300 and 600 ms produce
        // a single request at 1350 ms.
        Message msg = mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, newText);
        mHandler.sendMessageDelayed(msg, DEFAULT_AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        if (mSearchSubscriber != null) {
            mSearchSubscriber.unsubscribe();
        }
    }

    public void unsubscribe() {
        if (mSearchSubscriber != null) {
            mSearchSubscriber.unsubscribe();
        }
    }

    public void onCategoryClick(String query, String categoryName, int categoryId) {
        mSuggestions.add(query, categoryName, categoryId);
        getView().showCategory(query, categoryId);
    }

    public void onHistoryClick(String query) {
        mSuggestions.add(query);
        getView().showSearchQuery(query);
    }

    public void onItemClick(Item item) {
        EventBus.getDefault().post(new MiscEvents.ItemClickEvent(item, false));
    }

    public void startLoader() {
        // The latest cursor is kept in mHistoryData and handed to the view on the main thread.
        mHistoryObservable.subscribe((Cursor data) -> {
            mHistoryData = data;
            getView().showHistory(data);
        });
    }


    protected SearchHistoryHelper getSuggestionsManager() {
        return new SearchHistoryHelper(mContext);
    }
}
