/*
 * Response type that adds one nullable Conversation to BaseResponse.
 */
package com.ixdaza.data.model.response

import com.ixdaza.data.model.Conversation

class ConversationArchiveResponse : BaseResponse() {

    var conversation: Conversation? = null
        /**
         * Callers outside this class can read this value but cannot assign it.
         */
        private set

}
