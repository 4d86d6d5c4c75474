/*
 * List adapter for script log entries, where each row shows a name, a size and either a selection
 * checkbox or an arrow, chosen by the manage flag. Rows are recycled through a ViewHolder kept in
 * the view's tag. Each checkbox writes its state straight into the ScriptLog at its position, so
 * the list passed in always holds the current selection. The adapter keeps that list itself, not a
 * copy, so the caller's changes appear after the list view is refreshed.
 */
package com.zalrezo.elfin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.entity.ScriptLog;
import com.zalrezo.elfin.log.CommonLog;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;

import java.util.ArrayList;

public class ScriptLogListViewAdapter extends BaseAdapter {

    private CommonLog commonLog = new CommonLog();

    private Context context;

    private AppContext appContext;

    private ArrayList<ScriptLog> scriptLogList;

    private LayoutInflater layoutInflater;

    /**
     * When true, rows show checkboxes for picking logs. setManage only sets the flag, so rows
     * already drawn keep their old look until getView runs again.
     */
    private boolean isManage;

    public ScriptLogListViewAdapter(Context context, ArrayList<ScriptLog> scriptLogs) {
        this.context = context;
        this.appContext = (AppContext) context.getApplicationContext();
        this.scriptLogList = scriptLogs;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return scriptLogList.size();
    }

    @Override
    public Object getItem(int position) {
        return scriptLogList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when entries before them are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.litview_item_scriptlog, null);
            viewHolder = new ViewHolder();
            viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_listviewitem_scriptlog_size);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_listviewitem_scriptlog_name);
            viewHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_listviewitem_scriptlog_select);
            viewHolder.imgArrow = (ImageView) convertView.findViewById(R.id.img_listviewitem_scriptlog_select);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already has its holder in the tag, so no new lookups are needed.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ScriptLog scriptLog = scriptLogList.get(position);
        if (isManage) {
            viewHolder.cbSelect.setVisibility(View.VISIBLE);
            viewHolder.imgArrow.setVisibility(View.GONE);
        } else {
            viewHolder.cbSelect.setVisibility(View.GONE);
            viewHolder.imgArrow.setVisibility(View.VISIBLE);
        }
        viewHolder.tvSize.setText(scriptLog.getSize());
        viewHolder.tvName.setText(scriptLog.getName());
        // The listener is replaced before setChecked. On a recycled row the old listener still
        // points at the previous position, and setChecked would otherwise write this row's state
        // into that other entry. With the new listener in place, the call only writes back the
        // value this entry already holds.
        viewHolder.cbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener(position));
        viewHolder.cbSelect.setChecked(scriptLog.isSelect());

        return convertView;
    }

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean isManage) {
        this.isManage = isManage;
    }

    static class ViewHolder {
        TextView tvSize;
        TextView tvName;
        CheckBox cbSelect;
        ImageView imgArrow;
    }

    /**
     * Captures the row's position when the row is bound. It reads and updates the entry at that
     * index in the shared list.
     */
    private class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public OnCheckedChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // 选择要删除的日志 列表
            ScriptLog scriptLog = scriptLogList.get(position);
            scriptLog.setSelect(isChecked);
        }
    }
}
