/*
 * Builds a mark-as-read request for either a conversation or a chat; the type fixed at
 * construction picks the service method, and both receive the same id and ts.
 */
package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.response.BaseResponse;

import retrofit2.Call;

/** Загрузчик "Прочитано" для чата и диалога */
public class MarkAsReadApiLoader extends AbstractApiLoader<BaseResponse>
{
	public enum Type
	{
		CONVERSATION, CHAT
	}

	private Type type;
	private String id;
	private int ts;

	public MarkAsReadApiLoader(Context context, Type type, String id, int ts)
	{
		super(context);
		this.type = type;
		this.id = id;
		this.ts = ts;
	}

	@Override
	protected Call<BaseResponse> prepareCall()
	{
		Call<BaseResponse> call;
		switch (type)
		{
			case CONVERSATION:
				call = Api.getService(getContext()).conversationMarkAsRead(id, ts);
				break;
			case CHAT:
				call = Api.getService(getContext()).chatMarkAsRead(id, ts);
				break;
			// Reached only by a Type constant without a case above, so any new constant needs its
			// own branch here.
			default:
				throw new IllegalStateException("Unknown type");
		}
		return call;
	}
}
