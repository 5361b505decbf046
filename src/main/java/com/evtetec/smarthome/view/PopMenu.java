/*
 * Shows a dropdown list of menu entries in a focusable PopupWindow anchored under a view. The
 * constructor builds the ListView, its adapter and the window once, and showAsDropDown and dismiss
 * then act on that same window. Row taps go straight to the AdapterView.OnItemClickListener passed
 * in, which gets the row position into menuList.
 */
package com.evtetec.smarthome.view;

import android.content.Context;
import android.framework.E;
import android.graphics.drawable.ColorDrawable;
import android.math.Maths;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.CommunityMenuListEntity.MenuData;

import java.util.ArrayList;

/**
 * 菜单窗口
 * 
 */
public class PopMenu {

	/**
	 * 窗口点击接口
	 */
	public interface OnPopItemClickListener {
		public void onClick(int index);
	}

	private Context ctx;
	private PopupWindow popupWindow;


	public PopMenu(Context context,
				   ArrayList<MenuData> menuList,
				   AdapterView.OnItemClickListener clickListener) {
		
		this.ctx = context;
	    
	    ListView ll = new ListView(context);
		ll.setBackgroundResource(R.drawable.bg_popup_win);
		// A transparent cache color hint keeps the list from painting a solid color over the popup
		// background while it scrolls.
		ll.setCacheColorHint(0);
		
		MenuListAdapter adp = new MenuListAdapter(context, menuList);
		ll.setDivider(E.getDrawable(R.color.pop_menu_split_line));
		ll.setDividerHeight(1);
		ll.setAdapter(adp);
		ll.setOnItemClickListener(clickListener);

		// The width is fixed by Maths.dipInt(154) while the height wraps the rows; the last
		// argument makes the window focusable from creation.
		popupWindow = new PopupWindow(ll, Maths.dipInt(154), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		// A non-null background together with outside-touchable lets a touch outside the window
		// close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

	}

	/**
	 * listview适配
	 */
	private class MenuListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MenuData> dataList;

		public MenuListAdapter(Context context, ArrayList<MenuData> dataList) {
			this.context = context;
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the popup shows no rows rather than failing.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public MenuData getItem(int position) {
			return dataList == null ? null: dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			MenuData data = getItem(position);
			Holder holder = null;
			if (view == null) {
				view = E.inflate(R.layout.item_im_popwin_list);
				holder = new Holder();
				holder.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				holder.tvTitle = (TextView) view.findViewById(R.id.tv_option);
				holder.tvUnread = (TextView) view.findViewById(R.id.unread_num);
				view.setTag(holder);
				
			} else {
				holder = (Holder) view.getTag();
			}

			// Title and badge are both written on every bind because rows are recycled. For count
			// 3 and title "Notice" the row reads "Notice (3)" and the badge shows 3; for count 0
			// it shows the plain title and the badge is hidden.
			holder.tvTitle.setText(data.count>0? data.title+" ("+data.count+")": data.title);
			// icon must hold a drawable resource id as decimal text; anything else makes
			// Integer.parseInt throw NumberFormatException.
			holder.ivIcon.setImageResource(Integer.parseInt(data.icon));
			
			if(data.count>0) {
				holder.tvUnread.setVisibility(View.VISIBLE);
				holder.tvUnread.setText(String.valueOf(data.count));
			}
			else {
				holder.tvUnread.setVisibility(View.GONE);
			}
			
			return view;
		}

		private class Holder {
			private TextView tvTitle, tvUnread;
			private ImageView ivIcon;
		}
	}
	

	public void showAsDropDown(View v) {
		if(popupWindow != null) {
			int[] xy = new int[2];
			v.getLocationOnScreen(xy);
			// The window opens below v, shifted up by Maths.dipInt(8) pixels; the screen location
			// read into xy does not affect the position.
			popupWindow.showAsDropDown(v, 0, -Maths.dipInt(8));
		}
	}
	


	public void dismiss() {
		popupWindow.dismiss();
	}
}
