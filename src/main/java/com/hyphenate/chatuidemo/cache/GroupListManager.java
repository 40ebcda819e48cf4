/*
 * Keeps a local SQLite cache of group rows, read and written through an ORMLite Dao that each
 * method fetches from SqliteHelper. Writers look up a row by its groupId column and reuse it if
 * found, or else create a new one. They then copy fields in, set an expiry 20 seconds ahead and
 * call createOrUpdate, so a group keeps a single row across saves. notGroupUsExpired compares that
 * expiry with the clock, and getGroupInfo uses the result to decide whether to ask UserWebManager
 * for fresh data, which is written back through saveGroups in a callback. Most methods catch
 * exceptions, print them and return a default instead of throwing.
 */
package com.hyphenate.chatuidemo.cache;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.talnoria.jpzkxlim.bean.GroupXListBean;

import java.util.List;

public class GroupListManager {
	
	/**
	 * Returns every cached row, or null if the query throws, so callers must handle null as well
	 * as an empty list.
	 */
	public static List<GroupListCacheInfo> getAll(){
		List<GroupListCacheInfo> models  = null;
		
		Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();
		
		try {
			models = dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return models;
	}

	/**
	 * A null or empty list does nothing. Each element goes through save, which does its own
	 * lookup, write and catch, so one failing element does not stop the rest.
	 */
	public static void saveAll(List<GroupXListBean.DataBean> models){
		if( models!=null && models.size()>0 ){
			for(GroupXListBean.DataBean m : models){
				save(m);
			}
		}
	}
	public static void saveGroups(String groupid,String groupname,String groupimg){
		try {
			Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();

			if (!TextUtils.isEmpty(groupid)) {

				// Reusing the found row keeps its generated id, so createOrUpdate updates that row
				// instead of inserting a second row for the same groupId.
				GroupListCacheInfo findModel = getFromCache(groupid);
				GroupListCacheInfo model = null;

				if (findModel != null) {
					model = findModel;
				} else {
					model = new GroupListCacheInfo();
				}
				model.setGroupId(groupid);
				model.setGroup_name(groupname);
				model.setGroup_portrait(groupimg);
				// The expiry is the write time plus 20 * 1000 = 20000 ms. A row written at time t
				// counts as fresh in notGroupUsExpired until t + 20000.
				model.setExpiredDate(System.currentTimeMillis() + 20 * 1000);
				dao.createOrUpdate(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Follows the same flow as the three-argument overload but also stores group_type; a null or
	 * empty groupid writes nothing.
	 */
	public static void saveGroups(String groupid,String groupname,String groupimg,String group_type){
		try {
			Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();

			if (!TextUtils.isEmpty(groupid)) {

				GroupListCacheInfo findModel = getFromCache(groupid);
				GroupListCacheInfo model = null;

				if (findModel != null) {
					model = findModel;
				} else {
					model = new GroupListCacheInfo();
				}
				model.setGroupId(groupid);
				model.setGroup_name(groupname);
				model.setGroup_portrait(groupimg);
				model.setGroup_type(group_type);
				model.setExpiredDate(System.currentTimeMillis() + 20 * 1000);
				dao.createOrUpdate(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores only the member count, in the typeone column, and refreshes the expiry. Other fields
	 * of an existing row are left as they were, and a new row gets only groupId and the count.
	 */
	public static void saveGroupSize(String groupId,String size) {
		try {
			Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();

			if (!TextUtils.isEmpty(groupId)) {

				GroupListCacheInfo findModel = getFromCache(groupId);

				GroupListCacheInfo model = null;

				if (findModel != null) {
					model = findModel;
				} else {
					model = new GroupListCacheInfo();
				}

				model.setGroupId(groupId);
				//typeone 字段是用来存储群聊人数的
				model.setTypeone(size);
				model.setExpiredDate(System.currentTimeMillis() + 20 * 1000);

				dao.createOrUpdate(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//获取群人数
	public static String getGroupSize(String groupId) {
		// Stays "0" when the id is empty, no row exists or the lookup throws. A row whose typeone
		// was never set yields null, not "0".
		String groupszie="0";
		try {

			if (!TextUtils.isEmpty(groupId)) {
				GroupListCacheInfo findModel = null;
				findModel=getFromCache(groupId);
				if (findModel != null) {
					groupszie= findModel.getTypeone();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupszie;
	}

	/**
	 * Maps one server list entry onto the cached row for its group id, copying name, portrait,
	 * type and administrator id; a null model writes nothing.
	 */
	public static void save(GroupXListBean.DataBean model){
		try {
			Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();

			if (model != null) {

				GroupListCacheInfo findModel = getFromCache(model.getGroup_id() );
				GroupListCacheInfo cacheModel;
				if (findModel != null)
					cacheModel = findModel;
				else
					cacheModel = new GroupListCacheInfo();

				cacheModel.setGroupId(model.getGroup_id());
				cacheModel.setGroup_name(model.getGroup_name());
				cacheModel.setGroup_portrait(model.getGroup_portrait());
				cacheModel.setGroup_type(model.getGroup_type());
				cacheModel.setAdministrator_id(model.getAdministrator_id());
				cacheModel.setExpiredDate(System.currentTimeMillis() + 20 * 1000);
				dao.createOrUpdate(cacheModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when no row for this group has an expiredDate later than now, meaning the row
	 * is missing or stale, and false only when a fresh row exists. A query that throws also leaves
	 * true.
	 */
	public static boolean notGroupUsExpired(String groupid ){
		boolean result = true;

		Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();
		try{
			 long count = dao.queryBuilder().where().eq("groupId", groupid).and()
					.gt("expiredDate", System.currentTimeMillis()).countOf();

			if( count>0 ){
				result = false;
			}
		}catch(Exception e){

		}

		return result;
	}

	public static GroupListCacheInfo getGroupInfo(String groudId)
	{
		GroupListCacheInfo model = null;

		try {
			// A fetch starts only when the row is missing or past its 20-second window, and the
			// callback stores the result through the four-argument saveGroups.
			if( notGroupUsExpired(groudId) ) {
				UserWebManager.getGroupInfoAync(groudId, new UserWebManager.GroupCallback() {
					@Override
					public void onCompleted(GroupWebBean.DataBean info, String json) {
						if (info != null ) {
								saveGroups(info.getGroup_id(),info.getGroup_name(),info.getGroup_portrait(),String.valueOf(info.getGroup_type()));
						}
					}

					@Override
					public void onError() {
					}
				});
			}

			// The row is read right after the fetch is started. If the callback has not run yet,
			// the caller gets what the cache held before, possibly null, and the callback's write
			// shows on a later call.
			model = getFromCache(groudId);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;
	}


	/**
	 * Fetches only when no row is cached at all, without checking expiry. The caller's callback
	 * gets onCompleted(null, "") after a save, and onError when the fetch fails or a row already
	 * exists. It gets nothing when the fetch completes with a null info.
	 */
	public static void upGroupData(String groudId,UserWebManager.GroupCallback callback){

		try{
			GroupListCacheInfo model = getFromCache(groudId);
			if( model==null ) {
				UserWebManager.getGroupInfoAync(groudId, new UserWebManager.GroupCallback() {
					@Override
					public void onCompleted(GroupWebBean.DataBean info, String json) {
						if (info != null) {
								saveGroups(info.getGroup_id(),info.getGroup_name(),info.getGroup_portrait(),String.valueOf(info.getGroup_type()));
							if (callback != null) {
								callback.onCompleted(null, "");
							}
						}
					}

					@Override
					public void onError() {
						if (callback != null) {
							callback.onError();
						}
					}
				});
			}else{
				if(callback!=null){
					callback.onError();
				}
			}


		}catch(Exception e){
			e.printStackTrace();
		}


	}

	/**
	 * Returns the first row whose groupId column equals the id, or null when none matches or the
	 * query throws. The writers use it to find the row they reuse.
	 */
	private static GroupListCacheInfo getFromCache(String groudId) {
		GroupListCacheInfo model = null;
		try {
			Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();
			model = dao.queryBuilder().where().eq("groupId", groudId)
					.queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;

	}

	/**
	 * Returns "" when no row matches, the stored name (which may be null) when one does, and null
	 * when the query throws.
	 */
	public static String getFromGroupName(String groudId) {
		String groupname = "";
		try {
			Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();
			GroupListCacheInfo groupUser = dao.queryBuilder().where().eq("groupId", groudId)
					.queryForFirst();
			if(groupUser!=null){
				groupname = groupUser.getGroup_name();
			}
		} catch (Exception e) {
			e.printStackTrace();
			groupname = null;
		}

		return groupname;

	}

	//圈子添加群聊  本地直接更新
	public static void addGroupUSNName(String groupid,String groupname,String groupimg,String group_type){
		Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();

		try {
			// There is no empty-id check here, unlike saveGroups, so an empty groupid is still
			// written as a row.
			GroupListCacheInfo findModel = getFromCache(groupid );
			GroupListCacheInfo model;
			if(findModel!=null){
				model = findModel;
			}else{
				model = new GroupListCacheInfo();
			}
			model.setGroupId(groupid);
			model.setGroup_name(groupname);
			model.setGroup_portrait(groupimg);
			model.setGroup_type(group_type);
			model.setExpiredDate(System.currentTimeMillis() + 20 * 1000);
			dao.createOrUpdate(model);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only renames an existing row. A missing group is not created, and expiredDate is left
	 * unchanged, so the row's freshness is not extended.
	 */
	public static void editGroupUSNName(String groupid,String name){
		Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();
		try {
			GroupListCacheInfo findModel = getFromCache(groupid );
			if(findModel!=null){
				GroupListCacheInfo model = findModel;
				model.setGroup_name(name);
				dao.createOrUpdate(model);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    public static void deleGroup(String groupid) {
		try {
			Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();

			try {
				// The row is looked up first because Dao.delete takes the entity rather than the
				// group id.
				GroupListCacheInfo model = getFromCache(groupid);

				dao.delete(model);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleAll() {
		try {
			Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();
			try {
				// Loads every row and deletes them as one collection, which empties the group
				// cache table.
				List<GroupListCacheInfo> model=  dao.queryForAll();
				dao.delete(model);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
