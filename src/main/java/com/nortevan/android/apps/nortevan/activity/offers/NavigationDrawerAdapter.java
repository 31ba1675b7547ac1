/*
 * Builds the navigation drawer list from two kinds of items: a profile header showing the
 * signed-in user's name and photo, and plain rows that show a title string resource. build reads
 * the login state once and adds the items in a fixed order. getItemViewType turns each item's enum
 * ordinal into a view type, so the list hands getView only recycled rows of the same kind. getView
 * then passes each row to a per-kind method, which inflates a layout once and keeps its child
 * views in a holder stored as the row's tag. MainActivity2 calls build again on resume after an
 * account change.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.profile.ProfileActivity;
import com.nortevan.android.apps.nortevan.model.User;
import com.nortevan.android.apps.nortevan.utils.Accounts;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerAdapter.NavigationDrawerItem> {

    /**
     * Read only in the constructor, to get the layout inflater service.
     */
    private Context                   mContext;
    private LayoutInflater            mInflater;

    /**
     * The list of items to display on the drawer navigation
     */
    public interface NavigationDrawerItem {
        boolean isVisible();


        /**
         * The ordinal of the returned constant is used as the list view type id, so it has to be
         * one of the enum values handled in getView.
         */
        NavigationDrawerAdapter.NavigationDrawerTypeEntry getType();
    }

    /**
     * Represents an element to be displayed depending on the user. The order of definitions is
     * important
     */
    public static enum NavigationDrawerTypeEntry {
        /**
         * The ordinals are the view type ids (REGULAR 0, ACCOUNT 1) and getViewTypeCount returns
         * values().length. Adding a constant raises the count, and reordering changes which id
         * each kind gets.
         */
        REGULAR, ACCOUNT
    }


    /**
     * Recreate the items in the menu for the navigation drawer
     * 
     * @param context
     * @return
     */
    public static NavigationDrawerAdapter build(Context context) {
        // The login state is read once, so the adapter shows the state at build time until build
        // is called again.
        boolean isLogged = Accounts.isLogged(context);
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(context);
        RegularItem recommendedItem;
        RegularItem myTicketsItem;
        RegularItem favCommercesItem;
        RegularItem wishlistItem;

        // The header goes first so it takes position 0. Logged in, the list is account 0,
        // recommended 1, tickets 2, favorites 3, wishlist 4. MainActivity2 subtracts one from a
        // clicked position when logged in, so tickets 2 becomes fragment 1, favorites 3 becomes 2
        // and wishlist 4 becomes 3.
        if (isLogged) {
            User user = Accounts.getUser(context);
            AccountItem accountItem = new AccountItem(user);
            adapter.add(accountItem);
        }

        recommendedItem = new RegularItem(R.string.drawer_recommended);
        adapter.add(recommendedItem);

        // These rows appear only for a logged-in user, and their order must match the activity's
        // fragment positions. Logged out, the list holds only the recommended row at position 0.
        if (isLogged) {
            myTicketsItem = new RegularItem(R.string.drawer_my_tickets);
            favCommercesItem = new RegularItem(R.string.drawer_fav_commerces);
            wishlistItem = new RegularItem(R.string.drawer_wishlist);
            adapter.add(myTicketsItem);
            adapter.add(favCommercesItem);
            adapter.add(wishlistItem);
        }

        return adapter;
    }


    /**
     * @param context
     */
    public NavigationDrawerAdapter(Context context) {
        // The resource id is 0 because getView is overridden and inflates its own layouts, so the
        // ArrayAdapter's default row creation never runs.
        super(context, 0);
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return NavigationDrawerAdapter.NavigationDrawerTypeEntry.values().length;
    }


    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // The list reuses a row only at a position with the same type, so a recycled view's tag
        // always holds the holder class its method expects.
        return getItem(position).getType().ordinal();
    }


    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        NavigationDrawerItem menuItem = getItem(position);
        // Each kind builds its own row, since the two layouts and holders differ.
        switch (menuItem.getType()) {
        case ACCOUNT:
            rowView = getAccountView(convertView, parent, menuItem);
            break;
        case REGULAR:
            rowView = getRegularView(convertView, parent, menuItem);
            break;
        }

        return rowView;
    }


    /**
     * For regular options
     * 
     * @param convertView
     * @param parentView
     * @param navigationDrawerItem
     * @return
     */
    private View getRegularView(View convertView, ViewGroup parentView,
            NavigationDrawerItem navigationDrawerItem) {
        RegularItem menuItem = (RegularItem) navigationDrawerItem;
        RegularItemHolder itemHolder = null;

        // reuse views
        if (convertView == null) {
            // The parent is passed so the row gets its layout params, but attachToRoot is false
            // because the list view attaches rows itself.
            convertView = mInflater.inflate(R.layout.menu_list_item, parentView, false);
            // configure view holder
            itemHolder = RegularItemHolder.from(convertView);
            convertView.setTag(itemHolder);
        }

        // fill data
        if (itemHolder == null) {
            // This is a recycled row: the holder cached at inflation is reused instead of calling
            // findViewById again.
            itemHolder = (RegularItemHolder) convertView.getTag();
        }
        // title is a resource id, so setText(int) looks up the string.
        itemHolder.title.setText(menuItem.title);
        return convertView;
    }


    /**
     * For when the user is logged
     * 
     * @param convertView
     * @param parentView
     * @param navigationDrawerItem
     * @return
     */
    private View getAccountView(View convertView, ViewGroup parentView,
            NavigationDrawerItem navigationDrawerItem) {
        AccountItem menuItem = (AccountItem) navigationDrawerItem;
        AccountItemHolder itemHolder = null;

        // reuse views
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_list_access_profile, parentView, false);
            // The listener is set once, when the row is inflated. It does not depend on the item's
            // data, so a reused header row keeps it.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getContext() is the context given to build, so the profile screen is started
                    // from it.
                    Intent intent = new Intent(getContext(), ProfileActivity.class);
                    getContext().startActivity(intent);
                }
            });
            // configure view holder
            itemHolder = AccountItemHolder.from(convertView);
            convertView.setTag(itemHolder);
        }

        // fill data
        if (itemHolder == null) {
            itemHolder = (AccountItemHolder) convertView.getTag();
        }
        itemHolder.username.setText(menuItem.username);
        // The photo URL loads asynchronously, and the contact picture is the default drawable.
        UrlImageViewHelper.setUrlDrawable(itemHolder.photo, menuItem.photo,
                R.drawable.ic_contact_picture);
        return convertView;
    }

    /**
     * Caches the title view found at inflation so reused rows skip the lookup.
     */
    private static class RegularItemHolder {
        public TextView title;


        /**
         * Accesses the item data and defines a default {@link RegularItemHolder} object
         * 
         * @param convertView
         * @return
         */
        public static RegularItemHolder from(View convertView) {
            RegularItemHolder item = new RegularItemHolder();
            item.title = (TextView) convertView.findViewById(R.id.text);
            return item;
        }
    }

    /**
     * Caches the photo and name views of the header row at inflation.
     */
    private static class AccountItemHolder {
        public ImageView photo;
        public TextView username;


        /**
         * Accesses the item data and defines a default {@link AccountItemHolder} object
         * 
         * @param convertView
         * @return
         */
        public static AccountItemHolder from(View convertView) {
            AccountItemHolder item = new AccountItemHolder();
            item.photo = (ImageView) convertView.findViewById(R.id.profile_photo);
            item.username = (TextView) convertView.findViewById(R.id.profile_username);
            return item;
        }
    }

    /**
     * A plain drawer row whose only data is a title string resource.
     */
    public static class RegularItem implements NavigationDrawerItem {
        private static final NavigationDrawerTypeEntry TYPE_ENTRY = NavigationDrawerTypeEntry.REGULAR;
        /**
         * The title resource id
         */
        public int                                     title;


        public RegularItem() {

        }


        /**
         * Create a regular item with the given title resource id
         * 
         * @param title
         */
        public RegularItem(int title) {
            // The id must be a string resource, because getRegularView passes it to setText(int).
            this.title = title;
        }


        /*
         * (non-Javadoc)
         * @see com.nortevan.android.apps.nortevan.activity.offers.
         * NavigationDrawerAdapter.NavigationDrawerItem#isVisible()
         */
        @Override
        public boolean isVisible() {
            return true;
        }


        /*
         * (non-Javadoc)
         * @see com.nortevan.android.apps.nortevan.activity.offers.
         * NavigationDrawerAdapter.NavigationDrawerItem#getType()
         */
        @Override
        public NavigationDrawerTypeEntry getType() {
            return TYPE_ENTRY;
        }
    }

    /**
     * The header row's data, copied from the User when the item is created, so later profile
     * changes show only after build runs again.
     */
    public static class AccountItem implements NavigationDrawerItem {
        private static final NavigationDrawerTypeEntry TYPE_ENTRY = NavigationDrawerTypeEntry.ACCOUNT;
        /**
         * The username to be displayed
         */
        public String                                  username;
        /**
         * The photo 
         */
        public String                                  photo;


        public AccountItem() {

        }


        /**
         * Load the corresponding user data for the account item type
         * 
         * @param user
         */
        public AccountItem(User user) {

            this.username = user.getUsername();
            this.photo = user.getPhoto();
        }


        /*
         * (non-Javadoc)
         * @see com.nortevan.android.apps.nortevan.activity.offers.
         * NavigationDrawerAdapter.NavigationDrawerItem#isVisible()
         */
        @Override
        public boolean isVisible() {
            return true;
        }


        /*
         * (non-Javadoc)
         * @see com.nortevan.android.apps.nortevan.activity.offers.
         * NavigationDrawerAdapter.NavigationDrawerItem#getType()
         */
        @Override
        public NavigationDrawerTypeEntry getType() {
            return TYPE_ENTRY;
        }
    }

}
