/*
 * Adapter that lists SpkMode entries in reverse order, so position 0 shows the last element of the
 * list; every lookup uses index getCount() - position - 1. Entries of type "z" use cell_left and
 * all others cell_right, each row showing getYtxt and getDtxt.
 */
package com.belrevo.tt2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CellAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SpkMode> modelist;

	public CellAdapter(Context context, List<SpkMode> people) {
		mInflater = LayoutInflater.from(context);
		modelist = people;//model 数据
	}

	/**
	 * Swaps only the list reference; nothing here notifies the view, so the caller has to.
	 */
	public void setData(List<SpkMode> newPeopleList) {
		modelist = newPeopleList;
	}

	public int getCount() {
		return modelist.size();
	}

	// 获得某一位置的数据  
	public Object getItem(int position) {
		// With 3 entries, position 0 gives index 2 and position 2 gives index 0.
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
		// Two types keep a recycled left row from being reused for a right entry, since getView
		// picks the layout only when inflating.
		SpkMode entity = modelist.get(getCount() - position - 1);
		return entity.getType().equals("z") ? 0 : 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SpkMode entity = modelist.get(getCount() - position - 1);//吧getCount倒序排列  model
		ViewHolder viewHolder = null;

		if (convertView == null) {
			// 根据之前定义好的类型  
			// 填充在type1和type2的UI不一样  
			if (entity.getType().equals("z")) {
				convertView = mInflater.inflate(R.layout.cell_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.cell_right, null);
			}

			viewHolder = new ViewHolder();
			viewHolder.tvContent = convertView
					.findViewById(R.id.txtCon);
			viewHolder.tvdContent = convertView
					.findViewById(R.id.txtdCon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 填充数据  

		viewHolder.tvContent.setText(entity.getYtxt());
		viewHolder.tvdContent.setText(entity.getDtxt());

		return convertView;
	}

	static class ViewHolder {
		public TextView tvContent;
		public TextView tvdContent;
	}
}
