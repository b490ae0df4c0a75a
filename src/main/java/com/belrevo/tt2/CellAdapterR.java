/*
 * Adapter that lists SpkMode entries in reverse order, position 0 showing the last element, with
 * cell_leftr for type "z" entries and cell_rightr for the rest. Each row fills three text views
 * from getYtxt, getDtxt and getHear.
 */
package com.belrevo.tt2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CellAdapterR extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SpkMode> modelist;

    public CellAdapterR(Context context, List<SpkMode> people) {
        mInflater = LayoutInflater.from(context);
        modelist = people;
    }

    /**
     * Only swaps the list reference; nothing here notifies the view.
     */
    public void setData(List<SpkMode> newPeopleList) {
        modelist = newPeopleList;
    }

    public int getCount() {
        return modelist.size();
    }

    // 获得某一位置的数据  
    public Object getItem(int position) {
        // Example: with 4 entries, position 1 maps to index 2.
        return modelist.get(getCount() - position - 1);
    }

    // 获得唯一标识  
    public long getItemId(int position) {
        return position;
    }

    // 获得View的类型数量  
    public int getViewTypeCount() {
        return 2;
    }

    // 获得某一位置的View类型  
    public int getItemViewType(int position) {
        // Type 0 for "z", 1 otherwise; this keeps recycled rows matched to the layout getView
        // inflated for them.
        SpkMode entity = modelist.get(getCount() - position - 1);
        return entity.getType().equals("z") ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SpkMode entity = modelist.get(getCount() - position - 1);
        ViewHolder viewHolder = null;

        // The layout is chosen only on inflation; a recycled view is taken to have the right one
        // because the list hands it back by view type.
        if (convertView == null) {
            // 根据之前定义好的类型  
            // 填充在type1和type2的UI不一样  
            if (entity.getType().equals("z")) {
                convertView = mInflater.inflate(R.layout.cell_leftr, null);
            } else {
                convertView = mInflater.inflate(R.layout.cell_rightr, null);
            }

            viewHolder = new ViewHolder();
            viewHolder.tvContent = convertView
                    .findViewById(R.id.txtCon);
            viewHolder.tvdContent = convertView
                    .findViewById(R.id.txtdCon);
            // Both layouts need a txtlr view, since the lookup runs on whichever one was inflated.
            viewHolder.tvt = convertView
                    .findViewById(R.id.txtlr);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 填充数据  

        viewHolder.tvContent.setText(entity.getYtxt());
        viewHolder.tvdContent.setText(entity.getDtxt());
        viewHolder.tvt.setText(entity.getHear());

        return convertView;
    }

    static class ViewHolder {
        public TextView tvContent;
        public TextView tvdContent;
        public TextView tvt;
    }

}
