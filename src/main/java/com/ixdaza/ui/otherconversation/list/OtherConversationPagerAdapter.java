/*
 * Supplies three conversation tabs, active, archived and announcement, in the order fixed by TABS.
 * Each position's fragment is a list for the matching conversation filter, and its title is the
 * matching string resource. getItem and getPageTitle both look up TABS by position, so both
 * switches must cover every TabType to stay in step.
 */
package com.ixdaza.ui.otherconversation.list;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdaza.R;
import com.ixdaza.api.Api;

public class OtherConversationPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab order and tab count come from this array: position 0 is ACTIVE, 1 ARCHIVED, 2
     * ANNOUNCEMENT.
     */
    private static final TabType[] TABS = {TabType.ACTIVE, TabType.ARCHIVED, TabType.ANNOUNCEMENT};

    /**
     * Used only to resolve tab title strings.
     */
    private Context context;

    public OtherConversationPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (TABS[position]) {
            case ACTIVE:
                return OtherConversationListFragment.newInstance(Api.ConversationFilter.ACTIVE);
            case ARCHIVED:
                return OtherConversationListFragment.newInstance(Api.ConversationFilter.ARCHIVED);
            case ANNOUNCEMENT:
                return OtherConversationListFragment.newInstance(Api.ConversationFilter.ANNOUNCEMENT);
        }
        return null;
    }

    @Override
    public int getCount() {
        return TABS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (TABS[position]) {
            case ACTIVE:
                return context.getString(R.string.conversation_filter_active);
            case ARCHIVED:
                return context.getString(R.string.conversation_filter_archived);
            case ANNOUNCEMENT:
                return context.getString(R.string.conversation_filter_announcement);
        }
        return null;
    }

    /**
     * Tab kinds mapped to filters in getItem; kept apart from Api.ConversationFilter so the tab
     * order is set here.
     */
    private enum TabType {ACTIVE, ARCHIVED, ANNOUNCEMENT}
}
