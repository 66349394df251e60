/*
 * Turns search API sections into display and navigation data. parseHits picks a Gson list type
 * from the section type and deserializes the section's raw hits into SearchItem subclasses.
 * prepareSearchItemInfo then casts each item to the subclass that matches the same section type
 * and fills a SearchItemInfo with a category label, subtitle, text, navigation type and id.
 * navigateTo uses that type and id either to replace MainActivity's main fragment or to hand off
 * to the contacts and calendar helpers. Both parsing methods must be given the same section type,
 * because the casts depend on the class parseHits chose.
 */
package com.ixdaza.search;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdaza.data.model.SearchItem;
import com.ixdaza.data.model.SearchItemConversation;
import com.ixdaza.data.model.SearchItemEvent;
import com.ixdaza.data.model.SearchItemMessage;
import com.ixdaza.data.model.SearchItemUser;
import com.ixdaza.data.model.SearchSection;
import com.ixdaza.data.model.User;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.system.L;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.conversation.history.ConversationHistoryFragment;
import com.ixdaza.ui.main.MainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchUtils {
    private static final String TAG = "SearchUtils";

    /**
     * Fields are package-private and are set only by prepareSearchItemInfo, and callers read them
     * through the getters.
     */
    public static class SearchItemInfo {
        /**
         * MESSAGE sections split into CHAT_MESSAGE and CONVERSATION_MESSAGE, which gives five
         * navigation types for the four section types handled.
         */
        public enum Type {
            USER,
            CHAT_MESSAGE,
            CONVERSATION_MESSAGE,
            CONVERSATION,
            EVENT
        }

        Type type;
        String title;
        /**
         * This can be null, for conversations and for chat messages whose sender is not in
         * UserStore.
         */
        String subTitle;
        String text;
        /**
         * The meaning depends on type: a user id for USER and CHAT_MESSAGE, a conversation id for
         * CONVERSATION and CONVERSATION_MESSAGE, and an event id for EVENT.
         */
        String id;

        public Type getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getText() {
            return text;
        }

        public String getId() {
            return id;
        }
    }

    @Nullable
    public static List<SearchItem> parseHits(SearchSection section) {
        // A TypeToken subclass keeps the generic element type, so Gson builds the concrete
        // SearchItem subclass rather than generic maps.
        java.lang.reflect.Type type = null;
        List<SearchItem> items = null;
        SearchSection.Type sectionType = section.getType();
        if (sectionType != null) {
            switch (sectionType) {
                case USER:
                    type = new TypeToken<ArrayList<SearchItemUser>>(){}.getType();
                    break;
                case CONVERSATION:
                    type = new TypeToken<ArrayList<SearchItemConversation>>(){}.getType();
                    break;
                case MESSAGE:
                    type = new TypeToken<ArrayList<SearchItemMessage>>(){}.getType();
                    break;
                case EVENT:
                    type = new TypeToken<ArrayList<SearchItemEvent>>(){}.getType();
                    break;
            }
            Gson gson = new Gson();
            items = gson.fromJson(section.getHits(), type);
        } else {
            // A section without a type is logged and yields null, and callers skip it.
            L.e(TAG, "Unknown search section type", new Exception());
        }
        return items;
    }

    @Nullable
    public static SearchItemInfo prepareSearchItemInfo(SearchSection.Type sectionType, SearchItem item) {
        // A null type cannot be mapped to a cast or label, so null is returned for the caller to
        // skip.
        if (sectionType == null) {
            L.e(TAG, "Search item type is null", new Exception());
            return null;
        }

        SearchItemInfo itemInfo = new SearchItemInfo();
        switch (sectionType) {
            case USER:
                itemInfo.type = SearchItemInfo.Type.USER;
                // The cast relies on parseHits having built SearchItemUser objects for USER
                // sections, and an item of another class throws ClassCastException.
                SearchItemUser userItem = (SearchItemUser) item;
                // The title is a fixed category label, and the item's own name or content goes
                // into text.
                itemInfo.title = "Person";
                itemInfo.subTitle = userItem.getUser().getJobTitle();
                itemInfo.text = userItem.getUser().getFullName();
                itemInfo.id = userItem.getUser().getId();
                break;
            case CONVERSATION:
                itemInfo.type = SearchItemInfo.Type.CONVERSATION;
                SearchItemConversation convItem = (SearchItemConversation) item;
                itemInfo.title = "Conversation";
                itemInfo.subTitle = null;
                itemInfo.text = convItem.getConversation().getSubject();
                itemInfo.id = convItem.getConversation().getId();
                break;
            case MESSAGE:
                SearchItemMessage msgItem = (SearchItemMessage) item;
                // The user is checked first, so a message that has both a user and a conversation
                // becomes a chat message.
                if (msgItem.getUser() != null) {
                    // Chat message
                    itemInfo.type = SearchItemInfo.Type.CHAT_MESSAGE;
                    // The sender is looked up in UserStore by id, and an unknown id leaves the
                    // subtitle null.
                    User chatUser = UserStore.getUser(msgItem.getUser());
                    itemInfo.title = "Message";
                    itemInfo.subTitle = chatUser != null ? chatUser.getFullName() : null;
                    itemInfo.text = msgItem.getMessage().getContent();
                    // The id is the message's user value, which navigateTo uses to open the chat
                    // history for that user.
                    itemInfo.id = msgItem.getUser();
                } else if (msgItem.getConversation() != null) {
                    // Conversation message
                    itemInfo.type = SearchItemInfo.Type.CONVERSATION_MESSAGE;
                    itemInfo.title = "Message";
                    itemInfo.subTitle = msgItem.getConversation().getSubject();
                    itemInfo.text = msgItem.getMessage().getContent();
                    itemInfo.id = msgItem.getConversation().getId();
                } else {
                    L.e(TAG, "message search item missing user and conversation", new Exception());
                    return null;
                }
                break;
            case EVENT:
                itemInfo.type = SearchItemInfo.Type.EVENT;
                SearchItemEvent eventItem = (SearchItemEvent) item;
                itemInfo.title = "Calendar event";
                // The formatter uses short date and time styles in the default locale, giving a
                // subtitle of the form "start - end".
                DateFormat formatter = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                itemInfo.subTitle = formatter.format(eventItem.getEvent().getStart()) + " - " +
                        formatter.format(eventItem.getEvent().getEnd());
                itemInfo.text = eventItem.getEvent().getName();
                itemInfo.id = eventItem.getEvent().getId();
                break;
            // An unhandled section type is logged, and the object is still returned with every
            // field unset.
            default:
                L.e(TAG, "Unknown Search Item type: " + sectionType, new Exception());
                break;
        }
        return itemInfo;
    }

    public static void navigateTo(MainActivity mainActivity, SearchUtils.SearchItemInfo itemInfo) {
        // Works only on an info object whose type is set.
        navigateTo(mainActivity, itemInfo.getType(), itemInfo.getId());
    }

    public static void navigateTo(MainActivity mainActivity, SearchUtils.SearchItemInfo.Type type, String id) {
        Fragment navigateToFragment = null;
        boolean navigationNotImplemented = false;
        // The type must be non-null, because switching on a null enum throws NullPointerException.
        switch (type) {
            case USER:
                // USER and EVENT leave navigateToFragment null and hand off to the contacts and
                // calendar helpers instead.
                ContactsSyncUtils.showUserInAndroidContacts(mainActivity, mainActivity.getSupportFragmentManager(), id);
                break;
            case CONVERSATION:
                navigateToFragment = ConversationHistoryFragment.newInstance(id);
                break;
            // Conversation messages open the same history screen as the conversation itself, keyed
            // by conversation id.
            case CONVERSATION_MESSAGE:
                navigateToFragment = ConversationHistoryFragment.newInstance(id);
                break;
            case CHAT_MESSAGE:
                navigateToFragment = ChatHistoryFragment.newInstance(id);
                break;
            case EVENT:
                CalendarSyncUtils.showEventInAndroidCalendar(mainActivity, id);
                break;
            default:
                break;
        }
        // Only the fragment-based cases reach this point, and they replace the main fragment
        // through replaceMainFragmentWithBackStack.
        if (navigateToFragment != null) {
            mainActivity.replaceMainFragmentWithBackStack(navigateToFragment);
        }
        if (navigationNotImplemented) {
            L.w(TAG, "Search navigate to " + type.name() + " not implemented.", new Exception());
        }
    }
}
