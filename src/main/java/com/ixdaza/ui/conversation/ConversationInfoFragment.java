/*
 * Shows one conversation's details through data binding. The conversation travels as a
 * Serializable argument, is read back in onCreate and is bound in onCreateView. A screen name is
 * reported once the view exists.
 */
package com.ixdaza.ui.conversation;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.model.Conversation;
import com.ixdaza.databinding.FragmentConversationInfoBinding;
import com.ixdaza.system.AnalyticsHelper;

public class ConversationInfoFragment extends DialogFragment {

    private static final String ARG_CONVERSATION = "ARG_CONVERSATION";

    private Conversation conversation;

    public ConversationInfoFragment() {
        // Required empty public constructor
    }


    public static void createAndShow(FragmentManager fragmentManager, Conversation conversation) {
        // The conversation id is the fragment tag, so the FragmentManager can tell dialogs for
        // different conversations apart.
        newInstance(conversation).show(fragmentManager, conversation.getId());
    }

    public static ConversationInfoFragment newInstance(Conversation conversation) {
        ConversationInfoFragment fragment = new ConversationInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONVERSATION, conversation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme and only removes the title.
        setStyle(STYLE_NO_TITLE, 0);
        if (getArguments() != null) {
            // The conversation is taken from the arguments, which survive recreation, rather than
            // being kept only in this field.
            conversation = (Conversation) getArguments().getSerializable(ARG_CONVERSATION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentConversationInfoBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_conversation_info, container, false);
        binding.setConversation(conversation);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsHelper.sendScreenName(getContext(), "conversation.info");
    }
}
