/*
 * Shows a Conversation's subject, visible id and creation time as labelled lines in three text
 * views of fragment_conversation_info. setConversation, or setVariable with BR.conversation, sets
 * bit 0x1 in mDirtyFlags and requests a rebind. invalidateAll sets bit 0x2. executeBindings reads
 * and clears the flags under a lock, builds the three label strings from the current conversation,
 * and writes them when either bit was set. The static bind methods refuse a root view whose tag
 * doesn't match this layout.
 */
package com.ixdaza.databinding;

import com.ixdaza.BR;
import com.ixdaza.R;

public class FragmentConversationInfoBinding extends android.databinding.ViewDataBinding  {

    @SuppressWarnings("unused")
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @SuppressWarnings("unused")
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.ScrollView mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;
    // variables
    private com.ixdaza.data.model.Conversation mConversation;
    // dirty flag
    private long mDirtyFlags = -1L;

    public FragmentConversationInfoBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // Four slots, each a view with a bound expression: the scroll root plus text views for
        // subject, id and creation time. No view is looked up by id, which is why sViewsWithIds is
        // null.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means rebind everything, and it replaces the starting value of -1, so
                // the constructor's call still leads to a full first pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.conversation is accepted. Any other id changes nothing and returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        switch (variableId) {
            case BR.conversation : // conversation variable id
                setConversation((com.ixdaza.data.model.Conversation) variable);
                return true;
        }
        return variableSet;
    }

    public void setConversation(com.ixdaza.data.model.Conversation conversation) {
        this.mConversation = conversation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.conversation);
        super.requestRebind();
    }
    public com.ixdaza.data.model.Conversation getConversation() {
        return mConversation;
    }

    /**
     * No observable fields are watched, since the base constructor got 0. Edits inside the
     * Conversation only show after setConversation or invalidateAll.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags in one locked step means a setConversation arriving
        // mid-pass sets a new bit and triggers another rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int conversationVisibleId = 0;

        java.lang.String conversationIdText = null;
        java.lang.CharSequence conversationInsertedAsString = null;
        java.lang.String conversationSubject = null;
        java.lang.String createdText = null;
        java.lang.String subjectText = null;
        com.ixdaza.data.model.Conversation conversation = mConversation;

        // With a null conversation the id stays 0 and the other two stay null. Java string
        // concatenation turns null into the word null, giving "Conversation ID: #0", "Created:
        // null" and "Conversation subject: null".
        if ((dirtyFlags & 0x3L) != 0) {
                if (conversation != null) {
                    // read conversation.visibleId
                    conversationVisibleId = conversation.getVisibleId();
                    // read conversation.insertedAsString
                    conversationInsertedAsString = conversation.getInsertedAsString();
                    // read conversation.subject
                    conversationSubject = conversation.getSubject();
                }
                // Example: visibleId 42 gives "Conversation ID: #42". The empty-string pieces add
                // nothing to the result.
                conversationIdText = "Conversation ID: #"+"" + conversationVisibleId+"";
                createdText = "Created: "+conversationInsertedAsString+"";
                subjectText = "Conversation subject: "+conversationSubject+"";
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The subject goes to the first text view, the id to the second and the creation time
            // to the third.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, subjectText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, conversationIdText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, createdText);
        }
    }
    public static FragmentConversationInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentConversationInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentConversationInfoBinding>inflate(inflater, R.layout.fragment_conversation_info, root, attachToRoot, bindingComponent);
    }
    public static FragmentConversationInfoBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentConversationInfoBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_conversation_info, null, false), bindingComponent);
    }
    public static FragmentConversationInfoBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentConversationInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag that fragment_conversation_info puts on it. Any other view,
        // including one with no tag, throws.
        if (!"layout/fragment_conversation_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentConversationInfoBinding(bindingComponent, view);
    }

}
