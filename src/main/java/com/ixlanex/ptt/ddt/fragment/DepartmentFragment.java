/*
 * Shows groups as a foldable department tree in a ListView. The tree is flattened into rows by
 * buildRows. Row 0 always means all groups. Each department row is followed, when its did is in
 * expanded, by its groups and then its subdepartments, one level deeper. A department tap toggles
 * its did and rebuilds. A group or "all" tap tells MainActivity to watch that gid, or 0 for all. A
 * department event on the EventBus replaces the root and collapses everything but the root.
 */
package com.ixlanex.ptt.ddt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlanex.echat.model.Group;
import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.BaseFragment;
import com.ixlanex.ptt.ddt.data.DepartmentManager;
import com.ixlanex.ptt.ddt.entities.Department;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Group list: the department tree with its groups, departments folding open on a click. The first
 * row watches all groups (gid 0); picking a group watches it.
 */
public class DepartmentFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "DepartmentFragment";

    private Department root;
    /**
     * Dids of the departments shown open; only departments in this set list their children.
     */
    private Set<Long> expanded = new HashSet<Long>();
    /**
     * The flat list the adapter shows, rebuilt from root and expanded after each change.
     */
    private List<Row> rows = new ArrayList<Row>();
    private TreeAdapter adapter;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_department, container, false);
        ListView listView = (ListView) findViewById(R.id.list1);
        // The adapter must exist before setRoot, because buildRows calls notifyDataSetChanged on
        // it.
        adapter = new TreeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // exists.
        EventBus.getDefault().register(this);
        setRoot(DepartmentManager.instance().getDepartmentRoot());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Runs on the main thread for events tagged "department", so rows change only on the UI
     * thread.
     */
    @Subscriber(tag = "department", mode = ThreadMode.MAIN)
    public void onDepartment(Department department) {
        setRoot(department);
    }

    private void setRoot(Department department) {
        root = department;
        // A new tree resets folding: only the root starts open, and a null root leaves just the
        // "all" row.
        expanded.clear();
        if (root != null) {
            expanded.add(root.did);
        }
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        // The "all groups" row has neither department nor group, and onItemClick and getView read
        // it that way.
        rows.add(new Row(null, null, 0));
        if (root != null) {
            addRows(root, 0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Department levels are counted here: departments read from the server all keep level 0.
     */
    private void addRows(Department department, int level) {
        rows.add(new Row(department, null, level));
        // For example, root R with groups g1 and g2 and a closed child D gives rows all(0), R(0),
        // g1(1), g2(1), D(1).
        if (expanded.contains(department.did)) {
            for (Group group : department.getGroups()) {
                rows.add(new Row(null, group, level + 1));
            }
            for (Department d : department.getDepartments()) {
                addRows(d, level + 1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Row row = rows.get(position);
        if (row.department != null) {
            // Set.remove returns false when the did was absent, so one tap opens a closed
            // department and closes an open one.
            if (!expanded.remove(row.department.did)) {
                expanded.add(row.department.did);
            }
            buildRows();
        } else {
            ((MainActivity) getActivity()).setWatchGroup(row.group != null ? row.group.gid : 0, getLogTag());
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Exactly one of department or group is set, except for the "all" row, where both are null.
     */
    private static class Row {
        final Department department;
        final Group group;
        final int level;

        Row(Department department, Group group, int level) {
            this.department = department;
            this.group = group;
            this.level = level;
        }
    }

    private class TreeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Row getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, since rows has no stable key across rebuilds.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.department_item, parent, false);
            }
            ImageView tree = (ImageView) convertView.findViewById(R.id.img1);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView text = (TextView) convertView.findViewById(R.id.text1);
            Row row = getItem(position);
            // Indents 20 dp per level; at density 2.0, a level 2 row gets 80 px of left padding.
            int indent = (int) (row.level * 20 * convertView.getResources().getDisplayMetrics().density);
            convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
            if (row.department != null) {
                tree.setVisibility(View.VISIBLE);
                // tree_ex marks an open department and tree_ec a closed one.
                tree.setImageResource(expanded.contains(row.department.did) ? R.drawable.tree_ex : R.drawable.tree_ec);
                icon.setImageResource(R.drawable.ic_department);
                text.setText(row.department.getName());
            } else {
                // INVISIBLE keeps the arrow's space, so group names line up with department names.
                tree.setVisibility(View.INVISIBLE);
                icon.setImageResource(R.drawable.ic_group);
                // A null group means the "all groups" row.
                text.setText(row.group != null ? row.group.name : getString(R.string.lable_group_all));
            }
            return convertView;
        }
    }
}
