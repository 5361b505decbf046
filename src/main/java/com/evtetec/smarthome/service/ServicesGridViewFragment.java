/*
 * Shows a grid of service modules, each with a name and a remotely loaded icon, and opens
 * ServiceWebActivity with the module's URL and name when a cell is tapped. The module list arrives
 * through the constructor and is shared by the adapter and the click listener. ServicesGridAdapter
 * reuses cell views through a Holder and tags each icon with its URL, so late image downloads
 * cannot land on recycled cells.
 */
package com.evtetec.smarthome.service;

import android.annotation.inject.FindView;
import android.content.Context;
import android.content.Intent;
import android.framework.IRuntime;
import android.framework.fragment.SuperFragment;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.ModulesListEntity;
import com.evtetec.smarthome.module.SmartHomeConfig;
import com.evtetec.smarthome.shell.ServiceWebActivity;
import com.evtetec.smarthome.util.URLProvider;

import java.util.ArrayList;

public class ServicesGridViewFragment extends SuperFragment {
    private SmartHomeConfig config;

    private View view;

    @FindView(R.id.gv_services)
    private GridView gvServices;

    private ArrayList<ModulesListEntity.ModuleData> dataList;

    /**
     * Used when the platform recreates the fragment; dataList then stays null and the adapter
     * reports zero cells.
     */
    public ServicesGridViewFragment() {
    }

    public ServicesGridViewFragment(ArrayList<ModulesListEntity.ModuleData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (SmartHomeConfig) IRuntime.obtainAppConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.fragment_grid_services, container, false);
        return this.view;
    }


    private class ServicesGridAdapter extends BaseAdapter {

        private ArrayList<ModulesListEntity.ModuleData> dataList;

        private Context context;

        private DrawablePullover drawablePullover;

        public ServicesGridAdapter(Context con, ArrayList<ModulesListEntity.ModuleData> serviceMenusEntitys) {
            this.context = con;
            this.dataList = serviceMenusEntitys;
            drawablePullover = new DrawablePullover();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no cells rather than failing.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public ModulesListEntity.ModuleData getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ModulesListEntity.ModuleData serviceMenusEntity = getItem(position);
            Holder holder;
            // Cell views are inflated once and reused; the Holder stored in the view's tag saves
            // repeated findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_gridview_services, null);
                holder = new Holder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // A null entry clears the title and the icon tag and shows the default icon, so a
            // reused cell keeps nothing from its previous item.
            if (serviceMenusEntity == null) {
                holder.tvTitle.setText(null);
                holder.ivIcon.setTag(null);
                holder.ivIcon.setImageResource(R.drawable.icon_service_default);
                return convertView;
            }
            holder.tvTitle.setText(serviceMenusEntity.name);
            // The icon URL is the base URL plus the item's icon path. The row shows the default
            // icon until the drawable for the URL still bound to it arrives.
            final String iconUrl = URLProvider.getBaseURL() + serviceMenusEntity.icon;
            holder.ivIcon.setTag(iconUrl);
            holder.ivIcon.setImageResource(R.drawable.icon_service_default);
            drawablePullover.pullDrawable(-1, null, iconUrl, 0, new Pullover.OnPullListener<Drawable>() {
                @Override
                public void onPulled(int position, Drawable data, String url) {
                     // If cell A scrolls away and its view is rebound to cell B, the tag now holds
                     // B's URL, so A's late drawable fails this check and is dropped.
                     if (data != null && iconUrl.equals(holder.ivIcon.getTag())) {
                        holder.ivIcon.setImageDrawable(data);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });


            return convertView;
        }

        private class Holder {
            private TextView tvTitle;
            private ImageView ivIcon;
        }
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        // The adapter and the click listener work on the same dataList, so a tapped position maps
        // to the entry that was drawn there.
        final ServicesGridAdapter gridAdapter = new ServicesGridAdapter(getActivity(), dataList);
        gvServices.setAdapter(gridAdapter);
        gvServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModulesListEntity.ModuleData serviceMenusEntity = dataList.get(position);

                // Null entries are ignored on tap, matching the blank cell the adapter draws for
                // them.
                if(serviceMenusEntity!=null){

                    Intent webSerInt = new Intent(getActivity(), ServiceWebActivity.class);
                    webSerInt.putExtra("url", serviceMenusEntity.url);
                    webSerInt.putExtra("serviceName", serviceMenusEntity.name);
                    startActivity(webSerInt);
                }
            }
        });
    }
}
