/*
 * Creates a conversation or announcement on the server: the constructor keeps every request field,
 * and prepareCall hands them to the API service as one Retrofit call without executing it.
 */
package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.response.ConversationCreateResponse;

import retrofit2.Call;

public class ConversationCreateApiLoader extends AbstractApiLoader<ConversationCreateResponse>
{
	private String subject;
	private String text;
	private String[] files;
	private String[] groupRecipients;
	private String[] userRecipients;
	private String template;
	private boolean isAnnouncement;

	public ConversationCreateApiLoader(Context context, boolean isAnnouncement, String subject, String text,
									   String[] files, String[] groupRecipients, String[] userRecipients,
									   String template)
	{
		super(context);
		this.isAnnouncement = isAnnouncement;
		this.subject = subject;
		this.text = text;
		this.files = files;
		this.groupRecipients = groupRecipients;
		this.userRecipients = userRecipients;
		this.template = template;
	}

	@Override
	protected Call<ConversationCreateResponse> prepareCall()
	{
		// Arguments follow the service method's parameter order, so adding or reordering a field
		// must match that signature; the arrays are stored by reference, so changing them before
		// this runs changes what is sent.
		return Api.getService(getContext()).conversationCreate(isAnnouncement, subject, text, files, groupRecipients, userRecipients, template);
	}
}
