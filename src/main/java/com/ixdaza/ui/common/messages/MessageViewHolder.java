/*
 * A RecyclerView row that shows one history message. The constructor attaches click listeners
 * once. They read the historyItem field at click time, so a recycled holder reports whichever item
 * bind stored last. bind fills the data binding, the user name, the status tint, the round avatar,
 * the attachments, the resend button and the like summary. Every visible part is set again on each
 * bind, so nothing from an earlier item stays in the row.
 */
package com.ixdaza.ui.common.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdaza.R;
import com.ixdaza.data.loader.BaseHistoryLoader;
import com.ixdaza.data.model.Attachment;
import com.ixdaza.data.model.Kudos;
import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.User;
import com.ixdaza.data.model.UserStatus;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.databinding.FragmentHistoryMessageBinding;
import com.ixdaza.system.CircleTransform;
import com.ixdaza.system.Utils;
import com.ixdaza.ui.attachment.DownloadFragment;
import com.ixdaza.ui.attachment.ImageFragment;

import java.util.ArrayList;
import java.util.Collections;

public class MessageViewHolder extends RecyclerView.ViewHolder {
	private static final String TAG = MessageViewHolder.class.getName();
	private FragmentHistoryMessageBinding mBinding;
	private BaseHistoryLoader.HistoryItem historyItem;
	private FragmentManager fragmentManager;
	/**
	 * This is compared against the user ids in the "like" kudos to decide whether the current user
	 * has liked the message.
	 */
	private String myUserId;

	public MessageViewHolder(View itemView, FragmentManager fragmentManager, final HistoryMessageInteractionListener interactionListener, String myUserId) {
		super(itemView);

		this.fragmentManager = fragmentManager;
		this.myUserId = myUserId;

		mBinding = FragmentHistoryMessageBinding.bind(itemView);

		// on the user avatar
		mBinding.ivProfileThumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// historyItem is null until bind runs, so a click before binding passes null.
				interactionListener.onAvatarClicked(historyItem);
			}
		});

		mBinding.resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				interactionListener.onResendClicked(historyItem);
			}
		});

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				interactionListener.onItemClicked(historyItem);
			}
		});
		mBinding.btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				interactionListener.onLikeClicked(historyItem);
			}
		});
	}

	public void bind(BaseHistoryLoader.HistoryItem historyItem) {
		// Stored first, so that the listeners set in the constructor report this item from now on.
		this.historyItem = historyItem;

		Message message = historyItem.getMessage();
		mBinding.setMessage(message);
		// Applies the bound message to the views now instead of on the next frame, so the row
		// already shows this message when the rest of bind runs.
		mBinding.executePendingBindings();

		// user and status
		User user = historyItem.getUser();
		UserStatus userStatus = UserStore.getUserStatus(user.getId());
		mBinding.tvUserName.setText(user.getFullName());
		// Gray is used when the store has no status for the user.
		if (userStatus != null) {
			mBinding.viewUserStatus.getBackground().setColorFilter(
				userStatus.getStatusColor(itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
		} else {
			mBinding.viewUserStatus.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
		}
		String thumbUrl = user.getPhotoThumbnail150Url();
		Picasso
			.with(mBinding.ivProfileThumbnail.getContext())
			.load(thumbUrl)
			.transform(new CircleTransform())
			.into(mBinding.ivProfileThumbnail);


		bindAttachments(message, mBinding.layoutAttachments);

		// resend button
		switch (message.getState()) {
			case REMOTE:
				mBinding.resend.setVisibility(View.GONE);
				break;
			case SENDING_FAILED:
				mBinding.resend.setVisibility(View.VISIBLE);
				break;
			default:
				mBinding.resend.setVisibility(View.GONE);
				break;
		}

		// like button
		mBinding.btnLike.setVisibility(message.isCanAddKudos() ? View.VISIBLE : View.GONE);
		boolean hasLikedByKudos = false;
		boolean hasLikedByMe = false;
		String kudosText = null;
		// The three variables above start cleared on each bind, so a message with no kudos hides
		// the like summary and resets the button.
		if (message.getKudosCount() > 0) {
			ArrayList<String> sortedNames = new ArrayList<>();

			for (Kudos kudos : message.getKudos()) {
				// Only kudos named "like" count. Kudos with other names are skipped.
				if (kudos.getName().equals("like")) {
					for (String kudosUserId : kudos.getUsers()) {
						// This is set inside the user loop, so a "like" kudos with an empty user
						// list leaves the summary hidden.
						hasLikedByKudos = true;
						if (kudosUserId.equals(myUserId)) {
							hasLikedByMe = true;
						}
						// Names are sorted alphabetically and duplicates are kept. For example,
						// likes by Bea and Al pass "2" and "Al, Bea" to the message_liked_by
						// string.
						sortedNames.add(UserStore.getUser(kudosUserId).getFullName());
					}
				}
			}

			if (hasLikedByKudos) {
				Collections.sort(sortedNames);
				String joinedNames = TextUtils.join(", ", sortedNames);
				kudosText = mBinding.getRoot().getContext().getString(R.string.message_liked_by,
					String.valueOf(sortedNames.size()),
					joinedNames);
			}
		}
		// A null kudosText clears any text left over from the item this holder showed before.
		mBinding.tvLikedBy.setText(kudosText);
		mBinding.tvLikedBy.setVisibility(hasLikedByKudos ? View.VISIBLE : View.GONE);
		mBinding.btnLike.setColorFilter(hasLikedByMe ? Color.GREEN : Color.GRAY, PorterDuff.Mode.SRC_ATOP);
		// Once the current user has liked the message, the button turns green and stops taking
		// clicks, so onLikeClicked isn't fired again from it.
		mBinding.btnLike.setClickable(!hasLikedByMe);


		Utils.linkify(mBinding.tvMessageText);
	}

	/**
	 * Rebuilds one inflated row per attachment under layoutAttachments. Tapping a file name opens
	 * DownloadFragment, and tapping an image thumbnail opens ImageFragment.
	 */
	private void bindAttachments(Message message, LinearLayout layoutAttachments) {
		Context context = layoutAttachments.getContext();
		layoutAttachments.setVisibility(message.getAttachments().isEmpty() ? View.GONE : View.VISIBLE);
		// A recycled holder still has the previous message's attachment rows, so they are removed
		// before new ones are added.
		layoutAttachments.removeAllViews();

		if (message.getAttachments().size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			for (final Attachment att : message.getAttachments()) {
				// Passing attachToRoot false with the parent lets the row take the parent's layout
				// params, and it is then added explicitly.
				View attachmentView = inflater.inflate(R.layout.fragment_history_message_attachment, layoutAttachments, false);
				layoutAttachments.addView(attachmentView);
				TextView tvFileName = (TextView) attachmentView.findViewById(R.id.tv_name_of_file);
				tvFileName.setText(att.getName());
				tvFileName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// att is final so each listener captures its own attachment.
						DownloadFragment.createAndShow(fragmentManager, att.getPrivateUrl(), att.getName());
					}
				});

					/* if attachment is image */
				if (att.isImage()) {
					// Each row is freshly inflated, so non-image attachments keep the thumbnail as
					// the layout defines it. Only images get it made visible and loaded.
					ImageView imageView = (ImageView) attachmentView.findViewById(R.id.iv_thumbnail);
					imageView.setVisibility(View.VISIBLE);
					Picasso.with(context).load(att.getThumbnail150url()).into(imageView);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageFragment.createAndShow(fragmentManager, att.getPrivateUrl());
						}
					});
				}
			}
		}

	}
}
