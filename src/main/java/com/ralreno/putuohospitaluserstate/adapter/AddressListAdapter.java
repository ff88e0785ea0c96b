/*
 * Shows a user's saved service addresses as list rows, each with edit and delete actions, and
 * keeps the rows in step with the server. The three lists passed in are parallel: region, detail
 * and id for one address share an index, and getView joins region and detail for display. Delete
 * asks for confirmation in a dialog and then sends a signed request; its handler starts a signed
 * reload of the first page, and the reload handler refills the lists and redraws. Both requests
 * are signed on a worker thread and started back on the UI thread, so the context must be an
 * Activity.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Map.AllPlaceActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.Mydialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该 adapter 已实现 ViewHolder
 */
public class AddressListAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, showing toasts and dialogs, and, cast to Activity, for
     * runOnUiThread and startActivityForResult.
     */
    private Context context;
    private JSONObject rootJson;
    private JSONArray listJson;
    private JSONObject itemJson;
    /**
     * Parallel lists indexed by row position; getCount reads only addressDetails while getView
     * indexes all three, so they must stay the same length.
     */
    private List<String> addressDetails;
    private List<String> addressRegions;
    private List<String> addressIds;
    private String responseJson;
    private Intent intent;
    /**
     * Holds only the most recently opened confirmation dialog.
     */
    private Mydialog dialog;
    private final SharedPreferences preferences;
    /**
     * Read once at construction from the "userdata" preferences, each falling back to "1" when the
     * key is absent.
     */
    private final String userId;
    private final String accessToken;
    private final String sid;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the adapter; msg.obj carries the raw reply string.
     */
    private Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            responseJson = (String) msg.obj;
            try {
                rootJson = JSONObject.parseObject(responseJson);
                // If "list" is absent, getJSONArray returns null; the lists are then not cleared,
                // size() throws into the catch, and rows and lists stay as they were.
                listJson = rootJson.getJSONArray("list");
                // The lists are the caller's own instances, so clearing them here also empties the
                // caller's copies.
                if (listJson != null){
                    addressDetails.clear();
                    addressRegions.clear();
                    addressIds.clear();
                }
                // Rows are appended in server order, e.g. a reply with 3 entries leaves 3 items in
                // each list.
                for (int i = 0;i<listJson.size();i++){
                    itemJson = listJson.getJSONObject(i);
                    addressDetails.add((String)itemJson.get("addressDetail"));
                    addressRegions.add((String)itemJson.get("addressRegion"));
                    addressIds.add((String)itemJson.get("id"));
                }
                // Redraws the list from the refilled lists; skipped when anything above throws.
                notifyDataSetChanged();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * The toast reports success whenever the reply parses as JSON, since no field of it is
     * checked; the row then disappears only through the full reload that follows.
     */
    private Handler deleteHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            responseJson = (String) msg.obj;
            try {
                rootJson = JSONObject.parseObject(responseJson);
                Toast.makeText(context,"删除成功！",Toast.LENGTH_SHORT).show();
                loadAddressList();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Keeps references to the caller's lists rather than copies, so this adapter and its caller
     * share one set of rows.
     */
    public AddressListAdapter(Context context, List<String> addressDetails, List<String> addressRegions, List<String> addressIds) {
        this.context = context;
        this.addressDetails = addressDetails;
        this.addressRegions = addressRegions;
        this.addressIds = addressIds;
        preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "1");
        accessToken = preferences.getString("access_token", "1");
        sid = preferences.getString("sid", "1");
    }

    /**
     * 重新加载当前所有地址
     */
    private void loadAddressList(){
        String timeStamp= TimeUtil.getTimestamp();
        final Map<String,String> params = new HashMap<>();
        params.put("sid",sid);
        params.put("time_stamp",timeStamp);
        params.put("pageNo","1");
        // Always asks for page 1 with a page size of 10, so a reload replaces the rows with that
        // first page only.
        params.put("pageSize","10");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signed before "sign" is put into the map, so the signature covers sid,
                // time_stamp, pageNo and pageSize but not itself.
                final String sign = SignUtil.signParams(params,accessToken);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign",sign);
                        ApiRequest.startRequest(params,context,"serviceAddressList", 0, loadHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 删除当前地址
     */
    private void deleteAddress(final String id){
        String timeStamp= TimeUtil.getTimestamp();
        final Map<String,String> params = new HashMap<>();
        params.put("sid",sid);
        params.put("time_stamp",timeStamp);
        // The id is read when the dialog opens, so a reload while it is open does not change it.
        params.put("id",id);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Covers sid, time_stamp and id; "sign" is added afterwards on the UI thread.
                final String sign = SignUtil.signParams(params,accessToken);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign",sign);
                        ApiRequest.startRequest(params,context,"deleteDateWhithId", 0, deleteHandler);
                    }
                });
            }
        }).start();
    }

    @Override
    public int getCount() {
        // The row count follows addressDetails alone.
        return addressDetails.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the address data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so the view lookups run only
        // once per inflated row.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.service_address_adapter_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.addressText.setText(addressRegions.get(position)+addressDetails.get(position));
        // Listeners are set again on every call because a recycled row still carries listeners for
        // the position it showed before.
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, AllPlaceActivity.class);
                // Request code 1 goes to the hosting Activity, so the edit result is handled there
                // and not in this adapter.
                intent.putExtra("id",addressIds.get(position));
                ((Activity) context).startActivityForResult(intent,1);
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback dismisses the dialog it belongs to, even if a second one was opened.
                final String id = addressIds.get(position);
                dialog = new Mydialog(context, R.style.dialog,"是否要删除当前子条目！", new Mydialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // The list refreshes only after the server reply reaches
                            // deleteHandler.
                            deleteAddress(id);
                            dialog.dismiss();
                            //调用源码gc方法 用来回收
                            System.gc();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

                dialog.setTitleText("温馨提示您");
                dialog.show();

            }
        });
        return convertView;
    }

    /**
     * Caches the three child views of one row so getView avoids repeated findViewById calls.
     */
    private class ViewHolder{
        TextView addressText;
        LinearLayout editLayout;
        LinearLayout deleteLayout;

        ViewHolder(View root){
            addressText = root.findViewById(R.id.text_item_address);
            editLayout = root.findViewById(R.id.ll_edit_item);
            deleteLayout = root.findViewById(R.id.ll_delete_item);
        }
    }
}
