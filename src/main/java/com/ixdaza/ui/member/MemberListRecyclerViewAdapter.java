/*
 * Shows a member list made of group rows followed by user rows in a single RecyclerView, drawn
 * from two lists held side by side. Row positions below the group count are groups, and the rest
 * index into the user list after subtracting that count. Each holder keeps the item it last bound
 * so its click handler can report that item's id to the shared OnMemberInteractionListener.
 * setItems swaps both lists at once and redraws every row.
 */
package com.ixdaza.ui.member;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.ixdaza.R;
import com.ixdaza.data.model.Group;
import com.ixdaza.data.model.User;
import com.ixdaza.data.model.UserStatus;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.databinding.FragmentMemberGroupBinding;
import com.ixdaza.databinding.FragmentMemberUserBinding;
import com.ixdaza.system.CircleTransform;
import com.ixdaza.system.L;

import java.util.List;

public class MemberListRecyclerViewAdapter extends RecyclerView.Adapter<MemberListRecyclerViewAdapter.AbstractViewHolder> {

	private static final String TAG = "MemberListRecyclerViewAdapter";

	/**
	 * View type ids returned by getItemViewType and switched on in onCreateViewHolder; they must
	 * match in both places.
	 */
	private static final int TYPE_GROUP = 0;
	private static final int TYPE_USER = 1;

	/**
	 * Either list may be null, which counts as empty; set only through setItems.
	 */
	private List<Group> groups;
	private List<User> users;
	private final OnMemberInteractionListener listener;
	private Context context;

	public MemberListRecyclerViewAdapter(Context context, OnMemberInteractionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case TYPE_GROUP:
				return new GroupViewHolder(parent);
			case TYPE_USER:
				return new UserViewHolder(parent);
			default:
				throw new IllegalStateException("Unknown view type: " + viewType);
		}
	}

	@Override
	public void onBindViewHolder(AbstractViewHolder holder, int position) {
		// Size of the group block: user positions are shifted by this much.
		int groupsSize = groups != null ? groups.size() : 0;

		Object item;
		// The group branch is taken only when position is below the group count, so groups is
		// non-null here.
		if (holder.getItemViewType() == TYPE_GROUP) {
			item = groups.get(position);
		} else {
			// Example: with 2 groups and 3 users, position 3 maps to users.get(1).
			item = users.get(position - groupsSize);
		}
		holder.bind(item);
	}

	@Override
	public int getItemCount() {
		// Example: 2 groups and 3 users give 5 rows, positions 0–1 groups and 2–4 users.
		return (groups != null ? groups.size() : 0)
				+ (users != null ? users.size() : 0);
	}

	@Override
	public int getItemViewType(int position) {
		int groupsSize = groups != null ? groups.size() : 0;
		// With no groups, groupsSize is 0 and every position is a user row.
		return (position >= groupsSize) ? TYPE_USER : TYPE_GROUP;
	}

	public void setItems(List<Group> groups, List<User> users) {
		this.groups = groups;
		this.users = users;

		// Redraws every row because positions of both blocks may shift.
		notifyDataSetChanged();
	}

	/**
	 * Common base so the adapter can hand each row its item through bind without knowing the row
	 * type.
	 */
	abstract class AbstractViewHolder<T> extends RecyclerView.ViewHolder {

		AbstractViewHolder(View itemView) {
			super(itemView);
		}

		abstract void bind(T item);
	}

	private class GroupViewHolder extends AbstractViewHolder<Group> {

		/**
		 * Last bound group; null until the first bind, which the click handler checks.
		 */
		private Group group;
		private FragmentMemberGroupBinding binding;

		GroupViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.fragment_member_group, parent, false));
			binding = FragmentMemberGroupBinding.bind(itemView);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click before any bind logs a warning with a stack trace instead of calling
					// the listener.
					if (group != null) {
						listener.onGroupClicked(group.getId());
					} else {
						L.w(TAG, "Group not set", new Exception());
					}
				}
			});
		}

		/**
		 * Stores the group for the click handler, then forces the binding to update now so the
		 * recycled row does not briefly show the previous group.
		 */
		@Override
		void bind(Group item) {
			group = item;
			binding.setGroup(group);
			binding.executePendingBindings();
		}
	}

	private class UserViewHolder extends AbstractViewHolder<User> {

		private User user;
		private FragmentMemberUserBinding binding;

		UserViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.fragment_member_user, parent, false));
			binding = FragmentMemberUserBinding.bind(itemView);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same guard as the group row: no listener call until a user has been bound.
					if (user != null) {
						listener.onUserClicked(user.getId());
					} else {
						L.w(TAG, "User not set", new Exception());
					}
				}
			});
		}

		@Override
		void bind(User item) {
			user = item;
			binding.setUser(user);
			// The extra info text is looked up from UserStore by user id on every bind.
			binding.setUserAdditionalInfo(UserStore.getUsersAdditionalInfoAsString(binding.getRoot().getContext(), user.getId()));
			// Bindings are flushed before the status color and photo are set directly on the
			// views.
			binding.executePendingBindings();

			// The status dot is tinted with SRC_ATOP so the drawable keeps its shape and takes the
			// status color.
			UserStatus userStatus = UserStore.getUserStatus(item.getId());
			if (userStatus != null) {
				binding.viewUserStatus.getBackground().setColorFilter(userStatus.getStatusColor(context), PorterDuff.Mode.SRC_ATOP);
			} else {
				// no status known: show gray
				binding.viewUserStatus.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			}

			// Picasso loads the thumbnail into the ImageView and crops it to a circle.
			String thumbUrl = item.getPhotoThumbnail150Url();
			Picasso.with(binding.ivProfileThumbnail.getContext()).load(thumbUrl)
					.transform(new CircleTransform()).into(binding.ivProfileThumbnail);
		}
	}
}
