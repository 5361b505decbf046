/*
 * Renders Wi-Fi scan results as list rows. Each row shows the SSID, a lock icon whenever
 * WifiScaner.getCipherType returns anything other than 1, and one of three signal icons. The
 * connected access point is identified by the BSSID given to setCurrConnedNo or
 * notifyDataSetChanged(String), and its title is drawn blue. The list is stored as passed, so a
 * caller that changes it must notify before the rows reflect the change.
 */
package com.evtetec.smarthome.wifi;

import android.assist.Assert;
import android.content.Context;
import android.framework.E;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.smarthome.R;

import java.util.ArrayList;

class WifiListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ScanResult> dataList;
    private ListView listView;
    /**
     * BSSID of the connected access point, compared with each row's BSSID; null or empty
     * highlights nothing.
     */
    private String mCurrConnedNo;

    public WifiListAdapter(Context context, ArrayList<ScanResult> dataList, ListView listView) {
        this.context = context;
        this.dataList = dataList;
        this.listView = listView;
    }

    public void setCurrConnedNo(String connedNo) {
        mCurrConnedNo = connedNo;
    }

    /**
     * Sets the BSSID before requesting a redraw, so the redrawn rows use the new value.
     */
    public void notifyDataSetChanged(String connedNo) {
        setCurrConnedNo(connedNo);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ScanResult item = getItem(position);
        Holder holder;
        // A row view is inflated and its children cached in a Holder tag only when no recycled
        // view is supplied.
        if (convertView == null) {
            convertView = E.inflate(R.layout.item_wifi_list);
            holder = new Holder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
            holder.ivWifi = (ImageView) convertView.findViewById(R.id.iv_wifi);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tvTitle.setText(item.SSID);
        // Highlight the network currently connected to
        if (Assert.notEmpty(mCurrConnedNo) && mCurrConnedNo.equals(item.BSSID)) {
            // Both branches set a colour because a recycled row may still carry the blue of its
            // previous item.
            holder.tvTitle.setTextColor(Color.BLUE);
        } else {
            holder.tvTitle.setTextColor(Color.BLACK);
        }
        int encryption_type = WifiScaner.getCipherType(item);
        // The lock is set in both branches for the same recycling reason.
        if (encryption_type != 1) {
            holder.ivLock.setVisibility(View.VISIBLE);
        } else {
            holder.ivLock.setVisibility(View.INVISIBLE);
        }
        // Maps RSSI onto levels 0 to 4: 0 and 1 show the weakest icon, 2 the middle one, and 3 and
        // 4 the strongest; for example, level 3 gives icon_wifi3_3.
        int level = WifiManager.calculateSignalLevel(item.level, 5);
        int picId;
        if (level <= 1) {
            picId = R.drawable.icon_wifi1_3;
        } else if (level == 2) {
            picId = R.drawable.icon_wifi2_3;
        } else {
            picId = R.drawable.icon_wifi3_3;
        }
        holder.ivWifi.setImageDrawable(E.getDrawable(picId));
        return convertView;
    }

    private class Holder {
        private TextView tvTitle;
        private ImageView ivArrow;
        private ImageView ivLock;
        private ImageView ivWifi;
    }
}
