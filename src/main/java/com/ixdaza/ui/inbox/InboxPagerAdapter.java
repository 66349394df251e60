/*
 * Supplies the inbox ViewPager with three tabs in the fixed order of TABS. NEW and LATER are each
 * shown by an InboxTabFragment, and RECENTS by an InboxTabRecentsFragment. Page positions index
 * TABS directly, so getItem and getPageTitle agree on which section sits at each position. Unread
 * counts arrive through setCounts and only change the titles.
 */
package com.ixdaza.ui.inbox;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdaza.R;
import com.ixdaza.data.stores.InboxStore;
import com.ixdaza.system.L;

public class InboxPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "InboxPagerAdapter";
    /**
     * The order here is the tab order, and getCount returns its length. A new section needs a
     * matching case in both getItem and getPageTitle, or that position yields null.
     */
    private static final InboxStore.InboxSectionType[] TABS =
            {InboxStore.InboxSectionType.NEW, InboxStore.InboxSectionType.LATER, InboxStore.InboxSectionType.RECENTS};

    private Context context;
    private int newCount;
    private int laterCount;

    public InboxPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        L.d(TAG, "getItem " + position);
        Fragment fragment = null;
        switch (TABS[position]) {
            case NEW:
                fragment = InboxTabFragment.newInstance(InboxStore.InboxSectionType.NEW);
                break;
            case LATER:
                fragment = InboxTabFragment.newInstance(InboxStore.InboxSectionType.LATER);
                break;
            case RECENTS:
                fragment = InboxTabRecentsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return TABS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        L.d(TAG, "getPageTitle " + position);
        String title = null;
        switch (TABS[position]) {
            case NEW:
                // A count of zero leaves the bare label. With newCount 3 the title becomes the
                // label followed by " (3)".
                title = context.getString(R.string.inbox_tab_new) + (newCount > 0 ? " (" + newCount + ")" : "");
                break;
            case LATER:
                title = context.getString(R.string.inbox_tab_later) + (laterCount > 0 ? " (" + laterCount + ")" : "");
                break;
            case RECENTS:
                title = context.getString(R.string.inbox_tab_recents);
                break;
        }
        return title;
    }

    public void setCounts(int newCount, int laterCount) {
        this.newCount = newCount;
        this.laterCount = laterCount;
        // The fields alone change nothing on screen. Notifying the pager's observers is what lets
        // them read the updated titles.
        notifyDataSetChanged();
    }
}
