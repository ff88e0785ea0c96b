/*
 * Lists a user's medical cards from seven parallel string lists that the adapter shares with its
 * caller. A normal tap selects a card only when source is "goback". A long press opens a bottom
 * dialog whose delete action sends a signed "MyMedicineCardItemDelete" request. That request's
 * reply reaches reloadHandler, which runs loadCards. loadCards sends a signed "MyMedicineCard"
 * request, and listHandler refills the lists in place from the reply and redraws. The Context must
 * be an Activity, because both request paths and the selection path cast it.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.callback.LoginCallback;
import com.ralreno.relyAndTool.constants.CardInfo;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.fromBottonMyMedicelCardDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 就诊卡列表 Adapter，长按条目可删除就诊卡
 */
public class MedicalCardAdapter extends BaseAdapter implements View.OnClickListener {

    // UI Components
    private Context context;

    // Data Fields
    private JSONArray listArray;
    /**
     * Reused as a scratch holder for the JSON object currently being read in listHandler.
     */
    private JSONObject currentItem;
    /**
     * Only the value "goback" makes a tap select the card; the default "11" leaves taps inert.
     */
    private String source = "11";
    private List<String> nameList, typeList, medicalCardNoList, idCardList, mobileList, sexList, idList;

    // Network & Callback
    private static LoginCallback navigator;
    /**
     * Each request signs into its own local on the worker thread. accessToken and sid are
     * overwritten from preferences each time loadCards runs.
     */
    private String sid, response, accessToken, userId;
    private JSONObject responseJson;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter must be created on a thread with a Looper, normally the main thread. Whatever the
     * delete reply carries, the message triggers a full reload.
     */
    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadCards();
            super.handleMessage(msg);
        }
    };
    private SharedPreferences prefs;
    /**
     * Receives the "MyMedicineCard" reply as a String in msg.obj.
     */
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            response = (String) msg.obj;
            try {
                responseJson = JSON.parseObject(response);
                // Cards are read from the "list" key. If parsing fails, or the key is missing, the
                // exception is only printed and the lists keep what they held.
                listArray = responseJson.getJSONArray("list");

                // Clear existing lists
                if (listArray != null) {
                    // The lists are cleared in place rather than replaced, so the caller's list
                    // objects also end up holding the new cards.
                    idCardList.clear();
                    medicalCardNoList.clear();
                    mobileList.clear();
                    nameList.clear();
                    sexList.clear();
                    typeList.clear();
                    idList.clear();
                }

                // Populate lists
                for (int i = 0; i < listArray.size(); i++) {
                    // Each card fills one slot in all seven lists, keeping them the same length
                    // and aligned by index.
                    currentItem = listArray.getJSONObject(i);
                    // Every value is read as text, so a non-string JSON value such as a numeric id
                    // still fills all seven lists.
                    idCardList.add(currentItem.getString("idCard"));
                    medicalCardNoList.add(currentItem.getString("medicalCardNo"));
                    mobileList.add(currentItem.getString("mobile"));
                    nameList.add(currentItem.getString("name"));
                    sexList.add(currentItem.getString("sex"));
                    typeList.add(currentItem.getString("type"));
                    idList.add(currentItem.getString("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs outside the try, so the list redraws even when parsing throws.
            notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    /**
     * Leaves context and all lists null. getCount and getView would throw NullPointerException on
     * such an instance. setNavigator still works because it only writes the static field.
     */
    public MedicalCardAdapter() {
    }

    /**
     * The seven lists are stored by reference and indexed together by position. sid and
     * accessToken are used for a delete until the first loadCards replaces them from preferences.
     * source stays "11" here.
     */
    public MedicalCardAdapter(Context context, List<String> typeList, List<String> sexList,
                              List<String> nameList, List<String> medicalCardNoList, List<String> idCardList,
                              List<String> mobileList, List<String> idList, String sid, String accessToken) {
        this.context = context;
        this.nameList = nameList;
        this.typeList = typeList;
        this.medicalCardNoList = medicalCardNoList;
        this.idCardList = idCardList;
        this.mobileList = mobileList;
        this.sexList = sexList;
        this.idList = idList;
        this.accessToken = accessToken;
        this.sid = sid;
    }

    /**
     * Same as the constructor above, but it also sets source, which decides whether a tap selects
     * a card.
     */
    public MedicalCardAdapter(Context context, List<String> typeList, List<String> sexList,
                              List<String> nameList, List<String> medicalCardNoList, List<String> idCardList,
                              List<String> mobileList, List<String> idList, String sid, String accessToken, String source) {
        this.context = context;
        this.nameList = nameList;
        this.typeList = typeList;
        this.medicalCardNoList = medicalCardNoList;
        this.idCardList = idCardList;
        this.mobileList = mobileList;
        this.sexList = sexList;
        this.idList = idList;
        this.accessToken = accessToken;
        this.sid = sid;
        this.source = source;
    }

    public static MedicalCardAdapter create() {
        return new MedicalCardAdapter();
    }

    private void loadCards() {
        // Reads from the private "userdata" preferences, using "1" for any missing key.
        prefs = this.context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");

        // The timestamp and the three fields are put into the map before signing, so the signature
        // covers exactly userId, sid and time_stamp.
        String time_stamp = TimeUtil.getTimestamp();

        final Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);

        // Signing runs on a worker thread. The request is then posted back to the UI thread, where
        // "sign" is added to the map only after it is computed, so the signature never covers
        // itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, context, "MyMedicineCard", 0, listHandler);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * navigator is static, so setting it through any instance replaces it for every
     * MedicalCardAdapter. It must be set before a "goback" tap, or the selection path throws
     * NullPointerException.
     */
    public void setNavigator(LoginCallback navigator) {
        MedicalCardAdapter.navigator = navigator;
    }

    @Override
    public int getCount() {
        // The row count comes from sexList, and every other list is indexed by the same position,
        // so each one must be at least as long.
        return sexList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the child views found once per inflated row, attached to the row through its tag.
     */
    private class MedicalCardHolder {
        LinearLayout itemLayout;
        TextView typeText, nameText, cardNoText, idNumText, phoneText;
        ImageView maleIcon, femaleIcon;

        MedicalCardHolder(View view) {
            itemLayout = view.findViewById(R.id.ll_my_appointment_item);
            typeText = view.findViewById(R.id.card_type);
            nameText = view.findViewById(R.id.item_name);
            femaleIcon = view.findViewById(R.id.woman);
            maleIcon = view.findViewById(R.id.man);
            cardNoText = view.findViewById(R.id.card_num);
            idNumText = view.findViewById(R.id.id_num);
            phoneText = view.findViewById(R.id.phone_num);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MedicalCardHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_medicel_card_adapter_item, null);
            holder = new MedicalCardHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MedicalCardHolder) convertView.getTag();
        }

        holder.typeText.setText(typeList.get(position));
        holder.nameText.setText(nameList.get(position));

        // Only "1" shows the male icon; any other non-null value, such as "0" or "2", shows the
        // female icon. A null entry throws here.
        if (sexList.get(position).equals("1")) {
            holder.maleIcon.setVisibility(View.VISIBLE);
            holder.femaleIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.maleIcon.setVisibility(View.INVISIBLE);
            holder.femaleIcon.setVisibility(View.VISIBLE);
        }

        holder.cardNoText.setText(medicalCardNoList.get(position));
        holder.idNumText.setText(idCardList.get(position));
        holder.phoneText.setText(mobileList.get(position));

        // Listeners are set again on every bind, so a recycled row acts on its current position,
        // not on the one it was first inflated for.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the chosen card into the static CardInfo fields, tells the navigator, and
                // closes the host Activity.
                if (source.equals("goback")) {
                    CardInfo.medicalCardNo = medicalCardNoList.get(position);
                    CardInfo.cardType = typeList.get(position);
                    CardInfo.name = nameList.get(position);
                    CardInfo.gender = sexList.get(position);
                    CardInfo.phoneNumber = mobileList.get(position);
                    CardInfo.idNumber = idCardList.get(position);

                    navigator.onLoginFinished("MyMedicalCardActivity");
                    ((Activity) context).finish();
                }
            }
        });

        // Returning true consumes the long press, so the tap listener above does not also fire.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final fromBottonMyMedicelCardDialog dialog = new fromBottonMyMedicelCardDialog(context, R.style.ActionSheetDialogStyle);
                dialog.initView(context);
                dialog.show();

                dialog.setListener(new com.ralreno.relyAndTool.widget.MedicalCardListener() {
                    @Override
                    public void onDelete() {
                        // The delete request carries sid, time_stamp and the card's server id. It
                        // is signed with accessToken the same way as in loadCards.
                        String time_stamp = TimeUtil.getTimestamp();
                        final Map<String, String> map = new HashMap<>();
                        map.put("sid", sid);
                        map.put("time_stamp", time_stamp);
                        map.put("id", idList.get(position));

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String sign = SignUtil.signParams(map, accessToken);
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        map.put("sign", sign);
                                        // The reply goes to reloadHandler, which fetches the card
                                        // list again rather than removing the row locally.
                                        ApiRequest.startRequest(map, context, "MyMedicineCardItemDelete", 0, reloadHandler);
                                    }
                                });
                            }
                        }).start();
                        // The dialog closes as soon as the request thread starts, without waiting
                        // for the server's answer.
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });

        return convertView;
    }
}
