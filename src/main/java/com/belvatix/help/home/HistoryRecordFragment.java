/*
 * Shows a two-tab history screen: one tab lists scan records and the other lists search records
 * grouped by search type, both read from the database through the two DAO objects. The adapters
 * keep no data of their own and read the fragment's list fields each time they are called, so
 * reloading or clearing those fields changes what the lists show. The trash button switches both
 * lists to delete adapters with checkboxes and sets del_flag to 1. Row taps then toggle record ids
 * in scanIdList or searchIdList, and the confirm button deletes the picked ids, or every record if
 * none are picked, for the tab held in tabIndex. onCreateView must run init, then setAdapter, then
 * setListener, because each step uses fields set by the step before it.
 */
package com.belvatix.help.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.bo.ScanHistory;
import com.belvatix.help.bo.SearchHistory;
import com.belvatix.help.custom.AsyncImageView;
import com.belvatix.help.db.dao.impl.ScanHistoryDaoImpl;
import com.belvatix.help.db.dao.impl.SearchHistoryDaoImpl;
import com.belvatix.help.scan.ScanProductActivity;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描-搜索历史记录
 *
 */
public class HistoryRecordFragment extends Fragment {
    private ExpandableListView lv_search_history;
    private ListView lv_scan_history;
    private Button iv_del;
    private Button btn_back,iv_sure_del;
    private TextView tv_title;
    /**
     * Pairs by index with titles: tab 0 is the scan list and tab 1 the search list, which is the
     * mapping the confirm-delete handler relies on when it tests tabIndex for 0 or 1.
     */
    private int[] layRes = {R.id.ll_scan_history, R.id.ll_search_history};
    private String[] titles = {"扫描", "搜索"};
    private TabHost tabHost;
    private SearchHistoryAdapter searchHistoryAdapter;
    private ScanHistoryDetailAdapter scanHistoryAdapter;
    //业务层
    private ScanHistoryDaoImpl scanHistoryDao;
    /**
     * Created in init from the activity context; setAdapter and the delete handlers query and
     * delete through these two objects.
     */
    private SearchHistoryDaoImpl searchHistoryDao;
    private List<ScanHistory> scanHistoryList;
    //加载分组和明细的list
    private List<String> searchGroupList;
    /**
     * Parallel to searchGroupList: the entries at index i belong to the group name at index i.
     * Both lists must always grow and shrink together.
     */
    private List<List<SearchHistory>> searchHistoryList;
    //适配器
    private DelScanHistoryAdapter delScanHistoryAdapter;
    private DelSearchHistoryAdapter delSearchHistoryAdapter;
    //删除标记
    private int del_flag =0;
    /**
     * Holds the ids of checked scan rows as strings. The delete adapter converts ids with +"" and
     * the click handler uses toString(), so the same id produces the same string and contains()
     * matches.
     */
    private List<String> scanIdList = new ArrayList<String>();
    /**
     * Holds the ids of checked search rows, read from the tv_search_id text that
     * DelSearchHistoryAdapter writes.
     */
    private List<String> searchIdList = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		/* 加载主Tab界面布局  */
        View view = inflater.inflate(R.layout.history_record, container, false);
        //初始化
        init(view);
        //设置数据
        setAdapter();
        //设置监听
        setListener();

        return view;
    }
    /**
     * 初始化
     *
     * @param view
     */
    private void init(View view) {
        // The TabHost is looked up by id rather than supplied by a TabActivity, so setup() must be
        // called before any tab is added.
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        lv_scan_history = (ListView) view.findViewById(R.id.lv_scan_history);
        lv_search_history = (ExpandableListView) view.findViewById(R.id.lv_search_history);
        // Removes the default group arrow; the group row layout draws its own expanded or
        // collapsed icon in iv_expanded_s.
        lv_search_history.setGroupIndicator(null);
        iv_del = (Button) view.findViewById(R.id.iv_del);
        iv_sure_del = (Button) view.findViewById(R.id.iv_sure_del);
        btn_back = (Button) view.findViewById(R.id.btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        //标题
        tv_title.setText(getString(R.string.history_record));

        //定义并设置Tab
        tabHost.setup();
        //添加分页
        for (int i = 0; i < layRes.length; i++) {
            // Each tab gets the content view already present in the layout, so the two lists exist
            // before their tabs are added.
            TabHost.TabSpec myTab = tabHost.newTabSpec("tabSpec" + i);
            //设置名称
            myTab.setIndicator(titles[i]);
            //设置要显示的layout
            myTab.setContent(layRes[i]);
            //添加到TabHost标签中
            tabHost.addTab(myTab);
        }
        //控制Tab组件的大小
        updateTab();
        // The DAOs need the attached activity as context, which is available by the time
        // onCreateView runs.
        scanHistoryDao = new ScanHistoryDaoImpl(getActivity());
        searchHistoryDao = new SearchHistoryDaoImpl(getActivity());
    }
    /**
     * 控制组件大小
     */
    private void updateTab() {
        //获取Resources对象
        Resources resource = getActivity().getResources();
        // Converts the 40dp tab height to pixels, rounding by adding 0.5 before the cast. For
        // example, density 2.0 gives 80.5, which becomes 80 px, and density 1.5 gives 60.5, which
        // becomes 60 px.
        float density = resource.getDisplayMetrics().density;

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View child = tabHost.getTabWidget().getChildAt(i);
            //设置Tab高度
            child.getLayoutParams().height = (int) (density * 40 + 0.5f);
            //设置size
            TextView tv = (TextView) child.findViewById(android.R.id.title);
            tv.setTextSize(20);
            // The cast requires the tab indicator's title to sit inside a RelativeLayout. A value
            // of 0 clears the bottom-alignment rule so that the centering rule alone places the
            // text.
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) tv.getLayoutParams());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            tv.setLayoutParams(params);

            //设置字体颜色
            if (tabHost.getCurrentTab() == i) {
                // 选中
                child.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj2));
                tv.setTextColor(getActivity().getResources().getColorStateList(R.color.tab_color2));
            } else {//不是当前Tab，背景色统一，字体颜色统一
                // 非选中
                child.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj2));
                tv.setTextColor(getActivity().getResources().getColorStateList(R.color.tab_color1));
            }
        }
    }
    /**
     * 为ListView设置Adapter
     */
    private void setAdapter() {
        //历史记录列表从数据库中加载
        scanHistoryList = scanHistoryDao.queryAllHistoryData();
        scanHistoryAdapter = new ScanHistoryDetailAdapter();
        lv_scan_history.setAdapter(scanHistoryAdapter);

        // Builds searchGroupList and searchHistoryList before the expandable adapter first asks
        // for its group count.
        loadSearchRecord();
        searchHistoryAdapter= new SearchHistoryAdapter();
        lv_search_history.setAdapter(searchHistoryAdapter);

        expandGroup();
    }
    /**
     * 自动展开
     */
    public void expandGroup() {
        // Takes the row count once and then expands groups 0 through count-1, so the search
        // entries are open without a tap. It is called again after every adapter swap.
        int gCount = lv_search_history.getCount();
        for (int i = 0; i < gCount; i++) {
            lv_search_history.expandGroup(i);
        }
    }

    /**
     * Adds a group only when its query returns at least one record, so group positions do not map
     * to fixed types. For example, if type 2 has no rows, the groups are for types 1, 3, 5, 6 and
     * 9, and group 1 holds the type 3 records.
     */
    protected void addData(String groupName, int type) {
        List<SearchHistory> list = searchHistoryDao.queryByType(type);
        if (list != null && list.size() != 0) {
            searchGroupList.add(groupName);
            searchHistoryList.add(list);
        }
    }
    /**
     * 设置列表、页签及按钮的监听
     */
    private void setListener() {
        //setOnItemClickListener设置item的点击监听
        lv_scan_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tag is the ViewHolder that the active scan adapter stored. In normal mode
                // its checkbox is null, which is why the checkbox is touched only in the del_flag
                // != 0 branch.
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                if (del_flag ==0) {
                    // Normal mode opens ScanProductActivity with the row's displayed number as the
                    // scan result and "fg" set to -1.
                    String number = viewHolder.tv_s_number.getText().toString();
                    Intent intent = new Intent(getActivity(), ScanProductActivity.class);
                    intent.putExtra(BelvatixConstant.SCAN_RESULT_TEXT, number);
                    intent.putExtra("fg", -1);
                    startActivity(intent);
                } else {
                    // The tag on tv_s_number is the record id set by the adapter. Toggling the
                    // checkbox and the list together keeps them in step, and the adapter later
                    // restores the checkbox from scanIdList when rows are recycled.
                    String scanId = viewHolder.tv_s_number.getTag().toString();
                    if(viewHolder.cbx_s_del.isChecked()){
                        viewHolder.cbx_s_del.setChecked(false);
                        scanIdList.remove(scanId);
                    }else{
                        viewHolder.cbx_s_del.setChecked(true);
                        scanIdList.add(scanId);
                    }
                }

            }

        });
        //setOnChildClickListener 设置二级条目的点击监听
        lv_search_history.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view,
                                        int groupPosition, int childPosition, long id) {
                // The holder fields present depend on which adapter built the row: the normal one
                // fills tv_search_type, and the delete one fills cbx_s_del and tv_search_id. Each
                // branch below reads only the fields its own mode provides.
                ChildViewHolder childViewHolder = (ChildViewHolder) view.getTag();
                if (del_flag == 0) {
                    Integer.parseInt(childViewHolder.tv_search_type.getText().toString());
                } else {
                    // tv_search_id is filled only by DelSearchHistoryAdapter, which is the only
                    // adapter attached while del_flag is 1.
                    String strId = childViewHolder.tv_search_id.getText().toString();
                    if (childViewHolder.cbx_s_del.isChecked()) {
                        childViewHolder.cbx_s_del.setChecked(false);
                        searchIdList.remove(strId);
                    } else {
                        childViewHolder.cbx_s_del.setChecked(true);
                        searchIdList.add(strId);
                    }
                }

                // Returning false reports the click as not consumed, so the ExpandableListView's
                // default child-click handling still runs.
                return false;
            }
        });

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // While in delete mode, the hint toast is shown again whenever the user switches
                // tabs.
                if (del_flag ==1) {
                    BelvatixUtil.toastLongShow(getActivity(), "提示:不选择，则默认删除所有记录！");
                }

                TabWidget tw = tabHost.getTabWidget();
                // The confirm button reads tabIndex to choose which list to delete from. Checked
                // ids in the other tab's list are kept when the tab changes.
                tabIndex = tabHost.getCurrentTab();
                // Repaints the tab colours the same way updateTab does, but leaves the sizes
                // alone, since those were set once in init.
                for (int i = 0; i < tw.getChildCount(); i++) {
                    View child = tw.getChildAt(i);
                    TextView tv = (TextView) child.findViewById(android.R.id.title);
                    if (tabHost.getCurrentTab() == i) {
                        // 选中
                        child.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj2));
                        tv.setTextColor(getActivity().getResources().getColorStateList(R.color.tab_color2));
                    } else {//不是当前Tab，背景色统一，字体颜色统一
                        // 非选中
                        child.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj2));
                        tv.setTextColor(getActivity().getResources().getColorStateList(R.color.tab_color1));
                    }
                }
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BelvatixUtil.toastLongShow(getActivity(), "提示:不选择，则默认删除所有记录！");
                // Each entry into delete mode attaches new delete adapters over the same list
                // fields, then re-expands the groups because the new adapter starts with them
                // collapsed.
                delScanHistoryAdapter = new DelScanHistoryAdapter();
                lv_scan_history.setAdapter(delScanHistoryAdapter);

                delSearchHistoryAdapter= new DelSearchHistoryAdapter();
                lv_search_history.setAdapter(delSearchHistoryAdapter);
                expandGroup();

                // del_flag is set in the same handler that swaps the adapters, so the click
                // listeners never see a row from the other mode's adapter.
                del_flag = 1;
                iv_del.setVisibility(View.GONE);
                btn_back.setVisibility(View.VISIBLE);
                iv_sure_del.setVisibility(View.VISIBLE);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resumeDefault();
            }
        });
        iv_sure_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // msg stays empty only if tabIndex is neither 0 nor 1, which cannot happen with
                // the two tabs created in init.
                String msg ="";
                if(tabIndex ==0){
                    // An empty scan list returns with a toast and opens no dialog.
                    if(scanHistoryList.size()==0){
                        BelvatixUtil.toastShortShow(getActivity(), "暂无扫描历史记录");
                        return;
                    }
                    if(scanIdList.size()==0){
                        msg = "确定要删除所有扫描记录吗？";
                    }else{
                        msg = "确定要删除所选的扫描记录吗？";
                    }
                }else if(tabIndex ==1){
                   // searchHistoryList is empty when no search type has records, because addData
                   // skips empty groups.
                   if(searchHistoryList.size()==0){
                       BelvatixUtil.toastShortShow(getActivity(), "暂无搜索历史记录，无法删除");
                       return;
                   }
                    // With nothing checked, the dialog asks whether to delete every search record,
                    // and the confirm action then calls deleteAll.
                    if(searchIdList.size()==0){
                        msg = "确定要删除所有搜索记录吗？";
                    }else{
                        msg = "确定要删除所选的搜索记录吗？";
                    }
                }
                // Deletion happens only in the positive-button callback, so cancelling leaves the
                // database and both id lists unchanged.
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage(msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // tabIndex is read again at confirm time, and that value decides
                                // which table is deleted from.
                                if(tabIndex ==0){
                                    if(scanIdList.size()==0){
                                        // With no selection, the in-memory list is cleared and
                                        // every row is deleted. With a selection, only those ids
                                        // are deleted and the list is reloaded, so it matches the
                                        // database.
                                        scanHistoryList.clear();
                                        scanHistoryDao.deleteAll();
                                    }else{
                                        scanHistoryDao.deleteBy(scanIdList);
                                        scanHistoryList = scanHistoryDao.queryAllHistoryData();
                                    }
                                    // The selection is cleared after deleting, and a new delete
                                    // adapter redraws the list, so the screen stays in delete mode
                                    // with no boxes checked.
                                    scanIdList.clear();
                                    delScanHistoryAdapter = new DelScanHistoryAdapter();
                                    lv_scan_history.setAdapter(delScanHistoryAdapter);
                                }else {
                                    if(searchIdList.size() ==0){
                                        // Both parallel lists are cleared together so that group
                                        // and child indexes stay aligned.
                                        searchGroupList.clear();
                                        searchHistoryList.clear();
                                        searchHistoryDao.deleteAll();

                                    }else{
                                        searchHistoryDao.deleteBy(searchIdList);
                                        // Rebuilding through loadSearchRecord drops any group
                                        // whose records were all deleted, since addData skips
                                        // empty query results.
                                        loadSearchRecord();
                                    }

                                    searchIdList.clear();
                                    delSearchHistoryAdapter= new DelSearchHistoryAdapter();
                                    lv_search_history.setAdapter(delSearchHistoryAdapter);
                                    // The new adapter's groups start collapsed, so they are
                                    // expanded again after the swap.
                                    expandGroup();
                                }

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
    }
    /**
     * Replaces both list fields with new lists rather than clearing them. The adapters read the
     * fields on every call, so they pick up the new lists without being rebuilt.
     */
    public void loadSearchRecord() {
        searchGroupList = new ArrayList<String>();
        searchHistoryList = new ArrayList<List<SearchHistory>>();
        // The labels map in order to DAO type codes 1, 2, 3, 5, 6 and 9. A type that is not
        // queried here never appears in the list.
        String[] arr = new String[]{"登记证号搜索", "许可证号搜索", "批件证号搜索", "企业搜索", "作物搜索", "有效成分搜索"};
        addData(arr[0], 1);
        addData(arr[1], 2);
        addData(arr[2], 3);
        addData(arr[3], 5);
        addData(arr[4], 6);
        addData(arr[5], 9);

    }
    /**
     * Starts at 0 to match the first tab, which TabHost selects by default; only the tab-change
     * listener updates it.
     */
    private int tabIndex = 0;//页签选择下标
    /*******扫描历史记录明细*******/
    class ScanHistoryDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the fragment's current list on every call, so reassigning scanHistoryList
            // after a delete takes effect at the next notify or adapter swap.
            return scanHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return scanHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // The row layout is inflated only when no recycled view is offered, and the found
            // views are cached in the tag. Recycled rows reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.scanhistory_item, null);
                viewHolder.iv_his_img = (AsyncImageView) convertView.findViewById(R.id.iv_his_img);
                viewHolder.tv_pro_n = (TextView) convertView.findViewById(R.id.tv_pro_n);
                viewHolder.tv_scan_tm = (TextView) convertView.findViewById(R.id.tv_scan_tm);
                viewHolder.tv_s_number = (TextView) convertView.findViewById(R.id.tv_s_number);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ScanHistory his = scanHistoryList.get(position);
            viewHolder.tv_pro_n.setText(his.getProductName());
            viewHolder.tv_scan_tm.setText(his.getScanTime());
            viewHolder.tv_s_number.setText(his.getNumber());
            // Stores the record id on the number view, and the item click handler reads it back as
            // the id to delete.
            viewHolder.tv_s_number.setTag(his.getId());

            // Builds the server URL from the host constant plus the stored image path. If the path
            // contains no_pic, an empty local path is passed instead, and R.drawable.no_pic is
            // given as the placeholder. getImageUrl must be non-null here because contains is
            // called on it.
            String loadPath = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1+"/client/get_img.htm?ph=" +his.getImageUrl();
            String imagePath = his.getImageUrl();
            if(imagePath.contains("no_pic")){
                imagePath="";
            }
            viewHolder.iv_his_img.asyncLoadImage(getActivity(), imagePath, loadPath, R.drawable.no_pic);
            return convertView;
        }
    }
    /**
     * Shared by both scan adapters. cbx_s_del is filled only by DelScanHistoryAdapter, whose row
     * layout contains the checkbox.
     */
    class ViewHolder {
        AsyncImageView iv_his_img;
        TextView tv_pro_n, tv_scan_tm, tv_s_number;
        CheckBox cbx_s_del;
    }
    /*****搜索历史记录*******/
    class SearchHistoryAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return searchHistoryList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ChildViewHolder childViewHolder = null;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = View.inflate(getActivity(), R.layout.searchhistory_item, null);
                childViewHolder.tv_search_id = (TextView) convertView.findViewById(R.id.tv_search_id);
                childViewHolder.tv_value_1 = (TextView) convertView.findViewById(R.id.tv_value_1);
                childViewHolder.tv_value_2 = (TextView) convertView.findViewById(R.id.tv_value_2);
                childViewHolder.tv_search_time = (TextView) convertView.findViewById(R.id.tv_search_time);
                childViewHolder.tv_search_type = (TextView) convertView.findViewById(R.id.tv_search_type);

                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // Indexes the child list by group position, so the group and child lists must stay
            // parallel.
            SearchHistory history = searchHistoryList.get(groupPosition).get(childPosition);
            childViewHolder.tv_value_1.setText(history.getValue1());
            childViewHolder.tv_value_2.setText(history.getValue2());
            childViewHolder.tv_search_time.setText(history.getSearchTime());
            // Writes the type code into a view so the child click handler can read it back with
            // parseInt.
            childViewHolder.tv_search_type.setText(history.getType() + "");


            // Hides a value line when it is empty, and shows it again otherwise, because a
            // recycled row may still carry the visibility from an earlier record.
            if (childViewHolder.tv_value_1.getText().length() == 0) {
                childViewHolder.tv_value_1.setVisibility(View.GONE);
            } else {
                childViewHolder.tv_value_1.setVisibility(View.VISIBLE);
            }
            if (childViewHolder.tv_value_2.getText().length() == 0) {
                childViewHolder.tv_value_2.setVisibility(View.GONE);
            } else {
                childViewHolder.tv_value_2.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return searchHistoryList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return searchGroupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return searchGroupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.searchhistory_group_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_group_n);
            tv.setText(getGroup(groupPosition).toString());

            ImageView image = (ImageView) convertView.findViewById(R.id.iv_expanded_s);
            // Swaps the arrow drawable to match the group's expanded state, standing in for the
            // default indicator removed in init.
            if (isExpanded) {
                image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btf_1));
            } else {
                image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ltf_1));
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, and those shift when records are deleted, so they are
            // reported as not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
    /**
     * Shared by both search adapters. Each adapter fills only the fields its layout and the
     * matching click branch need, leaving the others null.
     */
    public class ChildViewHolder {
        public TextView tv_search_id, tv_value_1, tv_value_2, tv_search_time;
        TextView tv_search_type;
        public CheckBox cbx_s_del;
    }
    /**
     * 扫描历史记录适配器(删除功能)
     *
     */
    class DelScanHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scanHistoryList.size();
        }

        @Override
        public Object getItem(int position) {

            return scanHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Uses the checkbox variant of the row layout. The rest of the binding matches
                // ScanHistoryDetailAdapter.
                convertView = View.inflate(getActivity(), R.layout.scanhistory_item_1, null);
                viewHolder.iv_his_img = (AsyncImageView) convertView.findViewById(R.id.iv_his_img);
                viewHolder.tv_pro_n = (TextView) convertView.findViewById(R.id.tv_pro_n);
                viewHolder.tv_scan_tm = (TextView) convertView.findViewById(R.id.tv_scan_tm);
                viewHolder.tv_s_number = (TextView) convertView.findViewById(R.id.tv_s_number);
                viewHolder.cbx_s_del = (CheckBox) convertView.findViewById(R.id.cbx_s_del);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ScanHistory his = scanHistoryList.get(position);
            viewHolder.tv_pro_n.setText(his.getProductName());
            viewHolder.tv_scan_tm.setText(his.getScanTime());
            viewHolder.tv_s_number.setText(his.getNumber());
            viewHolder.tv_s_number.setTag(his.getId());
            viewHolder.cbx_s_del.setTag(his.getNumber());

            // Recycled rows keep their last checkbox state, so the checked state is reset from
            // scanIdList on every bind. Otherwise checks would appear on the wrong records after
            // scrolling.
            String scanId = his.getId()+"";
            if(scanIdList.contains(scanId)){
                viewHolder.cbx_s_del.setChecked(true);
            }else{
                viewHolder.cbx_s_del.setChecked(false);
            }

            String loadPath = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1+"/client/get_img.htm?ph=" +his.getImageUrl();
            String imagePath = his.getImageUrl();
            if(imagePath.contains("no_pic")){
                imagePath="";
            }
            viewHolder.iv_his_img.asyncLoadImage(getActivity(), imagePath, loadPath, R.drawable.no_pic);
            return convertView;
        }
    }
    /**
     * 搜索历史记录的适配器(删除功能)
     *
     */
    class DelSearchHistoryAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return searchHistoryList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ChildViewHolder childViewHolder = null;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = View.inflate(getActivity(), R.layout.searchhistory_item_1, null);
                childViewHolder.cbx_s_del = (CheckBox) convertView.findViewById(R.id.cbx_s_del);
                childViewHolder.tv_search_id = (TextView) convertView.findViewById(R.id.tv_search_id);
                childViewHolder.tv_value_1 = (TextView) convertView.findViewById(R.id.tv_value_1);
                childViewHolder.tv_value_2 = (TextView) convertView.findViewById(R.id.tv_value_2);
                childViewHolder.tv_search_time = (TextView) convertView.findViewById(R.id.tv_search_time);

                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            SearchHistory history = searchHistoryList.get(groupPosition).get(childPosition);
            // The id string is written both into tv_search_id, which the click handler reads, and
            // into the checkbox state check, so both use the same text.
            String  searchId = history.getId()+"";
            childViewHolder.cbx_s_del.setTag(searchId);
            if(searchIdList.contains(searchId)){
                childViewHolder.cbx_s_del.setChecked(true);
            }else{
                childViewHolder.cbx_s_del.setChecked(false);
            }

            childViewHolder.tv_search_id.setText(searchId);
            childViewHolder.tv_search_time.setText(history.getSearchTime());
            childViewHolder.tv_value_1.setText(history.getValue1());
            childViewHolder.tv_value_2.setText(history.getValue2());

            if(childViewHolder.tv_value_1.getText().length()==0){
                childViewHolder.tv_value_1.setVisibility(View.GONE);
            }else{
                childViewHolder.tv_value_1.setVisibility(View.VISIBLE);
            }
            if(childViewHolder.tv_value_2.getText().length()==0){
                childViewHolder.tv_value_2.setVisibility(View.GONE);
            }else{
                childViewHolder.tv_value_2.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 when there are no groups at all; otherwise it reads the given group's
            // child count.
            return searchHistoryList.size()==0?0:searchHistoryList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return searchGroupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return searchGroupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.searchhistory_group_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_group_n);
            tv.setText(getGroup(groupPosition).toString());

            ImageView image = (ImageView) convertView.findViewById(R.id.iv_expanded_s);
            if (isExpanded) {
                image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btf_1));
            } else {
                image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ltf_1));
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
    /**
     * 退出删除模式，恢复默认列表
     */
    public void resumeDefault(){
        // Returns the buttons and del_flag to the browsing state. scanIdList and searchIdList are
        // not cleared here, so ids checked earlier are shown checked again the next time delete
        // mode starts.
        del_flag = 0;
        iv_del.setVisibility(View.VISIBLE);
        btn_back.setVisibility(View.GONE);
        iv_sure_del.setVisibility(View.GONE);

        // Reattaches the original adapters, which read the same list fields. notifyDataSetChanged
        // makes them show any deletions made while in delete mode.
        lv_scan_history.setAdapter(scanHistoryAdapter);
        scanHistoryAdapter.notifyDataSetChanged();

        lv_search_history.setAdapter(searchHistoryAdapter);
        searchHistoryAdapter.notifyDataSetChanged();

        // Re-expands the search groups, because setting the adapter again leaves them collapsed.
        expandGroup();
    }
}
