/*
 * A pager adapter with five fixed tabs for a group: three filtered conversation lists, members and
 * info. Each position is looked up in TABS to get a TabType, and getItem and getPageTitle both
 * switch on that same entry. The order of TABS therefore decides both the fragment and the title
 * at each position. The context is used only for title strings.
 */
package com.ixdaza.ui.group;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.ui.member.GroupMemberListFragment;

public class GroupDetailPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array order is the tab order, and getCount returns its length. A new entry needs a case
     * in both switches, or getItem and getPageTitle return null for it.
     */
    private static final TabType[] TABS = new TabType[]{
            TabType.ACTIVE,
            TabType.ARCHIVED,
            TabType.ANNOUNCEMENT,
            TabType.MEMBERS,
            TabType.INFO
    };

    private String groupId;
    private Context context;

    public GroupDetailPagerAdapter(Context context, FragmentManager fm, String groupId) {
        super(fm);
        this.context = context;
        this.groupId = groupId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions outside 0 to 4 throw ArrayIndexOutOfBoundsException. For example, position 3
        // maps to MEMBERS and yields a GroupMemberListFragment for groupId.
        switch (TABS[position]) {
            case ACTIVE:
                fragment = GroupDetailConversationListFragment.newInstance(
                        Api.ConversationFilter.ACTIVE, groupId);
                break;
            case ARCHIVED:
                fragment = GroupDetailConversationListFragment.newInstance(
                        Api.ConversationFilter.ARCHIVED, groupId);
                break;
            case ANNOUNCEMENT:
                fragment = GroupDetailConversationListFragment.newInstance(
                        Api.ConversationFilter.ANNOUNCEMENT, groupId);
                break;
            case MEMBERS:
                fragment = GroupMemberListFragment.newInstance(groupId);
                break;
            case INFO:
                fragment = GroupDetailInfoFragment.newInstance(groupId);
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
        String title = null;
        // Mirrors getItem. For example, position 1 maps to ARCHIVED, which gives the
        // conversation_filter_archived string.
        switch (TABS[position]) {
            case ACTIVE:
                title = context.getString(R.string.conversation_filter_active);
                break;
            case ARCHIVED:
                title = context.getString(R.string.conversation_filter_archived);
                break;
            case ANNOUNCEMENT:
                title = context.getString(R.string.conversation_filter_announcement);
                break;
            case MEMBERS:
                title = context.getString(R.string.group_members);
                break;
            case INFO:
                title = context.getString(R.string.group_info);
                break;
        }
        return title;
    }

    private enum TabType {
        ACTIVE,
        ARCHIVED,
        ANNOUNCEMENT,
        MEMBERS,
        INFO
    }
}
