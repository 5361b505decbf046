/*
 * List adapter that shows gate names and marks the row whose gate id equals the selected id with a
 * different icon, a different colour and a visible check image.
 */
package com.evtetec.smarthome.entrance;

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
import com.evtetec.smarthome.entity.GetGateListEntity;

import java.util.ArrayList;

public class GatesAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * The adapter keeps its own copy; the overloaded notifyDataSetChanged replaces this list's
     * contents rather than keeping the caller's list.
     */
    private ArrayList<GetGateListEntity.GateMeta> userHomeDatas = new ArrayList<>();
    private String selectedId = "";

    public GatesAdapter(Context ctx, String selectId){
        this.ctx = ctx;
        selectedId = selectId;
    }

    public void notifyDataSetChanged(ArrayList<GetGateListEntity.GateMeta> userHomeDatas, String selectedAddressId) {
        // An empty list or a null context leaves the old rows and the old selection in place, so
        // this method cannot clear the list.
        if (Assert.notEmpty(userHomeDatas) && ctx != null) {
            this.userHomeDatas.clear();
            this.userHomeDatas.addAll(userHomeDatas);
            this.selectedId = selectedAddressId;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return userHomeDatas.size();
    }

    @Override
    public GetGateListEntity.GateMeta getItem(int position) {
        return userHomeDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a given gate gets a different id after the list is reordered.
        return position;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        GetGateListEntity.GateMeta data = this.getItem(position);
        // A null row returns convertView unchanged, which is null when no view is being recycled.
        if(data != null){
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in their tag instead of looking up the
            // child views again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = E.inflate(R.layout.list_change_resident_item);
                holder.tvName = (TextView) convertView.findViewById(R.id.resident_name);
                holder.icSelected = (ImageView) convertView.findViewById(R.id.img_address_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(data.gateName);
            // gateId must be non-null here; because the comparison is made on the meta's id, a
            // null selected id matches no row.
            if (data.gateId.equals(this.selectedId)) {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qhxq_tb_addre_sel, 0, 0, 0);
                holder.tvName.setTextColor(E.getColor(R.color.switch_item_selected));
                ViewUtils.visible(holder.icSelected);
            } else {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qhxq_tb_addre_selector, 0, 0, 0);
                holder.tvName.setTextColor(E.getColorStateList(R.color.swatch_resident_item_selector));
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
