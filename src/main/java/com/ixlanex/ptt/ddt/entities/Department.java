/*
 * Models one department in a tree. Each Department holds child departments and a GroupList of
 * groups, and addDepartment links a child by setting its pid to this did and its level to one
 * deeper. The getters create empty lists on first use, so callers can add to them without null
 * checks; the count methods report zero without creating anything. Instances pass between Android
 * components as a Parcelable, and writeToParcel and readFromParcel handle the same fields in the
 * same order.
 */
package com.ixlanex.ptt.ddt.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlanex.echat.model.Group;

import java.util.ArrayList;
import java.util.List;

public class Department implements Parcelable {

	public long did;
	public long pid;
	public String name;
	/**
	 * Depth in the tree: 0 for a department never added under another; addDepartment sets a child
	 * to its parent's level plus one, so a child of a level-2 department gets level 3.
	 */
	public int level = 0;

	/**
	 * Stays null until getDepartments, addDepartment or readFromParcel creates it, which is why
	 * getDepartmentCount checks for null.
	 */
	public ArrayList<Department> departments = null;
	public GroupList groups;

	public Department() {

	}

	public Department(Parcel in) {
		readFromParcel(in);
	}

	public long getId() {
		return did;
	}

	public void setId(long id) {
		this.did = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Creates and keeps the list on first call, so items added to the returned list show up in
	 * this department.
	 */
	public ArrayList<Department> getDepartments() {
		if (departments == null) {
			departments = new ArrayList<Department>();
		}
		return departments;
	}

	public void setDepartments(ArrayList<Department> departments) {
		this.departments = departments;
	}

	public List<Group> getGroups() {
		if (groups == null) {
			groups = new GroupList(0);
		}
		return groups;
	}

	/**
	 * Wraps the given list in a new GroupList with uid 0 by copying its elements; a null list
	 * gives an empty GroupList.
	 */
	public void setGroups(List<Group> groups) {
		this.groups = new GroupList(groups);
	}

	public void setGroups(GroupList groups) {
		this.groups = groups;
	}

	public int getDepartmentCount() {
		return departments == null ? 0 : departments.size();
	}

	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	public Department addGroup(Group group) {
		if (groups == null) {
			this.groups = new GroupList(0);
		}
		this.groups.add(group);
		return this;
	}

	public Department addDepartment(Department department) {
		if (departments == null) {
			this.departments = new ArrayList<Department>();
		}
		// Overwrites the child's pid and level so it fits under this department, whatever values
		// it held before; the child's own descendants keep the levels they already had.
		department.pid = did;
		department.level = level + 1;
		this.departments.add(department);
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order (pid, did, name, level, departments, groups) must match the read order
		// in readFromParcel.
		parcel.writeLong(pid);
		parcel.writeLong(did);
		parcel.writeString(name);
		parcel.writeInt(level);
		// both lists are always written so readFromParcel stays in step
		parcel.writeList(departments);
		parcel.writeList(groups);
	}

	public void readFromParcel(Parcel in) {
		pid = in.readLong();
		did = in.readLong();
		name = in.readString();
		level = in.readInt();
		// When no list comes back from the parcel, an empty list is put in its place, so
		// departments is non-null after unparcelling.
		departments = in.readArrayList(Department.class.getClassLoader());
		if (departments == null) {
			departments = new ArrayList<Department>();
		}
		// The GroupList constructor accepts a null list, so groups is also non-null after reading.
		groups = new GroupList(in.readArrayList(Group.class.getClassLoader()));
	}

	/**
	 * Android uses this to rebuild a Department from a Parcel through the Parcel constructor, and
	 * to allocate typed arrays.
	 */
	public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
		@Override
		public Department createFromParcel(Parcel in) {
			return new Department(in);
		}

		@Override
		public Department[] newArray(int size) {
			return new Department[size];
		}

	};

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(Department.class.getSimpleName());
		sb.append(">did:");
		sb.append(did);
		sb.append(" pid:");
		sb.append(pid);
		sb.append(" name:");
		sb.append(name);
		sb.append(" level:");
		sb.append(level);
		sb.append(" departments:/n");
		sb.append(departments);
		sb.append(" groups:/n");
		sb.append(groups);
		return sb.toString();
	}

}
