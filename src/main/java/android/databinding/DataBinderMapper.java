/*
 * Maps layout resource ids and view tags to the binding class for each layout, and maps
 * binding-variable ids back to their names. getLayoutId turns a tag of the form "layout/<name>_0"
 * into a layout id. getDataBinder takes such an id with a root view and passes both, with the
 * binding component, to the matching binding class's static bind method. convertBrIdToString reads
 * a fixed name table whose order matches the integer ids in BR. The class keeps no instance state,
 * so calls can come in any order.
 */
package android.databinding;

import android.view.View;

/**
 * Package-private, so only code in android.databinding can create or call it; its methods read
 * only constants and static tables.
 */
class DataBinderMapper  {
    final static int TARGET_MIN_SDK = 16;
    public DataBinderMapper() {
    }
    /**
     * Picks the binding class by layout id and returns whatever that class's bind method returns
     * for the given view and component. The view is passed through unchanged. Any id with no case
     * below, including 0 from a failed tag lookup, falls out of the switch and yields null, so
     * callers must check for null before use.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Java accepts these case labels only because each R.layout field is a compile-time
        // constant. Adding a layout means adding a case here and a matching tag case in
        // getLayoutId; otherwise this method returns null for it and getLayoutId returns 0.
        switch(layoutId) {
                case com.ixdaza.R.layout.drawer_account_menu:
                    return com.ixdaza.databinding.DrawerAccountMenuBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.drawer_header:
                    return com.ixdaza.databinding.DrawerHeaderBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_conversation_info:
                    return com.ixdaza.databinding.FragmentConversationInfoBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_group_detail_info:
                    return com.ixdaza.databinding.FragmentGroupDetailInfoBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_history:
                    return com.ixdaza.databinding.FragmentHistoryBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_history_message:
                    return com.ixdaza.databinding.FragmentHistoryMessageBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_history_message_attachment:
                    return com.ixdaza.databinding.FragmentHistoryMessageAttachmentBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_inbox:
                    return com.ixdaza.databinding.FragmentInboxBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_inbox_recent_item:
                    return com.ixdaza.databinding.FragmentInboxRecentItemBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_inbox_tab:
                    return com.ixdaza.databinding.FragmentInboxTabBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_item_calendar_event:
                    return com.ixdaza.databinding.FragmentItemCalendarEventBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_item_chat_message:
                    return com.ixdaza.databinding.FragmentItemChatMessageBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_item_conversation_message:
                    return com.ixdaza.databinding.FragmentItemConversationMessageBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_item_draft:
                    return com.ixdaza.databinding.FragmentItemDraftBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_item_loading:
                    return com.ixdaza.databinding.FragmentItemLoadingBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_item_template:
                    return com.ixdaza.databinding.FragmentItemTemplateBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_item_todo_item:
                    return com.ixdaza.databinding.FragmentItemTodoItemBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_item_unknown:
                    return com.ixdaza.databinding.FragmentItemUnknownBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_member_group:
                    return com.ixdaza.databinding.FragmentMemberGroupBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_member_user:
                    return com.ixdaza.databinding.FragmentMemberUserBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_search_list_item:
                    return com.ixdaza.databinding.FragmentSearchListItemBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_search_list_item_loading:
                    return com.ixdaza.databinding.FragmentSearchListItemLoadingBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_starred_list:
                    return com.ixdaza.databinding.FragmentStarredListBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_todo_item_add_edit_dialog:
                    return com.ixdaza.databinding.FragmentTodoItemAddEditDialogBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_todo_list_item:
                    return com.ixdaza.databinding.FragmentTodoListItemBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_user_detail:
                    return com.ixdaza.databinding.FragmentUserDetailBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_user_list:
                    return com.ixdaza.databinding.FragmentUserListBinding.bind(view, bindingComponent);
                case com.ixdaza.R.layout.fragment_user_list_item:
                    return com.ixdaza.databinding.FragmentUserListItemBinding.bind(view, bindingComponent);
        }
        // Reached for every id with no case above, such as 0 or the id of a layout that has no
        // binding class here.
        return null;
    }
    /**
     * The multi-view form returns null for every layout id and every array, including null or
     * empty arrays, so no layout can be bound from several root views through this mapper.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return null;
    }
    /**
     * Finds a layout id from a root view tag in two steps: the tag's String.hashCode picks at most
     * one case, and String.equals then confirms the exact text, since unrelated strings can share
     * a hash code. For example, "layout/fragment_inbox_0" is accepted only under the case labelled
     * 612965901 and yields R.layout.fragment_inbox, while "layout/fragment_inbox_1" or
     * "fragment_inbox" ends at the final return 0.
     */
    int getLayoutId(String tag) {
        // A null tag returns 0 here because calling hashCode on it below would throw a
        // NullPointerException.
        if (tag == null) {
            return 0;
        }
        // The hash is computed once and used only to choose a case; the same tag text always gives
        // the same code.
        final int code = tag.hashCode();
        // Each case compares the full tag, including the "layout/" prefix and the "_0" suffix, so
        // a tag that differs only in letter case or suffix fails equals.
        switch(code) {
            case -2117560109: {
                if(tag.equals("layout/fragment_item_chat_message_0")) {
                    return com.ixdaza.R.layout.fragment_item_chat_message;
                }
                // A hash match with different text breaks out instead of falling into the next
                // case, so it reaches return 0 rather than a wrong layout.
                break;
            }
            case -2047213141: {
                if(tag.equals("layout/fragment_item_loading_0")) {
                    return com.ixdaza.R.layout.fragment_item_loading;
                }
                break;
            }
            case -1582679261: {
                if(tag.equals("layout/fragment_group_detail_info_0")) {
                    return com.ixdaza.R.layout.fragment_group_detail_info;
                }
                break;
            }
            case -1493137858: {
                if(tag.equals("layout/fragment_item_conversation_message_0")) {
                    return com.ixdaza.R.layout.fragment_item_conversation_message;
                }
                break;
            }
            case -1319869349: {
                if(tag.equals("layout/fragment_item_todo_item_0")) {
                    return com.ixdaza.R.layout.fragment_item_todo_item;
                }
                break;
            }
            case -1252314427: {
                if(tag.equals("layout/fragment_inbox_recent_item_0")) {
                    return com.ixdaza.R.layout.fragment_inbox_recent_item;
                }
                break;
            }
            case -1066512756: {
                if(tag.equals("layout/fragment_user_detail_0")) {
                    return com.ixdaza.R.layout.fragment_user_detail;
                }
                break;
            }
            case -931946013: {
                if(tag.equals("layout/fragment_history_message_0")) {
                    return com.ixdaza.R.layout.fragment_history_message;
                }
                break;
            }
            case -407348825: {
                if(tag.equals("layout/drawer_header_0")) {
                    return com.ixdaza.R.layout.drawer_header;
                }
                break;
            }
            case -379017797: {
                if(tag.equals("layout/fragment_user_list_item_0")) {
                    return com.ixdaza.R.layout.fragment_user_list_item;
                }
                break;
            }
            case -217955914: {
                if(tag.equals("layout/fragment_todo_list_item_0")) {
                    return com.ixdaza.R.layout.fragment_todo_list_item;
                }
                break;
            }
            case -161558603: {
                if(tag.equals("layout/fragment_member_group_0")) {
                    return com.ixdaza.R.layout.fragment_member_group;
                }
                break;
            }
            case 52834841: {
                if(tag.equals("layout/fragment_user_list_0")) {
                    return com.ixdaza.R.layout.fragment_user_list;
                }
                break;
            }
            case 376215323: {
                if(tag.equals("layout/fragment_history_0")) {
                    return com.ixdaza.R.layout.fragment_history;
                }
                break;
            }
            case 427179596: {
                if(tag.equals("layout/fragment_item_calendar_event_0")) {
                    return com.ixdaza.R.layout.fragment_item_calendar_event;
                }
                break;
            }
            case 469822544: {
                if(tag.equals("layout/fragment_item_draft_0")) {
                    return com.ixdaza.R.layout.fragment_item_draft;
                }
                break;
            }
            case 612965901: {
                if(tag.equals("layout/fragment_inbox_0")) {
                    return com.ixdaza.R.layout.fragment_inbox;
                }
                break;
            }
            case 615043979: {
                if(tag.equals("layout/drawer_account_menu_0")) {
                    return com.ixdaza.R.layout.drawer_account_menu;
                }
                break;
            }
            case 811860695: {
                if(tag.equals("layout/fragment_member_user_0")) {
                    return com.ixdaza.R.layout.fragment_member_user;
                }
                break;
            }
            case 1181354113: {
                if(tag.equals("layout/fragment_history_message_attachment_0")) {
                    return com.ixdaza.R.layout.fragment_history_message_attachment;
                }
                break;
            }
            case 1187889843: {
                if(tag.equals("layout/fragment_todo_item_add_edit_dialog_0")) {
                    return com.ixdaza.R.layout.fragment_todo_item_add_edit_dialog;
                }
                break;
            }
            case 1540013169: {
                if(tag.equals("layout/fragment_conversation_info_0")) {
                    return com.ixdaza.R.layout.fragment_conversation_info;
                }
                break;
            }
            case 1554034517: {
                if(tag.equals("layout/fragment_search_list_item_loading_0")) {
                    return com.ixdaza.R.layout.fragment_search_list_item_loading;
                }
                break;
            }
            case 1662582265: {
                if(tag.equals("layout/fragment_starred_list_0")) {
                    return com.ixdaza.R.layout.fragment_starred_list;
                }
                break;
            }
            case 1668096355: {
                if(tag.equals("layout/fragment_inbox_tab_0")) {
                    return com.ixdaza.R.layout.fragment_inbox_tab;
                }
                break;
            }
            case 1687095704: {
                if(tag.equals("layout/fragment_search_list_item_0")) {
                    return com.ixdaza.R.layout.fragment_search_list_item;
                }
                break;
            }
            case 1856742829: {
                if(tag.equals("layout/fragment_item_template_0")) {
                    return com.ixdaza.R.layout.fragment_item_template;
                }
                break;
            }
            case 1994932537: {
                if(tag.equals("layout/fragment_item_unknown_0")) {
                    return com.ixdaza.R.layout.fragment_item_unknown;
                }
                break;
            }
        }
        // 0 means no layout matched, and getDataBinder given this value returns null.
        return 0;
    }
    /**
     * Returns the variable name for a BR id by indexing sKeys directly, so position i must hold
     * the name of the BR constant whose value is i. With the eight entries here, id 3 gives
     * "item", id 7 gives "userAdditionalInfo", and 8 or -1 gives null.
     */
    String convertBrIdToString(int id) {
        // Both bounds are checked because a negative id, or one at or past the array length, would
        // otherwise throw ArrayIndexOutOfBoundsException.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }
    /**
     * Keeping the table in a nested static class means the array is built only when the class is
     * first used, which is the first convertBrIdToString call with an id that passes the bounds
     * check or reaches it.
     */
    private static class InnerBrLookup {
        /**
         * Keep this order in step with BR: "_all" at index 0 matches BR._all = 0, and each later
         * name sits at the index equal to its constant's value.
         */
        static String[] sKeys = new String[]{
            "_all",
            "conversation",
            "group",
            "item",
            "message",
            "tzListItem",
            "user",
            "userAdditionalInfo"};
    }
}
