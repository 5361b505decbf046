/*
 * Lists a user's home addresses and marks the row whose homeId equals the selected id with a
 * selected drawable, a fixed text color and a visible check icon. The adapter owns its own list,
 * and the two-argument notifyDataSetChanged replaces the rows and the selection together before
 * refreshing. getView builds each row once and keeps its views in a tagged ViewHolder so recycled
 * rows are rebound rather than inflated again.
 */
package com.evtetec.smarthome.selfcenter.adapter;

import android.assist.Assert;
import android.content.Context;
import android.extend.view.ViewUtils;
import android.framework.E;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.smarthome.common.entity.UserHomeEntity;

import java.util.ArrayList;

/**
 * ClassName: ResidentsAdapter
 * Description: 居住地址Adapter
 */
public class ResidentsAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: callers hand in lists whose entries are copied in, so later changes to
     * the caller's list do not show until the next refresh.
     */
    private final ArrayList<UserHomeEntity> userHomeDatas;
    private Context ctx;
    /**
     * Matched against each entity's homeId; a null id selects no row, because equals(null) is
     * false.
     */
    private String selectedId = "";

    public ResidentsAdapter(Context ctx, String selectId) {
        this.userHomeDatas = new ArrayList<UserHomeEntity>();
        this.ctx = ctx;
        this.selectedId = selectId;
    }


    /**
     * A null or empty list, or a null context, is ignored entirely: the old rows and the old
     * selection stay and no refresh fires, so this method cannot clear the list.
     */
    public void notifyDataSetChanged(
            ArrayList<UserHomeEntity> userHomeDatas, String selectId) {
        if (Assert.notEmpty(userHomeDatas) && ctx != null) {

            this.userHomeDatas.clear();
            this.userHomeDatas.addAll(userHomeDatas);
            this.selectedId = selectId;

            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return Assert.notEmpty(this.userHomeDatas) ? this.userHomeDatas.size()
                : 0;
    }

    @Override
    public UserHomeEntity getItem(int position) {
        // Positions at or past the end return null, which makes getView skip binding; negative
        // positions are not checked.
        return Assert.notEmpty(this.userHomeDatas)
                && position < this.userHomeDatas.size() ? this.userHomeDatas
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserHomeEntity data = getItem(position);

        // Binding happens only for a real item; otherwise the view is returned as it was passed
        // in.
        if (data != null) {

            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = E.inflate(R.layout.list_change_resident_item);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.resident_name);

                holder.icSelected = (ImageView) convertView
                        .findViewById(R.id.img_address_selected);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(data.getHomeAddr());

            // Both branches set the drawable, the color and the icon, so a recycled row never
            // keeps an earlier selection. Example: with selectedId "12", the row with homeId "12"
            // gets the selected look and the others get the selector look; invisible keeps the
            // icon's space.
            if (Assert.notEmpty(data.homeId)
                    && data.homeId.equals(selectedId)) {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.qhxq_tb_addre_sel, 0, 0, 0);
                holder.tvName.setTextColor(E
                        .getColor(R.color.switch_item_selected));
                ViewUtils.visible(holder.icSelected);
            } else {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.qhxq_tb_addre_selector, 0, 0, 0);
                holder.tvName.setTextColor(E
                        .getColorStateList(R.color.swatch_resident_item_selector));
                ViewUtils.invisible(holder.icSelected);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        ImageView icSelected;
    }

}
