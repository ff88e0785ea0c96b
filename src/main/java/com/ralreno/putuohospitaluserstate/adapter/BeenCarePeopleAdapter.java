/*
 * Lists cared-for people in a ListView, backed by parallel lists that the caller passes in by
 * reference. getView shows name, age, sex and self-care level, and each row has three click
 * targets. A click on the row sends the record back to the hosting BeenCarePeopleListActivity as a
 * result and finishes it. Edit opens BeenCarePeopleMapActivity for a result. Delete signs a
 * request off the UI thread and then sends it on the UI thread. The delete response goes to
 * deleteHandler, which calls requestList; requestList's response goes to loadHandler, which clears
 * and refills the same lists and calls notifyDataSetChanged. The context must be a
 * BeenCarePeopleListActivity, because the click handlers cast it.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.app.Activity;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Map.BeenCarePeopleListActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.BeenCarePeopleMapActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeenCarePeopleAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The row click acts only while this value differs from "goback". It starts as "11", and
     * nothing in this class assigns it.
     */
    private String mode = "11";
    /**
     * This is the key passed to SignUtil.signParams. The constructor sets it, and requestList
     * overwrites it, together with sid, from shared preferences.
     */
    private String accessToken;
    private String sid;
    private SharedPreferences prefs;
    private String userId;
    /**
     * These are scratch fields for loadHandler's parse, kept between calls only as its most recent
     * values.
     */
    private String response;
    private JSONObject responseJson;
    private JSONArray items;
    private JSONObject item;

    /**
     * The lists are parallel, so index i in each one describes the same person. Counting comes
     * from genders, so every other list must be at least that long or getView throws
     * IndexOutOfBoundsException.
     */
    private List<String> ids, names, ages, genders, careSelfNums, selfCareAbilities, diseaseInfos, remarks;
    private List<String> caredPeopleCoefficients;
    private Context context;


    public BeenCarePeopleAdapter() {

    }

    /**
     * Stores the caller's list objects rather than copies. When loadHandler clears and refills
     * them, the caller's lists change as well.
     */
    public BeenCarePeopleAdapter(Context context, List<String> ages, List<String> diseaseInfos, List<String> ids, List<String> names, List<String> selfCareAbilities, List<String> careSelfNums, List<String> remarks, List<String> genders, String sid, String accessToken, List<String> caredPeopleCoefficients) {
        this.context = context;
        this.ages = ages;
        this.diseaseInfos = diseaseInfos;
        this.ids = ids;
        this.names = names;
        this.selfCareAbilities = selfCareAbilities;
        this.careSelfNums = careSelfNums;
        this.remarks = remarks;
        this.genders = genders;
        this.caredPeopleCoefficients = caredPeopleCoefficients;
        this.accessToken = accessToken;
        this.sid = sid;
    }

    @Override
    public int getCount() {
        return genders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the person's data. Callers have to read the parallel
        // lists themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //初始化（优化控件过多的问题）
        BeenCarePeopleViewHolder holder = null;
        // A new row is inflated with no parent, and its holder is stored as the tag. Recycled rows
        // then reuse the found child views instead of calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.been_care_people_adapter_item, null);
            holder = new BeenCarePeopleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BeenCarePeopleViewHolder) convertView.getTag();
        }
        //塞入数据
        holder.nameView.setText(names.get(position));
        holder.ageView.setText(ages.get(position));
        // Only the exact string "1" shows 男; any other value, including "0" or an empty string,
        // shows 女. A null entry throws NullPointerException.
        if (genders.get(position).equals("1")) {
            holder.sexView.setText("男");
        } else {
            holder.sexView.setText("女");
        }
        holder.selfCareView.setText(selfCareAbilities.get(position));
        //点击LinearLayout
        holder.appointmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three listeners are replaced each time a row is bound, so a recycled view
                // always acts on the position it was last bound to.
                if (!mode.equals("goback")) {
                    // The result Intent names no target class. Its extras go back to the caller of
                    // BeenCarePeopleListActivity with result code 1, and the activity then
                    // finishes.
                    Intent intent = new Intent();
                    intent.putExtra("name", names.get(position));
                    intent.putExtra("age", ages.get(position));
                    intent.putExtra("id", ids.get(position));
                    intent.putExtra("gender", genders.get(position));
                    intent.putExtra("care_self", selfCareAbilities.get(position));
                    intent.putExtra("care_self_num", careSelfNums.get(position));
                    intent.putExtra("illness_message", diseaseInfos.get(position));
                    intent.putExtra("remark", remarks.get(position));
                    // After a reload, "care_self_num" and "carepriceid" carry the same value,
                    // because loadHandler fills both lists from the caredPeopleCoefficient field.
                    intent.putExtra("carepriceid", caredPeopleCoefficients.get(position));
                    ((BeenCarePeopleListActivity) context).setResult(1, intent);
                    ((BeenCarePeopleListActivity) context).finish();
                }
            }
        });
        //修改
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Some keys here are spelled differently from the selection result ("careSelf"
                // instead of "care_self", "illnewssMessage" instead of "illness_message"). The
                // extra type is "repar", and the activity is started for a result with request
                // code 1.
                Intent intent = new Intent(context, BeenCarePeopleMapActivity.class);
                intent.putExtra("type", "repar");
                intent.putExtra("name", names.get(position));
                intent.putExtra("age", ages.get(position));
                intent.putExtra("id", ids.get(position));
                intent.putExtra("gender", genders.get(position));
                intent.putExtra("careSelf", selfCareAbilities.get(position));
                intent.putExtra("illnewssMessage", diseaseInfos.get(position));
                intent.putExtra("remark", remarks.get(position));
                ((BeenCarePeopleListActivity) context).startActivityForResult(intent, 1);
            }
        });
        //刪除
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取时间戳
                String time_stamp = TimeUtil.getTimestamp();
                //组装待签名的请求参数
                final Map<String, String> map = new HashMap<String, String>();
                map.put("sid", sid);
                map.put("time_stamp", time_stamp);
                map.put("id", ids.get(position));
                // signParams runs on a worker thread, and the request is started back on the UI
                // thread. "sign" goes into the map only after signing, so the signature covers
                // exactly sid, time_stamp and id.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String sign = SignUtil.signParams(map, accessToken);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                map.put("sign", sign);
                                // Whatever comes back, deleteHandler reloads the whole list. It
                                // does not check what the response says.
                                ApiRequest.startRequest(map, context, "BeenCareListItemDelete", 0, deleteHandler);
                            }
                        });
                    }
                }).start();
            }
        });
        return convertView;
    }

    private class BeenCarePeopleViewHolder {
        LinearLayout appointmentLayout, editLayout, deleteLayout;
        TextView nameView, ageView, sexView, selfCareView;

        BeenCarePeopleViewHolder(View view) {
            appointmentLayout = view.findViewById(R.id.ll_my_appointment_item);
            editLayout = view.findViewById(R.id.ll_edit);
            deleteLayout = view.findViewById(R.id.ll_delet);
            nameView = view.findViewById(R.id.item_name);
            ageView = view.findViewById(R.id.item_age);
            sexView = view.findViewById(R.id.tv_sex);
            selfCareView = view.findViewById(R.id.text_crae_self);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * the adapter, so that thread must have one.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //拿到数据
            response = (String) msg.obj;
            //解析数据并存入列表
            try {
                responseJson = JSON.parseObject(response);
                // Expects a JSON object whose "list" field is an array. If it is missing, items is
                // null, and the size call below throws inside the outer try.
                items = responseJson.getJSONArray("list");
                // 1.1 判断是否为空
                if (ages != null || diseaseInfos != null || ids != null
                        || names != null || selfCareAbilities != null
                        || remarks != null || genders != null) {
                    // All nine lists are emptied before the refill, so indexes start aligned at
                    // zero.
                    ages.clear();
                    diseaseInfos.clear();
                    ids.clear();
                    names.clear();
                    selfCareAbilities.clear();
                    remarks.clear();
                    genders.clear();
                    careSelfNums.clear();
                    caredPeopleCoefficients.clear();
                }
                for (int i = 0; i < items.size(); i++) {
                    item = items.getJSONObject(i);
                    // Age is turned into a string by concatenation, so a number 72 becomes "72"
                    // and a missing age becomes "null". The other fields are cast to String; a
                    // non-string value throws ClassCastException, which the outer catch handles,
                    // ending the loop partway.
                    ages.add("" + item.get("age"));
                    diseaseInfos.add((String) item.get("diseaseInfo"));
                    ids.add((String) item.get("id"));
                    names.add((String) item.get("name"));
                    selfCareAbilities.add((String) item.get("selfCareAbility"));
                    genders.add((String) item.get("sex"));
                    // A failure here is only logged, and the loop goes on to the next field. No
                    // entry is added to remarks for that item.
                    try {
                        remarks.add((String) item.get("remarks"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    careSelfNums.add((String) item.get("caredPeopleCoefficient"));
                    caredPeopleCoefficients.add((String) item.get("caredPeopleCoefficient"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even after a parse failure, so the list redraws with whatever the lists
            // hold at that point.
            notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            requestList();
            super.handleMessage(msg);
        }
    };

    private void requestList() {
        // Any value missing from the "userdata" preferences falls back to "1".
        prefs = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        //获取时间戳
        String time_stamp = TimeUtil.getTimestamp();
        //组装待签名的请求参数
        final Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        // Uses the same order as delete: sign on a worker thread, then add "sign" and send on the
        // UI thread. Here the signed set is userId, sid and time_stamp, and the response goes to
        // loadHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);
                //获取被护理人列表
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, context, "beenCarePeopleList", 0, loadHandler);
                    }
                });
            }
        }).start();

    }
}
