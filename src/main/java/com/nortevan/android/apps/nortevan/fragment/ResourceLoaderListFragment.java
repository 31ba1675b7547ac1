/*
 * Shows a paged server resource in a list, fetching it with Volley and keeping it either in a Dao,
 * which a CursorAdapter reads, or only in an ArrayAdapter, as chosen by Storage. Each onResume
 * opens the Dao, binds the adapter and starts the inner Fetcher. The Fetcher requests the page at
 * its cursor position, passes the parsed result to processCursor and requests the next page until
 * a response has none. After the last page it stamps the current time under the last-update key in
 * Preferences; later requests send that stamp back and onResume reads it. onPause closes the Dao,
 * and in Dao mode pages that arrive while it is closed are dropped.
 */
package com.nortevan.android.apps.nortevan.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockListFragment;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.nortevan.android.apps.nortevan.sql.dao.Dao;
import com.nortevan.android.apps.nortevan.utils.Preferences;
import com.nortevan.android.commons.net.volley.GsonRequest;
import com.nortevan.android.commons.net.volley.utils.VolleyExtendedErrorListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * T is the type Gson parses each response into; processCursor accepts only responses that are the
 * app's net Cursor type.
 */
public class ResourceLoaderListFragment<T> extends RoboSherlockListFragment
        implements AdapterView.OnItemClickListener {

    private static final int NEEDS_UPDATE_SECONDS_THRESHOLD = 3600;

    private Context mContext;
    private CursorAdapter mAdapter;
    private ArrayAdapter mArrayAdapter;
    /**
     * Optional cursor from setCursor; when set, it is bound instead of the Dao's list cursor on
     * every rebind.
     */
    private Cursor mCursor;
    private Class<T> mResponseClazz;
    private AdapterView.OnItemClickListener mClickListener;
    private Class mAdapterClass;
    private String mBaseUrl;

    /**
     * Set only by the argument constructor or by onCreate, so a null value in onCreate means the
     * system built this instance through the no-argument constructor.
     */
    private Fetcher mFetcher;

    private String mTag;
    private String mEmptyText;
    private String mLastUpdateKey;
    private boolean mNeedsStorage;

    @Inject
    private RequestQueue mRequestQueue;
    /**
     * Non-null only with Storage.DAO, and every use of it is guarded by mNeedsStorage.
     */
    private Dao mDao = null;


    public enum Storage {
        MEMORY,
        DAO
    }

    public ResourceLoaderListFragment() {
    }

    /**
     * type must not be null, since equals is called on it.
     */
    public ResourceLoaderListFragment(Context context, String baseUrl, Class adapterClass,
                                      Class<? extends Dao> daoClass, Class<T> clazz, String lastUpdateKey, Storage type) {
        mContext = context;

        mNeedsStorage = type.equals(Storage.DAO);

        if (mNeedsStorage) {
            try {
                // Uses the first declared constructor of daoClass, which must take just the
                // Context; reflection failures are rethrown unchecked.
                mDao = (Dao) (daoClass.getDeclaredConstructors()[0]).newInstance(mContext);
            } catch (java.lang.InstantiationException ex) {
                throw new RuntimeException(ex);
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            } catch (InvocationTargetException ex) {
                throw new RuntimeException(ex);
            }
        }
        mAdapterClass = adapterClass;
        mBaseUrl = baseUrl;
        mFetcher = new Fetcher(this);
        mResponseClazz = clazz;
        mLastUpdateKey = lastUpdateKey;
        // Kept for the fragment that the system recreates through the no-argument constructor.
        Bundle args = new Bundle();
        args.putString("baseUrl", baseUrl);
        args.putSerializable("adapterClass", adapterClass);
        args.putSerializable("daoClass", daoClass);
        args.putSerializable("responseClass", clazz);
        args.putString("lastUpdateKey", lastUpdateKey);
        args.putSerializable("storage", type);
        setArguments(args);
    }

    /**
     * Leaves the base URL null, so setBaseUrl must be called before the first onResume, whose
     * fetch calls contains on it.
     */
    public ResourceLoaderListFragment(Context context, Class adapterClass,
                                      Class<? extends Dao> daoClass, Class<T> clazz, String lastUpdateKey, Storage type) {
        this(context, null, adapterClass, daoClass, clazz, lastUpdateKey, type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mFetcher == null) {
            // Recreated by the system: set up as the other constructor does, from its arguments.
            Bundle args = getArguments();
            // A temporary instance runs the constructor's setup, including building the Dao, and
            // its fields are then copied; values given only through setters are not in the
            // arguments and are not restored.
            ResourceLoaderListFragment<T> made = new ResourceLoaderListFragment<T>(getActivity().getApplicationContext(),
                    args.getString("baseUrl"), (Class) args.getSerializable("adapterClass"),
                    (Class<? extends Dao>) args.getSerializable("daoClass"), (Class<T>) args.getSerializable("responseClass"),
                    args.getString("lastUpdateKey"), (Storage) args.getSerializable("storage"));
            mContext = made.mContext;
            mNeedsStorage = made.mNeedsStorage;
            mDao = made.mDao;
            mAdapterClass = made.mAdapterClass;
            mBaseUrl = made.mBaseUrl;
            mResponseClazz = made.mResponseClazz;
            mLastUpdateKey = made.mLastUpdateKey;
            // A new Fetcher is bound to this instance rather than the temporary one, so responses
            // reach this fragment's list.
            mFetcher = new Fetcher(this);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Routes clicks to onItemClick, which forwards them to the listener from
        // setOnListItemClick when one is set.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An adapter built before this view existed, as on an earlier resume, is reattached; the
        // cursor adapter takes precedence.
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

        // Reloaded before the last-update value is read below and again in fetch.
        Preferences.reload(mContext);

        if (mNeedsStorage) {
            mDao.open();
            // A zero stamp means no sync has finished, so rows from an earlier, possibly partial,
            // sync are dropped before binding.
            if (Preferences.getLong(mLastUpdateKey, 0L) == 0L)
                mDao.deleteAll();

            newAdapter();
            // A cursor from setCursor takes precedence over the Dao's own list cursor.
            if (mCursor != null) {
                mAdapter.changeCursor(mCursor);
            } else {
                mAdapter.changeCursor(mDao.getCursorForList());
            }

            // With empty text set and no external cursor, the text is always applied; with an open
            // external cursor, it is applied only when that cursor has zero rows.
            boolean showMessage = (mCursor != null && !mCursor.isClosed() && mCursor.getCount() == 0
                    || mCursor == null) && !Strings.isNullOrEmpty(mEmptyText);

            if (showMessage) {
                setEmptyText(mEmptyText);
            }

        }

        // Runs on every resume in both storage modes, starting at the Fetcher's current cursor
        // position.
        mFetcher.fetch();
    }

    public void setEmptyText(int resId) {
        // Resolved immediately, so mContext must already be set; the text is applied at the next
        // onResume.
        mEmptyText = mContext.getString(resId);
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing here makes processCursor skip pages that arrive while the fragment is paused,
        // because it checks isOpen.
        if (mNeedsStorage)
            mDao.close();
    }

    public void setCursor(Cursor cursor) {
        mCursor = cursor;
    }

    public void setOnListItemClick(AdapterView.OnItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (mClickListener != null) {
            mClickListener.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Reuses an existing adapter after notifying it. Otherwise it builds one through the first
     * declared constructor of the adapter class, called with the context and null, so that
     * constructor must take those two arguments.
     */
    public void newAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            try {
                Constructor adapterConstructor = mAdapterClass.getDeclaredConstructors()[0];
                mAdapter = (CursorAdapter) adapterConstructor.newInstance(mContext, null);
                setListAdapter(mAdapter);
            } catch (java.lang.InstantiationException ex) {
                throw new RuntimeException(ex);
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            } catch (InvocationTargetException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }


    /**
     * Holds the paging position between requests; its callbacks issue the follow-up requests.
     */
    private class Fetcher {
        private String lastUpdate;
        private Integer cursorPosition = 0;
        private Fragment mFragment;
        private boolean hasMore;

        public Fetcher(RoboSherlockListFragment fragment) {
            mFragment = fragment;
        }

        public void fetch() {

            // Example: a base of /items gives /items?cursor=0, and /items?type=a gives
            // /items?type=a&cursor=0.
            String url = mBaseUrl + (mBaseUrl.contains("?") ? "&" : "?") + "cursor=" + cursorPosition;

            // The lastUpdate parameter is added only after some sync has finished and stamped the
            // key.
            if (Preferences.getLong(mLastUpdateKey, 0L) != 0L) {
                url += "&lastUpdate=" + Preferences.getLong(mLastUpdateKey, 0L);
            }

            GsonRequest gsonRequest =
                    GsonRequest.get(url, mResponseClazz,
                            new Response.Listener<T>() {

                                @Override
                                public void onResponse(T result) {
                                    // Responses for a fragment that is no longer added are
                                    // dropped.
                                    if (ResourceLoaderListFragment.this.isAdded()) {
                                        ResourceLoaderListFragment.this.setListShown(true);
                                        mFetcher.processCursor(mResponseClazz.cast(result));
                                    }
                                }
                            }, new VolleyExtendedErrorListener() {
                        @Override
                        public void onHttpError(final VolleyError volleyError, final int status) {
                            // Dropped after the fragment is detached, as responses are.
                            if (!ResourceLoaderListFragment.this.isAdded()) {
                                return;
                            }
                            // Every status, 403 included, hides the list in the same way.
                            switch (status) {
                                case 403:
                                    ResourceLoaderListFragment.this.setListShown(false);
                                    break;
                                default:
                                    ResourceLoaderListFragment.this.setListShown(false);
                            }
                        }
                    });

            mRequestQueue.add(gsonRequest);
        }

        /**
         * Stamps the time in milliseconds only when a key was given; it is called after the last
         * page, so a non-zero stamp marks a completed sync.
         */
        public void updatePreferences() {
            Preferences.reload(mContext);

            if (!Strings.isNullOrEmpty(mLastUpdateKey))
                Preferences.putLong(mLastUpdateKey, Calendar.getInstance().getTimeInMillis());

        }

        public void processCursor(T res) {
            if (res instanceof com.nortevan.android.apps.nortevan.net.cursor.Cursor) {
                // In Dao mode a closed Dao, as after onPause, skips the whole page and leaves the
                // position unchanged, so the next fetch asks for the same page again.
                if (!mNeedsStorage || mDao.isOpen()) {

                    // The first page starts a fresh sync, so stored rows are removed before it is
                    // added.
                    if (cursorPosition.equals(0)) {
                        if (mNeedsStorage && !mDao.isEmpty())
                            mDao.deleteAll();
                    }

                    com.nortevan.android.apps.nortevan.net.cursor.Cursor cursor =
                            (com.nortevan.android.apps.nortevan.net.cursor.Cursor) res;

                    if (mNeedsStorage) {
                        mDao.addAll(cursor.getData());
                    }

                    // A non-null next position means more pages remain; only the last page stamps
                    // the update time.
                    hasMore = false;
                    if (cursor.getNext() != null) {
                        hasMore = true;
                    }

                    if (!hasMore) {
                        updatePreferences();
                    }

                    if (mNeedsStorage) {
                        // Rebinds a fresh Dao cursor so the rows just stored appear.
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
                            // The first memory page builds the adapter through the first declared
                            // constructor, given the activity; a later first page, from a new
                            // sync, clears the adapter instead.
                            if (mArrayAdapter == null) {
                                Constructor constructor = mAdapterClass.getDeclaredConstructors()[0];
                                mArrayAdapter = (ArrayAdapter) constructor.newInstance(getActivity());
                            } else if (cursorPosition.equals(0)) {
                                mArrayAdapter.clear();
                            }
                            // The adapter subclass must declare its own addAll taking the page data
                            Object adapter = mAdapterClass.cast(mArrayAdapter);
                            Method addAll = null;
                            // getDeclaredMethods skips inherited methods, so ArrayAdapter's own
                            // addAll is not found; if several match, the last one listed is used.
                            for (Method m : adapter.getClass().getDeclaredMethods()) {
                                if (m.getName().equals("addAll")) {
                                    addAll = m;
                                }
                            }

                            if (addAll != null) {
                                addAll.invoke(adapter, cursor.getData());
                            } else {
                                throw new RuntimeException("Add all method not available. Override it!");
                            }

                            setListAdapter(mArrayAdapter);
                            setListShown(true);
                        } catch (java.lang.InstantiationException ex) {
                            throw new RuntimeException(ex);
                        } catch (IllegalAccessException ex) {
                            throw new RuntimeException(ex);
                        } catch (InvocationTargetException ex) {
                            throw new RuntimeException(ex);
                        }
                    }

                    // Set only now, as the first-page checks above read the page just received. After
                    // the last page it goes back to 0, so a later fetch starts a new sync.
                    cursorPosition = hasMore ? cursor.getNext() : 0;

                    // Example: pages that answer with next 20, then next 40, then none lead to
                    // requests at cursor 0, 20 and 40, and leave the position at 0.
                    if (hasMore) {
                        fetch();
                    }
                }
            } else {
                // Any other response type, null included, ends processing with this exception.
                throw new IllegalArgumentException("Only cursors supported");
            }
        }

        public boolean hasMore() {
            return hasMore;
        }

        public void setLastUpdate(String lastUpdate) {
            this.lastUpdate = lastUpdate;
        }
    }
}
