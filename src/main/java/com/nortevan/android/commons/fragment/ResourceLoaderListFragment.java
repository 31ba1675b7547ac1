/*
 * Loads a paged list from a REST endpoint and shows it in a list. Pages are either persisted
 * through a Dao that backs a CursorAdapter, or kept in memory in an ArrayAdapter. onResume opens
 * the Dao, attaches its cursor and calls Fetcher.fetch, which requests the page at the current
 * position. onRestResult passes a 200 result to processCursor, which stores or appends that page
 * and fetches the next one until the response reports none. Adapter and Dao classes are created by
 * reflection from their first declared constructor. Constructor values are also saved in the
 * arguments, so a re-created instance rebuilds them in onActivityCreated.
 */
package com.nortevan.android.commons.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.common.base.Strings;
import com.nortevan.android.commons.net.RestService;
import com.nortevan.android.commons.sql.dao.Dao;
import com.nortevan.android.commons.utils.Preferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.springframework.http.HttpStatus;

public class ResourceLoaderListFragment<T> extends RestHandlerListFragment implements AdapterView.OnItemClickListener {

    private static final int NEEDS_UPDATE_SECONDS_THRESHOLD = 60 * 60;
    private CursorAdapter mAdapter;
    private ArrayAdapter mArrayAdapter;
    /**
     * Created only when storage is DAO and null otherwise, so every use of the Dao is guarded by
     * mNeedsStorage.
     */
    private Dao mDao = null;
    private boolean mNeedsStorage;
    private Class mAdapterClass;
    private String mBaseUrl;
    private Fetcher mFetcher;
    private Context mContext;
    private Class<T> mResponseClazz;
    private AdapterView.OnItemClickListener mClickListener;
    private String mLastUpdateKey;
    private String mTag;
    /**
     * When set, this cursor is handed to the CursorAdapter instead of the Dao's list cursor.
     */
    private Cursor mCursor;
    private String mEmpty;

    public enum Storage {
        MEMORY,
        DAO;
    }

    /**
     * Holds the paging position and whether the last page reported a next one; one instance serves
     * the fragment across resumes.
     */
    private class Fetcher {
        private String lastUpdate;
        /**
         * Sent as the cursor query parameter; 0 requests the first page.
         */
        private Integer cursorPosition = 0;
        private boolean hasMore;
        private Fragment fragment;

        public Fetcher(RestHandlerListFragment listFragment) {
            this.fragment = listFragment;
        }

        public void fetch() {
            // Requires a non-null base URL. A URL that already has a query gets &, otherwise ?;
            // e.g. /items?x=1 at position 20 becomes /items?x=1&cursor=20, and /items becomes
            // /items?cursor=20.
            String url = mBaseUrl + (mBaseUrl.contains("?") ? "&" : "?") + "cursor=" + cursorPosition;
            // Zero, the default passed here, means no complete load has been recorded, so no
            // lastUpdate filter is sent.
            if (Preferences.getLong(mLastUpdateKey, 0) != 0) {
                url += "&lastUpdate=" + Preferences.getLong(mLastUpdateKey, 0);
            }
            RestService.get(fragment, url, mResponseClazz);
        }

        /**
         * Stamps the current time in milliseconds under mLastUpdateKey so later fetches send
         * lastUpdate; a null or empty key skips the write.
         */
        public void updatePreferences() {
            Preferences.reload(mContext);
            if (!Strings.isNullOrEmpty(mLastUpdateKey)) {
                Preferences.putLong(mLastUpdateKey, Calendar.getInstance().getTimeInMillis());
            }
        }

        /**
         * A response that is not a cursor throws IllegalArgumentException. If the Dao is closed,
         * for example after onPause, the page is dropped silently and no further page is
         * requested.
         */
        public void processCursor(T res) {
            if (res instanceof com.nortevan.android.commons.net.cursor.Cursor) {

                if (!mNeedsStorage || mDao.isOpen()) {
                    // The first page replaces the stored rows, so a fresh load from position 0
                    // does not duplicate earlier data.
                    if (cursorPosition.equals(0) && mNeedsStorage && !mDao.isEmpty()) {
                        mDao.deleteAll();
                    }
                    com.nortevan.android.commons.net.cursor.Cursor cur = (com.nortevan.android.commons.net.cursor.Cursor) res;
                    if (mNeedsStorage) {
                        mDao.addAll(cur.getData());
                    }
                    // Any non-null next value means another page exists.
                    hasMore = cur.getNext() != null;

                    // The update time is recorded only after the last page, so an interrupted run
                    // sends the previous lastUpdate again next time.
                    if (!hasMore) {
                        updatePreferences();
                    }
                    if (mNeedsStorage) {
                        // newAdapter creates the CursorAdapter on first use and otherwise only
                        // notifies it; changeCursor then swaps in the current cursor.
                        newAdapter();
                        if (mCursor != null) {
                            mAdapter.changeCursor(mCursor);
                        } else {
                            mAdapter.changeCursor(mDao.getCursorForList());
                        }
                        mAdapter.notifyDataSetChanged();
                        setListShown(true);
                    } else {
                        try {
                            if (mArrayAdapter == null) {
                                // The adapter class's first declared constructor must accept the
                                // activity as its only argument.
                                Constructor adapterConstructor = mAdapterClass.getDeclaredConstructors()[0];
                                mArrayAdapter = (ArrayAdapter) adapterConstructor.newInstance(getActivity());
                            } else {
                                // The first page replaces the items shown.
                                if (cursorPosition.equals(0)) {
                                    mArrayAdapter.clear();
                                }
                            }
                            Object adapter = mAdapterClass.cast(mArrayAdapter);
                            // Only methods declared directly on the adapter's runtime class are
                            // searched, not inherited ones. If several are named addAll the last
                            // one listed wins, and if none exists a RuntimeException is thrown.
                            Method[] methods = adapter.getClass().getDeclaredMethods();
                            Method m = null;
                            for (Method method : methods) {
                                if (method.getName().equals("addAll")) {
                                    m = method;
                                }
                            }
                            if (m != null) {
                                // Passes the page's data as the single argument to that addAll.
                                m.invoke(adapter, cur.getData());
                                setListAdapter(mArrayAdapter);
                                setListShown(true);
                            } else {
                                throw new RuntimeException("Add all method not available. Override it!");
                            }
                        } catch (java.lang.InstantiationException e) {
                            throw new RuntimeException(e);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // With no next page the position goes back to the first page, so a later
                    // fetch() loads the list again from its start.
                    cursorPosition = hasMore ? cur.getNext() : 0;
                    // Chains the next request at once, so pages load one after another without
                    // user action.
                    if (hasMore) {
                        fetch();
                    }
                }
            } else {
                throw new IllegalArgumentException("Only cursors supported");
            }
        }

        public boolean hasMore() {
            return hasMore;
        }

        public void setLastUpdate(String date) {
            lastUpdate = date;
        }
    }

    /**
     * For the system, when it re-creates the fragment; the values of the other constructors come
     * back from the arguments in onActivityCreated.
     */
    public ResourceLoaderListFragment() {
    }

    /**
     * Leaves the URL null, so setBaseUrl must be called before onResume triggers the first fetch.
     */
    public ResourceLoaderListFragment(Context context, Class adapterClass, Class<? extends Dao> daoClass, Class<T> responseClazz, String lastUpdateKey, Storage storage) {
        this(context, null, adapterClass, daoClass, responseClazz, lastUpdateKey, storage);
    }

    /**
     * storage must be non-null because equals is called on it. For DAO the Dao is built here from
     * its first declared constructor with the context.
     */
    public ResourceLoaderListFragment(Context context, String url, Class adapterClass, Class<? extends Dao> daoClass, Class<T> responseClazz, String lastUpdateKey, Storage storage) {
        this.mContext = context;
        this.mNeedsStorage = storage.equals(Storage.DAO);
        if (mNeedsStorage) {
            try {
                Constructor daoConstructor = daoClass.getDeclaredConstructors()[0];
                mDao = (Dao) daoConstructor.newInstance(mContext);
            } catch (java.lang.InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
        this.mAdapterClass = adapterClass;
        this.mBaseUrl = url;
        this.mFetcher = new Fetcher(this);
        this.mResponseClazz = responseClazz;
        this.mLastUpdateKey = lastUpdateKey;
        // Every value also goes into the arguments, because a re-created fragment comes through
        // the no-argument constructor and only its arguments survive.
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putSerializable("adapterClass", adapterClass);
        args.putSerializable("daoClass", daoClass);
        args.putSerializable("responseClazz", responseClazz);
        args.putString("lastUpdateKey", lastUpdateKey);
        args.putSerializable("storage", storage);
        setArguments(args);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment listens itself and forwards each click to the listener given to
        // setOnListItemClick, if one is set.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mFetcher is null only after the no-argument constructor, so state is rebuilt here from
        // the arguments, with the activity as the context.
        if (mFetcher == null) {
            // Re-created through the no-argument constructor.
            Bundle args = getArguments();
            mContext = getActivity();
            mNeedsStorage = Storage.DAO.equals(args.getSerializable("storage"));
            if (mNeedsStorage) {
                try {
                    mDao = (Dao) ((Class) args.getSerializable("daoClass")).getDeclaredConstructors()[0].newInstance(mContext);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            mAdapterClass = (Class) args.getSerializable("adapterClass");
            mBaseUrl = args.getString("url");
            mFetcher = new Fetcher(this);
            mResponseClazz = (Class<T>) args.getSerializable("responseClazz");
            mLastUpdateKey = args.getString("lastUpdateKey");
        }
        // Reattaches an adapter already held by this instance, for example after its view was
        // recreated.
        if (mAdapter != null) {
            setListAdapter(mAdapter);
        } else if (mArrayAdapter != null) {
            setListAdapter(mArrayAdapter);
        }
        getListView().setDivider(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Preferences.reload(mContext);
        if (mNeedsStorage) {
            // Opened here and closed in onPause, so processCursor ignores pages that arrive while
            // the fragment is paused.
            mDao.open();
            long lastUpdate = Preferences.getLong(mLastUpdateKey, 0);
            // With no complete load recorded, any stored rows are cleared before they are
            // displayed.
            if (lastUpdate == 0) {
                mDao.deleteAll();
            }
            newAdapter();
            if (mCursor != null) {
                mAdapter.changeCursor(mCursor);
            } else {
                mAdapter.changeCursor(mDao.getCursorForList());
            }

            // The empty text is applied when an explicitly set cursor has no rows or no cursor was
            // set; rows in the Dao's own cursor are not counted.
            boolean nothingToShow = (mCursor != null && !mCursor.isClosed() && mCursor.getCount() == 0) || mCursor == null;
            if (nothingToShow && !Strings.isNullOrEmpty(mEmpty)) {
                setEmptyText(mEmpty);
            }
        }
        // Each resume fetches from the stored position, which is 0 unless an earlier paging run
        // stopped before its last page.
        mFetcher.fetch();
    }

    public void setEmptyText(int id) {
        // Only stores the text, which onResume applies, so mContext must already be set and the
        // call must come before resume.
        mEmpty = mContext.getString(id);
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNeedsStorage) {
            mDao.close();
        }
    }

    public void setCursor(Cursor cursor) {
        mCursor = cursor;
    }

    public void setOnListItemClick(AdapterView.OnItemClickListener onItemClickListener) {
        this.mClickListener = onItemClickListener;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mClickListener != null) {
            this.mClickListener.onItemClick(adapterView, view, position, id);
        }
    }

    /**
     * The CursorAdapter is built once, from its first declared constructor with the context and a
     * null cursor, and set on the list; later calls only notify it.
     */
    public void newAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            try {
                Constructor adapterConstructor = mAdapterClass.getDeclaredConstructors()[0];
                Object adapter = adapterConstructor.newInstance(mContext, null);
                mAdapter = (CursorAdapter) adapter;
                setListAdapter(mAdapter);
            } catch (java.lang.InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }


    @Override
    public void onRestResult(int code, Object result) {
        // Results that arrive once the fragment is no longer added are ignored, because the list
        // calls below need an attached fragment.
        if (isAdded()) {
            // 403 and any other status except 200 hide the list; 200 shows it and processes the
            // page.
            if (HttpStatus.FORBIDDEN.value() == code) {
                setListShown(false);
            } else if (HttpStatus.OK.value() == code) {

                setListShown(true);
                // cast throws ClassCastException if the result is not of the configured response
                // class.
                mFetcher.processCursor(mResponseClazz.cast(result));

            } else {
                setListShown(false);
            }
        }
    }

    public void setBaseUrl(String url) {
        mBaseUrl = url;
        // Also written to the arguments so a re-created fragment uses the new URL; getArguments is
        // null after the no-argument constructor unless arguments were set.
        getArguments().putString("url", url);
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }


}
