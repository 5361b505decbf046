/*
 * Shows the resident-service menu as a list of entries, each with a remotely loaded icon and a
 * name, and a button that dials the service phone number stored in the session's login data. Menu
 * entries come in through the constructor or refreshGridData, converData flattens them into maps
 * in gridDataList, and ItemAdapter renders those maps. A tap either opens a web activity for the
 * entry's URL or, for action type "2", instantiates a fragment whose class name is the URL and
 * puts it into the child container. onPrepareData must run before onPrepareView, because the
 * latter uses the login data and the drawable loader that onPrepareData creates.
 */
package com.evtetec.smarthome.service;

import android.annotation.SuppressLint;
import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.content.Intent;
import android.framework.IRuntime;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.reflect.ClazzLoader;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.ServerMenuUrlEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.ServiceWebActivity;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 居民服务
 */
@SuppressLint("ValidFragment")
@SetOnClickListener(R.id.btn_service_call)
public class ResidentServiceFragment extends AttachFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    @FindView(R.id.list_service)
    private ListView listService;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    @FindView(R.id.common_title)
    private NavigationBar commonTitle;

    /**
     * 获取到的居民服务列表数据
     */
    private List<ServerMenuUrlEntity.ServerMenuMeta> menus;

    private ItemAdapter itemAdapter;

    private View view;

    /**
     * One map per menu entry, with keys "img" (icon path) and "title" (module name), kept in the
     * same order as menus so list positions index both lists.
     */
    private List<Map<String, Object>> gridDataList = new ArrayList<>();

    @FindView(R.id.btn_service_call)
    private Button btnServiceCall;

    private LoginEntity loginEntity;

    public ResidentServiceFragment() {
        // The platform recreates fragments through this no-arg constructor, so menus starts as an
        // empty list and the list simply shows no rows.
        this.menus = new ArrayList<>();
    }

    /**
     * 构造一个 {@link android.support.v4.app.Fragment} 的实例
     *
     * @param menus 居民服务列表数据
     */
    public ResidentServiceFragment(List<ServerMenuUrlEntity.ServerMenuMeta> menus) {
        this.menus = menus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private DrawablePullover dataPullover;

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        dataPullover = new DrawablePullover();

        // Read from the session under "userInfo"; onPrepareView and onClick both dereference it,
        // so a session without this entry is not handled here.
        loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
    }

    /**
     * 初始化 grid view 的数据
     * <p>
     * 包括从后台去获取的 服务图标和 图标下方的名字
     */
    public void converData() {
        // Cleared first so that repeated calls from refreshGridData replace the rows rather than
        // append to them; for example, two entries always yield exactly two maps.
        gridDataList.clear();
        for (ServerMenuUrlEntity.ServerMenuMeta meta : menus) {
            HashMap<String, Object> iconData = new HashMap<>();
            iconData.put("img", meta.getModuleIcon());
            iconData.put("title", meta.getModuleName());

            gridDataList.add(iconData);
        }
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        commonTitle.setLeftLabel(R.string.title_service);

        converData();
        itemAdapter = new ItemAdapter();
        listService.setAdapter(itemAdapter);
        listService.setOnItemClickListener(this);

        // With a phone number the button text becomes the btn_service_call_name string followed by
        // the number; without one the button is made invisible but still takes up its space.
        if (Assert.notEmpty(loginEntity.getServerTelNum())) {
            btnServiceCall.setText(getString(R.string.btn_service_call_name)+loginEntity.getServerTelNum());
        } else {
            btnServiceCall.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.fragment_service, container, false);
        return this.view;
    }

    /**
     * 点击 gridview item 的回调事件
     * <p>
     * 注意 视图的加载方式
     * 根据所设定的 所要加载的链接(服务地址) 看是使用Activity还是{@link android.support.v4.app.Fragment} 的方式
     * 具体请看code
     *
     * @param parent                The AbsListView where the click happened
     * @param view                  The view within the AbsListView that was clicked
     * @param position              The position of the view in the list
     * @param id                    The row id of the item that was clicked
     * @see com.evtetec.smarthome.shell.ServiceWebActivity
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes menus directly, which matches the adapter because converData builds
        // gridDataList in the same order.
        ServerMenuUrlEntity.ServerMenuMeta meta = menus.get(position);
        String actionType = meta.getActionType();
        String actionUrl = meta.getActionUrl();
        // Action type "1" opens ServiceWebActivity with the URL and the module name as extras; any
        // type other than "1" or "2" does nothing.
        if ("1".equals(actionType)) {
            Intent webSerInt = new Intent(getActivity(), ServiceWebActivity.class);
            webSerInt.putExtra("url", actionUrl);
            webSerInt.putExtra("serviceName", meta.getModuleName());
            startActivity(webSerInt);
        } else if ("2".equals(actionType)) {
            // For type "2" the action URL is taken as a fully qualified fragment class name and
            // instantiated reflectively.
            Fragment fragment = (Fragment) ClazzLoader.newInstance(actionUrl);

            FragmentManager fragmentManager = iChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Added to the back stack so Back returns to the list; commitAllowingStateLoss lets
            // the commit go through even after the fragment's state has been saved.
            transaction.addToBackStack(null);
            transaction.replace(R.id.fl_container, fragment, fragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 刷新居民服务的图标和下方的名字
     *
     * @param menus 数据的源
     */
    public void refreshGridData(List<ServerMenuUrlEntity.ServerMenuMeta> menus) {
        this.menus = menus;
        converData();
        // Needs onPrepareView to have run first, since itemAdapter is only created there.
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_service_call:
                // ACTION_CALL places the call directly instead of opening the dialer; the platform
                // allows this only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + loginEntity.getServerTelNum()));
                startActivity(intent);
                break;
        }
    }

    /**
     * ListView 的适配器
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gridDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return gridDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is never reused.
            View view = LayoutInflater.from(getAttachedActivity())
                    .inflate(R.layout.list_item_service, null);
            final TextView serviceName = (TextView) view.findViewById(R.id.tv_service_name);
            final TextView serviceInfo = (TextView) view.findViewById(R.id.tv_service_info);
            final ImageView serviceIcon = (ImageView) view.findViewById(R.id.iv_service_icon);

            // The icon URL is the configured base URL plus the entry's "img" path, with
            // icon_service_default as the fallback drawable; load errors are ignored and leave the
            // fallback in place.
            dataPullover.pullDrawable(null, IRuntime.obtainAppConfig().baseUrl + gridDataList.get(position).get("img"), R.drawable.icon_service_default, new Pullover.OnPullListener<Drawable>() {
                @Override
                public void onPulled(int position, Drawable data, String url) {
                    if (serviceIcon != null) {
                        serviceIcon.setImageDrawable(data);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
            serviceName.setText(String.valueOf(gridDataList.get(position).get("title")));
            return view;
        }
    }

}
