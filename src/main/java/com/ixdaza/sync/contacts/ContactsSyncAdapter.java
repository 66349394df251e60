/*
 * Pulls the group list and then the user list from the API and mirrors them into the contacts
 * provider for the given account. onPerformSync checks the write-contacts permission and then runs
 * group sync first, because the active group ids it collects are passed into contact sync. Each
 * sync reads the existing provider entries keyed by server id. It then updates or creates an entry
 * for each active server item, drops matched keys from that map, and deletes whatever is left.
 * Contact sync applies its operations in batches, then re-reads the raw contacts so that display
 * photos are written against the entries that now exist.
 */
package com.ixdaza.sync.contacts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Group;
import com.ixdaza.data.model.User;
import com.ixdaza.data.model.response.GroupListResponse;
import com.ixdaza.data.model.response.UserListResponse;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;
import com.ixdaza.system.PermissionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

	public static final String TAG = "ContactsSyncAdapter";
	
	private final AccountManager mAccountManager;

	public ContactsSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
        mAccountManager = AccountManager.get(context);
        
        // A missing permission is only logged here; the adapter is still built, and the check is
        // repeated on every sync.
        if (!PermissionUtils.checkAndNotifyMissingPermission(getContext(), Manifest.permission.WRITE_CONTACTS)) {
    		L.w(TAG, "No permission to sync contacts.", new Exception());
    	}
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		L.d(TAG, "onPerformSync extras: " + extras.toString() + ", syncResult: " + syncResult.toString());

		// Without the permission, no API call and no provider write happens for this sync.
		if (PermissionUtils.checkAndNotifyMissingPermission(getContext(), Manifest.permission.WRITE_CONTACTS)) {
			Set<String> myGroupsIds = syncGroups(account, provider);
			syncContacts(getContext(), account, provider, myGroupsIds);
		} else {
			L.w(TAG, "Contacts not synced, no permission.", new Exception());
		}
	}	
	
	/**
	 * The returned set holds the ids of active groups added by the load callback, for use as
	 * contact group memberships.
	 */
	private Set<String> syncGroups(final Account account, final ContentProviderClient provider) {
		final Set<String> myGroupsIds = new HashSet<>();
		Call<GroupListResponse> call = Api.getService(getContext()).groupList();
		Api.loadApiData(getContext(), call, new Api.LoadDataCallback<GroupListResponse>() {
					
			@Override
			public void onLoadDone(ApiResult<GroupListResponse> result) {
				if (result.isOk()) {
					GroupListResponse body = result.getData();
					L.d(TAG, "Response: " + body);
					
					// Keyed by group id. Entries still in this map after the loop are groups that
					// are inactive or no longer returned, and they are deleted below.
					Map<String, ContactsSyncUtils.InternalGroupInfo> existingGroupInfos = ContactsSyncUtils.listAllGroups(account, provider);
					ArrayList<ContentProviderOperation> ops = new ArrayList<>();
					for (Group group : body.getGroups()) {
						if (group.getStatus().equals(Group.Status.ACTIVE)) {
							// For a group not yet on the device, the map lookup passes null as the
							// existing info.
							ContactsSyncUtils.updateOrCreateGroup(account, provider, group, ops, existingGroupInfos.get(group.getId()));
							myGroupsIds.add(group.getId());
							existingGroupInfos.remove(group.getId());
						}
					}
					
					try {
						provider.applyBatch(ops);
						// Stale groups are deleted only after the update batch succeeds; if
						// applyBatch throws, no groups are deleted.
						ContactsSyncUtils.deleteGroups(account, provider, existingGroupInfos.values());
					} catch (RemoteException | OperationApplicationException e) {
						L.e(TAG, "Error contacts provider access", e);
					}
				} else {
					ErrorHandler.handleApiError(ContactsSyncAdapter.this.getContext(), result.getApiError(), true, new Exception());
				}
			}
		}, true);
		
		L.d(TAG, "Groups sync DONE");
		return myGroupsIds;
	}

	private void syncContacts(final Context context, final Account account, final ContentProviderClient provider, final Set<String> myGroupsIds) {
		
		Call<UserListResponse> call = Api.getService(context).userList();
		Api.loadApiData(getContext(), call, new Api.LoadDataCallback<UserListResponse>() {
			
			@Override
			public void onLoadDone(ApiResult<UserListResponse> result) {
				if (result.isOk()) {
					UserListResponse body = result.getData();
					L.d(TAG, "Response: " + body);
		
					Map<String, ContactsSyncUtils.InternalRawContactInfo> existingRawContactInfos = ContactsSyncUtils.listAllRawContacts(account, provider);
					ArrayList<ContentProviderOperation> ops = new ArrayList<>();
					try {
						String currentUserId = UserStore.getUserId(context);
						
						for (User user : body.getUsers()) {
							if (user.isActive()) {
								// This is null for a user who has no raw contact yet.
								ContactsSyncUtils.InternalRawContactInfo rawContactInfo = existingRawContactInfos.get(user.getId());
								// The last argument marks the entry of the signed-in user.
								ContactsSyncUtils.updateOrCreateContact(context, account, provider, user, rawContactInfo, ops, myGroupsIds, user.getId().equals(currentUserId));
								existingRawContactInfos.remove(user.getId());
							}
							
							// The size is checked after each user, so a batch is applied as soon
							// as it exceeds 32 operations. For example, if 35 operations have
							// piled up after a user, all 35 are applied and the list is emptied.
							if (ops.size() > 32) {
								provider.applyBatch(ops);
								ops.clear();
							}
						}
						
						// Flushes the operations left over from the final partial batch.
						if (!ops.isEmpty()) {
							provider.applyBatch(ops);
						}
		
						// Inactive users and users missing from the response are still in the map
						// and are removed here.
						ContactsSyncUtils.deleteContacts(account, provider, existingRawContactInfos.values());
						
						// The contacts are listed again after all batches, so that raw contacts
						// created in this run have info for the photo write.
						Map<String, ContactsSyncUtils.InternalRawContactInfo> newRawContactInfos = ContactsSyncUtils.listAllRawContacts(account, provider);
						for (User user : body.getUsers()) {							
							if (user.isActive()) {
								ContactsSyncUtils.writeDisplayPhoto(context, account, provider, user, newRawContactInfos.get(user.getId()));
							}
						}
					} catch (RemoteException | OperationApplicationException e) {
						L.e(TAG, "Error contacts provider access", e);
					}
				} else {
					ErrorHandler.handleApiError(ContactsSyncAdapter.this.getContext(), result.getApiError(), true, new Exception());
				}
			}
		}, true);
		
		L.d(TAG, "Contacts sync DONE");
	}
}
