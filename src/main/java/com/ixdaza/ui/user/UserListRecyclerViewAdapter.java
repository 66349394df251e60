/*
 * Adapter that shows a list of users supplied through setData. Each row is filled by data binding
 * with the user, an extra info text, a status colour and a thumbnail. A click on the row reports
 * the user's id to the listener with image false, and a click on the image area reports it with
 * image true. This lets the receiver choose between chat and contact display.
 */
package com.ixdaza.ui.user;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.ixdaza.R;
import com.ixdaza.data.model.User;
import com.ixdaza.data.model.UserStatus;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.databinding.FragmentUserListItemBinding;
import com.ixdaza.system.CircleTransform;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link User} and makes a call to the
 * specified {@link com.ixdaza.ui.user.UserOnClickListener}.
 */
public class UserListRecyclerViewAdapter
        extends RecyclerView.Adapter<UserListRecyclerViewAdapter.ViewHolder> {

    private final UserOnClickListener mListener;
    /**
     * Null until setData is called; getItemCount treats that as an empty list.
     */
    private List<User> data;

    public UserListRecyclerViewAdapter(UserOnClickListener listener) {
        mListener = listener;
    }

    @Override
    public UserListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_user_list_item, parent, false);
        return new UserListRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserListRecyclerViewAdapter.ViewHolder holder, int position) {
        User item = data.get(position);
        holder.mItem = item;
        holder.binding.setUser(item);
        holder.binding.setUserAdditionalInfo(
                UserStore.getUsersAdditionalInfoAsString(holder.itemView.getContext(), item.getId()));
        // Applies the bound variables now rather than on the next frame, so the row has its
        // content before RecyclerView measures it.
        holder.binding.executePendingBindings();

        // Set the user status color representation
        UserStatus userStatus = UserStore.getUserStatus(item.getId());
        // Users without a status in UserStore get a gray tint instead of a status colour.
        if (userStatus != null) {
            holder.binding.viewUserStatus.getBackground().setColorFilter(
                    userStatus.getStatusColor(holder.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.binding.viewUserStatus.getBackground().setColorFilter(
                    Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        }

        // Set the user thumbnail
        String thumbUrl = item.getPhotoThumbnail150Url();
        // Picasso loads asynchronously into this holder's image view, which may already be showing
        // an earlier user's image until the load completes.
        Picasso.with(holder.binding.ivProfileThumbnail.getContext())
                .load(thumbUrl)
                .transform(new CircleTransform())
                .into(holder.binding.ivProfileThumbnail);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads holder.mItem, which was set at the top of this bind, so the click reports
                // the user this holder currently shows.
                mListener.onUserClicked(holder.mItem.getId(), false);
            }
        });
        holder.binding.layoutUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUserClicked(holder.mItem.getId(), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return data != null ? data.size() : 0;
    }

    public void setData(List<User> data) {
        // Keeps the given list itself; later changes to it only appear after another setData or
        // notify call, and notifyDataSetChanged rebinds every visible row.
        this.data = data;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        User mItem;
        FragmentUserListItemBinding binding;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Binds once per holder; onBindViewHolder then only sets variables on this binding.
            binding = FragmentUserListItemBinding.bind(view);
        }
    }
}
