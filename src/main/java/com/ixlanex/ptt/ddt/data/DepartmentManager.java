/*
 * Singleton that holds the organisation tree for the logged-in account. init stores the account,
 * an MD5 of the password and the role, then login starts a thread. That thread logs in through
 * WebAPI, reads CompanyId and Id from the reply, fetches the department tree and parses it into
 * Department nodes. It then fills a gid-to-Group map and posts the root sticky under "department".
 * While the tree is parsed, each group starts its own thread to fetch members, which are stored
 * per gid and announced with a post of the gid under "memberschanged". The read methods return
 * null or an empty list until the threads finish.
 */
package com.ixlanex.ptt.ddt.data;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.User;
import com.ixlanex.ptt.ddt.entities.Department;
import com.ixlanex.ptt.ddt.entities.GroupList;
import com.ixlanex.ptt.ddt.utils.JsonUtils;
import com.ixlanex.ptt.ddt.utils.MD5Utils;
import com.ixlanex.ptt.ddt.web.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class DepartmentManager
{
	/**
	 * Private; the single instance comes from instance().
	 */
	private DepartmentManager()
	{
		
	}

	public Department getDepartmentRoot()
	{
		return departmentRoot;
	}

	/**
	 * Set while the login thread runs, so another login call does not start a second thread.
	 */
	private boolean loadDepartmenting = false;

	private String pwd;
	private String key;
	private int role;

	/**
	 * Maps gid to Group for groups with a positive gid in the tree; rebuilt after each tree load
	 * and used by findGroupByName and getGroupByGid.
	 */
	private LongSparseArray<Group> groups = new LongSparseArray<Group>();
	/**
	 * Maps gid to member list; member threads write it and getMembers reads it, both under a lock
	 * on this object.
	 */
	private LongSparseArray<List<Member>> members = new LongSparseArray<List<Member>>();

	private Department departmentRoot;

	private static final String TAG = "CoolFragment";
	private static DepartmentManager instance = null;

	/**
	 * Double-checked creation, locked on the class.
	 */
	public static DepartmentManager instance()
	{
		if (instance == null)
		{
			synchronized (DepartmentManager.class)
			{
				if (instance == null)
				{
					instance = new DepartmentManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Flattens the whole tree again on each call and returns a new list in depth-first order.
	 */
	public List<Group> getAllGroups()
	{
		if (departmentRoot != null)
		{
			return getGroupsByDepartment(departmentRoot);
		}
		return null;
	}

	/**
	 * Depth first. Groups with a gid of 0 or less are left out, and so are departments with a did
	 * of 0 or less together with everything under them.
	 */
	private void loadAllGroups(Department department)
	{
		if (department.getGroups() != null)
		{
			for (Group group : department.getGroups())
			{
				if (group.gid > 0)
				{
					groups.put(group.gid,group);
				}
			}
		}

		if (department.getDepartmentCount() > 0)
		{
			for (Department d : department.getDepartments())
			{
				if (d.did > 0)
				{
					loadAllGroups(d);
				}
			}
		}
	}

	/**
	 * Case-sensitive substring match over the map, so an empty name matches every group; results
	 * follow the map's sorted gid order.
	 */
	public List<Group> findGroupByName(String name)
	{
		List<Group> g = new ArrayList<Group>();
		Group group;
		for (int i = 0; i < groups.size(); i++) {
			group = groups.valueAt(i);
			if (group.name.contains(name))
			{
				g.add(group);
			}

		}
		return g;
	}

	/**
	 * Unlike loadAllGroups, this keeps every gid and every subdepartment; a root with group 1 and
	 * a child with groups 2 and 3 gives [1, 2, 3].
	 */
	public List<Group> getGroupsByDepartment(Department department)
	{
		List<Group> groups = new ArrayList<Group>();

		List<Group> tmp = department.getGroups();
		if (tmp != null)
		{
			groups.addAll(tmp);
		}

		if (department.getDepartments() != null)
		{
			for (Department d : department.getDepartments())
			{
				groups.addAll(getGroupsByDepartment(d));
			}
		}

		return  groups;
	}
	public void init(String account,String password,int role)
	{
		Log.i(TAG, "初始化：" + account + "/" + role);
		// Reloads only when no tree is held or the account differs. A repeat call for the same
		// account with a tree already loaded does nothing, even if the password or role changed;
		// uninit clears the tree so the next init loads again.
		if (departmentRoot == null || !account.equals(key))
		{
			key = account;
			pwd = MD5Utils.getMD5(password);
			this.role = role;

			login();
		}
	}

	public void uninit()
	{
		this.departmentRoot = null;
	}

	private void login()
	{
		// Needs a non-empty account and password hash and no load in progress; otherwise the call
		// is dropped without notice.
		if (!TextUtils.isEmpty(key)
				&& !TextUtils.isEmpty(pwd)
				&& !loadDepartmenting)
		{
			loadDepartmenting = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebAPI post = new WebAPI();
					try {
						String content = post.login(key, pwd, role);
						if (TextUtils.isEmpty(content)) {
							Log.e(TAG, "run: 登录失败");
						} else {
							Log.i(TAG, "run: 登录返回：" + content);
							JSONObject jobj = new JSONObject(content);

							// An empty error string means success; any error text ends this path
							// with only a log line.
							String Error = JsonUtils.getResultError(jobj);

							if (TextUtils.isEmpty(Error)) {

								jobj = jobj.getJSONObject("Result");
								if (jobj.has("CompanyId")
										&& jobj.has("Id")) {
									// CompanyId and Id from the login result become the department
									// id and user id for the second request.
									int did = jobj.getInt("CompanyId");
									int uid = jobj.getInt("Id");
									content = post.Department(uid, did);

									if (TextUtils.isEmpty(content)) {
										Log.i(TAG, "run: 获取架构失败");
									} else {
										Log.i(TAG, "run: 架构：" + content);
										JSONObject json = new JSONObject(content);
										Error = JsonUtils.getResultError(json);
										if (TextUtils.isEmpty(Error)) {
											JSONObject root = json.getJSONObject("Result");
											// The tree is stored and the gid map refilled before the
											// sticky post. Later subscribers to "department" still
											// receive the last tree.
											departmentRoot = getDepartmentFromJson(root);

											groups.clear();
											loadAllGroups(departmentRoot);

											EventBus.getDefault().postSticky(departmentRoot, "department");
										}
										else
										{
											Log.i(TAG, "run: 获取构架失败：" + Error);
										}
									}
								} else {
									Log.i(TAG, "run: 没由找到CompanyId");
								}
							}
							else
							{
								Log.i(TAG, "run: 登录失败，错误：" + Error);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "run: 组织架构线程执行错误：" + e.getMessage());
					}

					// Reached after success, failure and caught exceptions alike, so a later init
					// can try again.
					loadDepartmenting = false;
				}
			}).start();
		}
	}

	/**
	 * Builds one department and its subtree recursively. Returns null when Id, Name or ParentId is
	 * missing, and the parent's list leaves such a department out.
	 */
	private Department getDepartmentFromJson(JSONObject jsonDepartment) throws Exception
	{
		Department department = null;
		if (jsonDepartment != null
				&& jsonDepartment.has("Id")
				&& jsonDepartment.has("Name")
				&& jsonDepartment.has("ParentId"))
		{
			department = new Department();
			department.setId(jsonDepartment.getLong("Id"));
			department.setName(jsonDepartment.getString("Name"));
			department.pid = jsonDepartment.getLong("ParentId");

			// An empty SubCompanies value counts as no children; a child that fails the key check
			// is dropped together with its subtree.
			if (jsonDepartment.has("SubCompanies")
					&& !TextUtils.isEmpty(jsonDepartment
					.getString("SubCompanies")))
			{
				JSONArray ds = jsonDepartment.getJSONArray("SubCompanies");
				if (ds != null)
				{
					ArrayList<Department> departments = new ArrayList<Department>();
					for (int i = 0; i < ds.length(); i++)
					{
						JSONObject jobj = ds.getJSONObject(i);
						Department d = getDepartmentFromJson(jobj);
						if (d != null)
						{
							departments.add(d);
						}
					}
					department.setDepartments(departments);
				}
			}

			if (JsonUtils.jsonHas(jsonDepartment, "Groups"))
			{
				JSONArray gs = jsonDepartment.getJSONArray("Groups");
				if (gs != null)
				{
					GroupList grouplist = new GroupList(department.did);
					for (int i = 0; i < gs.length(); i++)
					{
						JSONObject jobj = gs.getJSONObject(i);

						// TalkLimit must be present for a group to be kept, though its value is
						// not read.
						if (jobj != null
                                && jobj.has("Id")
                                && jobj.has("Name")
                                && jobj.has("Type")
                                && jobj.has("TalkLimit"))
						{
							Group group = new Group();
							group.gid = jobj.getLong("Id");
							group.name = jobj.getString("Name");
							group.type = jobj.getInt("Type");

							grouplist.add(group);

							//预先请求群组成员
							this.requestGroupMemberForEvent(group.gid);
						}
					}

					department.setGroups(grouplist);
				}
			}
		}
		return department;
	}

	/**
	 * Only gid 0 is rejected. Each call runs on its own thread; on success it replaces the stored
	 * list for that gid, and on failure it only logs and leaves any earlier list in place.
	 */
	public void requestGroupMemberForEvent(final long gid)
	{
		if (gid == 0)
		{return;}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				WebAPI api = new WebAPI();

				try
				{
					String result = api.GroupMember(gid);
					Log.i(TAG, "run: 加载群组成员结果：" + result);
					if (TextUtils.isEmpty(result))
					{
						Log.e(TAG, "run: 加载群组成员失败");
					}
					else
					{
						JSONObject jsonResult = new JSONObject(result);
						if (jsonResult != null)
						{
							String Error = JsonUtils.getResultError(jsonResult);
							if (!TextUtils.isEmpty(Error))
							{
								Log.e(TAG, "run: 返回失败：" + Error);
							}
							else
							{
								List<Member> members = getMembersFromJson(jsonResult,gid);

								synchronized (DepartmentManager.this.members)
								{
									DepartmentManager.this.members.put(gid,members);
								}
								// Posted after the put, so a subscriber that calls getMembers(gid)
								// sees the new list.
								EventBus.getDefault()
										.post(gid, "memberschanged");
								Log.i(TAG, "run: 解析完成，得到成员个数：" + members.size());
							}
						}
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, "run: 加载群组成员失败：" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Keeps only entries that have both UserId and UserName. Each entry becomes a Member with
	 * ingroup 0 wrapping a User tagged with gid; a missing or empty Result gives an empty list.
	 */
	private ArrayList<com.ixlanex.echat.model.Member> getMembersFromJson(JSONObject jsonObject, long gid) throws JSONException
	{
		ArrayList<com.ixlanex.echat.model.Member> members = new ArrayList<com.ixlanex.echat.model.Member>();
		if (jsonObject != null && JsonUtils.jsonHas(jsonObject, "Result"))
		{
			JSONArray jsonMembers = jsonObject.getJSONArray("Result");
			if (jsonMembers != null && jsonMembers.length() > 0)
			{
				for (int i = 0; i < jsonMembers.length(); i++)
				{
					JSONObject jsonMember = jsonMembers.getJSONObject(i);
					if (jsonMember != null && jsonMember.has("UserId") && jsonMember.has("UserName"))
					{
						User user = new User();
						user.uid = jsonMember.getLong("UserId");
						user.name = jsonMember.getString("UserName");
						user.gid = gid;

						Member member = new Member();
						member.uid = user.uid;
						member.ingroup = 0;
						member.user = user;

						members.add(member);
					}
				}
			}
		}

		return members;
	}

	public Group getGroupByGid(long watchGid)
	{
		// Reads the gid map without a lock; returns null for an unknown gid.
		return groups.get(watchGid);
	}

	public List<Member> getMembers(long gid)
	{
		synchronized (members)
		{
			// Returns null for a gid not loaded yet; the stored list itself is returned, not a
			// copy.
			return members.get(gid);
		}
	}
}
