/*
 * Shows the user's care and advance-payment orders as list rows and runs the follow-up actions on
 * them: cancel, delete, open care history or order detail, and pay through Alipay. Eleven parallel
 * string lists, all indexed by row position, feed getView, which picks the visible buttons and
 * state text from the order type and status. Each server action signs its parameters on a worker
 * thread and then starts the request on the UI thread, with the reply going to a Handler. Cancel
 * and delete replies trigger a reload that clears and refills the same lists and then refreshes
 * the view. A payment click stores the row's order number and care id in fields. The prepay,
 * Alipay, verify and failure-report steps then read those fields in turn.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.my.CareHistoryActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyOrderDetailActivity;
import com.ralreno.putuohospitaluserstate.activity.my.PayResult;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.constants.ServerConfig;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.PaybottomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Parallel lists: entry i of every list describes the same order, so any change must add or
     * remove one entry in each of the eleven lists together. The constructor keeps the caller's
     * list objects, so the reload in orderListHandler clears and refills the caller's lists as
     * well.
     */
    private List<String> orderNos, orderStatuses, catNames, photoUrls, workerNames,
            beginTimes, endTimes, createTimes, prices, careIds, orderTypes;
    /**
     * Scratch fields that orderListHandler overwrites for each JSON item it parses. They hold no
     * per-row state between calls.
     */
    private JSONArray orderList;
    private JSONObject careWorker, orderItem, orderListJson, payResult, verifyResult;
    /**
     * Mostly per-item parse values. orderNo and careId are also what the payment steps send, and
     * sign holds the signature most recently computed by any request thread.
     */
    private String workerName, beginTime, endTime, orderId, status, orderNo, catName, workerPhoto,
                   createTime, totalPrice, orderType, defaultIcon, advancePrice, prepayId,
                   orderListResponse, careId, sign, orderStatus;
    private Intent intent;
    private Thread requestThread;
    private PaybottomDialog payDialog;
    /**
     * Session values are read once, at construction. A missing key falls back to "1", so requests
     * still go out, carrying that value.
     */
    private final SharedPreferences prefs;
    private final String userId, accessToken, sid;

    public MyOrderAdapter(Context context, List<String> orderNos, List<String> orderStatuses,
                          List<String> catNames, List<String> photoUrls, List<String> workerNames,
                          List<String> beginTimes, List<String> endTimes, List<String> createTimes,
                          List<String> prices, List<String> careIds, List<String> orderTypes) {
        /**适配支付宝版本判断沙箱类型*/
        if (!ApplcationLike.ISUSEEAliPAyForReal) {
            // When real Alipay is turned off in the application class, this switches the Alipay
            // SDK to its sandbox environment before any PayTask is created.
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        this.context = context;
        this.orderNos = orderNos;
        this.orderStatuses = orderStatuses;
        this.catNames = catNames;
        this.photoUrls = photoUrls;
        this.workerNames = workerNames;
        this.beginTimes = beginTimes;
        this.endTimes = endTimes;
        this.createTimes = createTimes;
        this.prices = prices;
        this.careIds = careIds;
        this.orderTypes = orderTypes;
        // Reads from the same "userdata" preferences file that the login flow is expected to fill.
        // sid goes into every request, and accessToken is the key SignUtil signs with.
        prefs = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
    }

    @Override
    public int getCount() {
        // The row count comes from orderNos alone, so getView assumes every other list has at
        // least this many entries.
        return orderNos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not an order, so callers of getItem get back the index they
        // passed in.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        OrderViewHolder holder;
        // Recycled rows keep their previous visibility settings, which is why every status branch
        // below sets each button explicitly.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_order_adapter_item, null);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // Photo URLs already carry the image base prefix added while parsing. For "06" rows the
        // URL is the item's default icon.
        ImageLoader.loadImage(context, photoUrls.get(position), holder.photoImage);
        holder.orderNumText.setText(orderNos.get(position));
        holder.careTypeText.setText(catNames.get(position));

        // Type "05" is a care-worker order: it shows worker name and begin/end times, and it takes
        // the eleven-state status flow below.
        if (orderTypes.get(position).equals("05")) {
            holder.callNameText.setVisibility(View.VISIBLE);
            holder.beginTimeText.setVisibility(View.VISIBLE);
            holder.endTimeText.setVisibility(View.VISIBLE);
            holder.workerNameText.setText(workerNames.get(position));
            holder.beginTimeText.setText(beginTimes.get(position));
            holder.endTimeText.setText(endTimes.get(position));
            // Shifts the server status up by one so it can be switched on as an int: "-1" becomes
            // 0 and "9" becomes 10. Any other string leaves -1, no case below matches, and the row
            // keeps what the recycled view last showed.
            int order_status = -1;
            switch (orderStatuses.get(position)) {
                case "-1":
                    order_status = 0;
                    break;
                case "0":
                    order_status = 1;
                    break;
                case "1":
                    order_status = 2;
                    break;
                case "2":
                    order_status = 3;
                    break;
                case "3":
                    order_status = 4;
                    break;
                case "4":
                    order_status = 5;
                    break;
                case "5":
                    order_status = 6;
                    break;
                case "6":
                    order_status = 7;
                    break;
                case "7":
                    order_status = 8;
                    break;
                case "8":
                    order_status = 9;
                    break;
                case "9":
                    order_status = 10;
                    break;
            }

            // Cases 0–3 show the cancel button, 4–7 the care-record button, and 8–10 the delete
            // button. For example, server status "3" maps to 4, which shows "护理记录" and hides
            // cancel and pay.
            switch (order_status) {
                case 0:
                    holder.cancelOrderText.setVisibility(View.VISIBLE);
                    holder.payText.setVisibility(View.VISIBLE);
                    // Cases 0 and 1 show the same buttons, cancel plus pay. They differ only in
                    // the state text.
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.GONE);
                    holder.cancelOrderText.setText("取消订单");
                    holder.payText.setText("立即支付");
                    holder.orderStateText.setText("待付全款");
                    break;
                case 1:
                    holder.cancelOrderText.setVisibility(View.VISIBLE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.payText.setVisibility(View.VISIBLE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.GONE);
                    holder.cancelOrderText.setText("取消订单");
                    holder.payText.setText("立即支付");
                    holder.orderStateText.setText("未付款");
                    break;
                case 2:
                    holder.cancelOrderText.setVisibility(View.VISIBLE);
                    holder.payText.setVisibility(View.GONE);
                    // Once the order is paid (cases 2 and 3), the pay layout is hidden along with
                    // the pay button, leaving cancel as the only action.
                    holder.payLayout.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.GONE);
                    holder.cancelOrderText.setText("取消订单");
                    holder.orderStateText.setText("未完成，未接单");
                    break;
                case 3:
                    holder.cancelOrderText.setVisibility(View.VISIBLE);
                    holder.payText.setVisibility(View.GONE);
                    holder.payLayout.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.GONE);
                    holder.cancelOrderText.setText("取消订单");
                    holder.orderStateText.setText("未完成，未到岗");
                    break;
                case 4:
                    holder.cancelOrderText.setVisibility(View.GONE);
                    holder.payText.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.VISIBLE);
                    holder.deleteText.setVisibility(View.GONE);
                    // From case 4 on, payLayout is visible again only as the container for the
                    // care-record or delete button. payText stays hidden.
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.careListText.setText("护理记录");
                    holder.orderStateText.setText("未完成，护工已确认到岗");
                    break;
                case 5:
                    holder.cancelOrderText.setVisibility(View.GONE);
                    holder.payText.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.VISIBLE);
                    holder.deleteText.setVisibility(View.GONE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.careListText.setText("护理记录");
                    holder.orderStateText.setText("未完成，用户已确认护工到岗");
                    break;
                case 6:
                    holder.cancelOrderText.setVisibility(View.GONE);
                    holder.payText.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.VISIBLE);
                    holder.deleteText.setVisibility(View.GONE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.careListText.setText("护理记录");
                    holder.orderStateText.setText("护工已确认完成");
                    break;
                case 7:
                    holder.cancelOrderText.setVisibility(View.GONE);
                    holder.payText.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.VISIBLE);
                    holder.deleteText.setVisibility(View.GONE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.careListText.setText("护理记录");
                    holder.orderStateText.setText("用户已确认护工完成");
                    break;
                case 8:
                    holder.cancelOrderText.setVisibility(View.GONE);
                    holder.payText.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.GONE);
                    // Closed, cancelled and rejected orders (cases 8–10) offer only deletion,
                    // which calls deleteOrder and then reloads the list.
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.deleteText.setText("删除订单");
                    holder.orderStateText.setText("已关闭");
                    break;
                case 9:
                    holder.cancelOrderText.setVisibility(View.GONE);
                    holder.payText.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.deleteText.setText("删除订单");
                    holder.orderStateText.setText("已取消");
                    break;
                case 10:
                    holder.cancelOrderText.setVisibility(View.GONE);
                    holder.payText.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.deleteText.setText("删除订单");
                    holder.orderStateText.setText("已被拒");
                    break;
            }

        } else if (orderTypes.get(position).equals("06")) {
            // Type "06" is an advance-payment order: it has no worker or time range, so those
            // views and the label are hidden and the name slot shows a fixed caption.
            holder.callNameText.setVisibility(View.GONE);
            holder.beginTimeText.setVisibility(View.GONE);
            holder.endTimeText.setVisibility(View.GONE);
            holder.textLabel.setVisibility(View.GONE);
            holder.workerNameText.setText("预付金支付");
            // Advance-order statuses are matched directly as strings "1" to "6". Any other value,
            // including "-1", leaves the recycled row's state unchanged.
            switch (orderStatuses.get(position)) {
                case "1":
                    holder.cancelOrderText.setVisibility(View.VISIBLE);
                    holder.payText.setVisibility(View.VISIBLE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.GONE);
                    holder.cancelOrderText.setText("取消订单");
                    holder.payText.setText("立即支付");
                    holder.orderStateText.setText("未付款");
                    break;
                case "2":
                    holder.cancelOrderText.setVisibility(View.VISIBLE);
                    holder.payText.setVisibility(View.GONE);
                    holder.payLayout.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.GONE);
                    holder.cancelOrderText.setText("取消订单");
                    holder.orderStateText.setText("已付款，待处理");
                    break;
                case "3":
                    holder.cancelOrderText.setVisibility(View.VISIBLE);
                    holder.payText.setVisibility(View.GONE);
                    holder.payLayout.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.GONE);
                    holder.cancelOrderText.setText("取消订单");
                    holder.orderStateText.setText("已付款，已处理");
                    break;
                case "4":
                    holder.cancelOrderText.setVisibility(View.GONE);
                    holder.payText.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.deleteText.setText("删除订单");
                    holder.orderStateText.setText("已取消");
                    break;
                case "5":
                    holder.cancelOrderText.setVisibility(View.GONE);
                    holder.payText.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.deleteText.setText("删除订单");
                    holder.orderStateText.setText("不可取消");
                    break;
                case "6":
                    holder.cancelOrderText.setVisibility(View.GONE);
                    holder.payText.setVisibility(View.GONE);
                    holder.careListText.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.deleteText.setText("删除订单");
                    holder.orderStateText.setText("已完结");
                    break;
            }

        }


        // Type-independent fields are filled last. An order type other than "05" or "06" gets only
        // these plus number, category and photo.
        holder.createTimeText.setText(createTimes.get(position));
        holder.priceText.setText(prices.get(position));
        // Listeners are reattached on each bind so that they capture the current position. Without
        // this, a recycled view would act on the order it showed before.
        holder.cancelOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrder(orderNos.get(position));
            }
        });

        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOrder(orderNos.get(position));
            }
        });

        holder.careListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For "06" rows careIds holds "", so the history screen would receive an empty
                // careId.
                intent = new Intent(context, CareHistoryActivity.class);
                intent.putExtra("careId", careIds.get(position));
                context.startActivity(intent);
            }
        });

        holder.payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These fields carry the chosen order into requestPrepayId, verifyPayment and
                // reportPayFailure, which read them later rather than taking parameters.
                orderNo = orderNos.get(position);
                careId = careIds.get(position);
                // Throws NumberFormatException if the price text is not a number, before any
                // dialog is shown.
                payAmount = Double.parseDouble(prices.get(position));
                payDialog = new PaybottomDialog(context, R.style.ActionSheetDialogStyle, payAmount);
                payDialog.initView(context);
                payDialog.show();
                payDialog.setListener(new PaybottomDialog.OnPayActionListener() {
                    @Override
                    public void onConfirmPay() {
                        payDialog.dismiss();
                        /**根据不同的服务器类型切换微信和支付宝*/
                        if (ServerConfig.serverType == 1) {
                            System.out.println("微信支付");

                        } else {
                            System.out.println("支付宝支付");
                            requestPrepayId();
                        }
                    }

                    @Override
                    public void onCancel() {
                        payDialog.dismiss();
                    }

                });
            }
        });

        // The detail screen needs both number and type, because "06" rows carry the advanceOrderNo
        // in the orderNos list.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(context, MyOrderDetailActivity.class);
                intent.putExtra("orderNum", orderNos.get(position));
                intent.putExtra("orderType", orderTypes.get(position));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views once per inflated view, so getView avoids repeated findViewById
     * calls on recycled rows.
     */
    private class OrderViewHolder {
        TextView orderNumText, careTypeText, workerNameText, callNameText, beginTimeText, endTimeText,
                createTimeText, priceText, cancelOrderText, payText, careListText, textLabel,
                deleteText, orderStateText;
        ImageView photoImage;
        RelativeLayout payLayout;
        LinearLayout itemLayout;

        OrderViewHolder(View view) {
            orderNumText = view.findViewById(R.id.tv_order_num);
            photoImage = view.findViewById(R.id.img_photo);
            careTypeText = view.findViewById(R.id.tv_care_type);
            workerNameText = view.findViewById(R.id.tv_nuser_name);
            callNameText = view.findViewById(R.id.tv_call_name);
            beginTimeText = view.findViewById(R.id.tv_begin_time);
            endTimeText = view.findViewById(R.id.tv_end_time);
            createTimeText = view.findViewById(R.id.tv_creatTime);
            priceText = view.findViewById(R.id.tv_price);
            cancelOrderText = view.findViewById(R.id.tv_cacel_order);
            payText = view.findViewById(R.id.tv_red);
            textLabel = view.findViewById(R.id.tv_text);
            careListText = view.findViewById(R.id.tv_care_list);
            deleteText = view.findViewById(R.id.tv_delete);
            orderStateText = view.findViewById(R.id.text_type);
            payLayout = view.findViewById(R.id.re_red);
            itemLayout = view.findViewById(R.id.ll_all_item);
        }
    }

    /**
     * Handles the myOrderList reply by replacing every row. It is created with the default Handler
     * constructor, so it runs on the looper of the thread that built the adapter.
     */
    private Handler orderListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            orderListResponse = (String) msg.obj;
            try {
                orderListJson = JSON.parseObject(orderListResponse);
                // All eleven lists are cleared together so they stay aligned. If orderStatuses is
                // null none are cleared, and the later add calls would throw inside the outer try.
                if (orderStatuses != null) {
                    orderStatuses.clear();
                    orderNos.clear();
                    photoUrls.clear();
                    prices.clear();
                    catNames.clear();
                    workerNames.clear();
                    orderTypes.clear();
                    beginTimes.clear();
                    endTimes.clear();
                    createTimes.clear();
                    careIds.clear();
                }
                // A reply without "list", or one that is not JSON, throws here. The outer catch
                // then leaves the lists cleared, and notifyDataSetChanged shows an empty list.
                orderList = orderListJson.getJSONArray("list");
                for (int i = 0; i < orderList.size(); i++) {
                    orderItem = orderList.getJSONObject(i);
                    orderType = orderItem.getString("orderType");
                    // Per-item try: a bad item, such as one missing careWorker or orderType, is
                    // skipped without dropping the rest. All reads happen before the first add, so
                    // a failed item adds nothing and the lists stay aligned.
                    try {
                        if (orderType.equals("05")) {
                            orderNo = orderItem.getString("orderNo");
                            status = orderItem.getString("status");
                            catName = orderItem.getString("catName");
                            careWorker = orderItem.getJSONObject("careWorker");
                            workerPhoto = careWorker.getString("photo");
                            workerName = careWorker.getString("name");
                            beginTime = orderItem.getString("fromTime");
                            endTime = orderItem.getString("planEndTime");
                            createTime = orderItem.getString("createDate");
                            totalPrice = orderItem.getString("totalPrice");
                            orderId = orderItem.getString("id");

                            orderNos.add(orderNo);
                            orderStatuses.add(status);
                            catNames.add(catName);
                            // Server photo paths are relative and get the configured image base
                            // prepended here, so getView passes them to the loader unchanged.
                            photoUrls.add(ApplcationLike.IMAGE_BASE_UIL + workerPhoto);
                            workerNames.add(workerName);
                            beginTimes.add(beginTime);
                            endTimes.add(endTime);
                            createTimes.add(createTime);
                            prices.add(totalPrice);
                            careIds.add(orderId);
                            orderTypes.add(orderType);
                        } else if (orderType.equals("06")) {
                            orderNo = orderItem.getString("advanceOrderNo");
                            status = orderItem.getString("status");
                            defaultIcon = orderItem.getString("defaultIcon");
                            catName = orderItem.getString("catName");
                            createTime = orderItem.getString("createDate");
                            advancePrice = orderItem.getString("advancePrice");

                            orderNos.add(orderNo);
                            orderStatuses.add(status);
                            photoUrls.add(ApplcationLike.IMAGE_BASE_UIL + defaultIcon);
                            workerNames.add("");
                            beginTimes.add("");
                            endTimes.add("");
                            catNames.add(catName);
                            createTimes.add(createTime);
                            prices.add(advancePrice);
                            careIds.add("");
                            orderTypes.add(orderType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed, so the view always matches whatever the lists now
            // hold.
            notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };
    /**.............................................................取消订单..........................................*/
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cancel and delete share this handler. The reply body is ignored, and the list is
            // reloaded from the server whatever the outcome.
            loadOrderList();
            super.handleMessage(msg);
        }
    };

    /**
     * The order number comes from orderNos, which for "06" rows is the advanceOrderNo. The request
     * goes to the "cancelOrder" endpoint.
     */
    private void cancelOrder(final String orderNo) {
        final String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("orderNo", orderNo);
        // Signing runs off the UI thread, and the request is then posted back through
        // runOnUiThread. The context must therefore be an Activity, or the cast fails on the
        // worker thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature is computed before "sign" is put, so it covers sid, time_stamp and
                // orderNo but not itself. Putting sign first would change the signed set.
                sign = SignUtil.signParams(params, accessToken);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, context, "cancelOrder", 0, refreshHandler);
                    }
                });
            }
        });
        thread.start();
    }


    /**
     * 刷新支付条目
     */
    private void loadOrderList() {
        // Always requests page 1 with 10 rows, so after a cancel, delete or payment reload the
        // list holds at most the first ten orders.
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("pageNo", "1");
        params.put("pageSize", "10");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, context, "myOrderList", 0, orderListHandler);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 删除订单
     */
    private void deleteOrder(final String orderNo) {
        // Same sign-then-request sequence as cancelOrder, against the "deleteOrder" endpoint. The
        // reply also goes to refreshHandler for a reload.
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("orderNo", orderNo);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, context, "deleteOrder", 0, refreshHandler);
                    }
                });
            }
        });
        thread.start();
    }

    /**...........................................................支付宝支付..............................................*/
    private double payAmount;
    /**
     * Step two of payment: the prepay reply's "prepay_id" value is passed straight to the Alipay
     * SDK as its order string.
     */
    private Handler prepayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            try {
                payResult = JSON.parseObject(response);
                // If the reply is not JSON, parseObject throws and the catch ends the flow
                // silently. If the key is missing, a null order string goes to payWithAlipay.
                prepayId = payResult.getString("prepay_id");
                /**非微信服务器类型时使用支付宝*/
                if (ServerConfig.serverType != 1) {
                    payWithAlipay(prepayId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Step four of payment: receives the SDK result map that payWithAlipay posts with what = 1.
     * Other what values are ignored.
     */
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // PayResult wraps the raw SDK map. parse() must run before getResultStatus is
                    // read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parse();
                    // 判断resultStatus 为“9000”则代表支付成功，“8000”为处理中，都向服务器查询结果
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")
                            || TextUtils.equals(payResult.getResultStatus(), "8000")) {
                        /**支付成功,提交后台*/
                        verifyPayment();
                    } else {
                        /**上传支付失败*/
                        reportPayFailure();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Throws if msg.obj is null. The existing status rules apply to the orderStatus field
            // of this reply.
            verifyResult = JSON.parseObject(msg.obj.toString());
            System.out.println("验证服务器是否收到钱的回调" + String.valueOf(verifyResult));
            // Status "1" means the server is still processing and "2" means it confirmed payment.
            // Any other value, or none, is not a confirmed payment: it shows the processing toast,
            // and the list is reloaded.
            orderStatus = verifyResult.getString("orderStatus");
            switch (String.valueOf(orderStatus)) {
                case "1":
                    Toast.makeText(context, "处理中~", Toast.LENGTH_SHORT).show();
                    break;
                case "2":
                    Toast.makeText(context, "支付成功~~", Toast.LENGTH_SHORT).show();
                    // After a confirmed payment the first page is reloaded, so the row's buttons
                    // reflect its new server status.
                    loadOrderList();
                    break;
                default:
                    Toast.makeText(context, "处理中~", Toast.LENGTH_SHORT).show();
                    loadOrderList();
                    break;
            }
        }
    };

    /**
     * Shows a failure toast whatever the failure-report reply contains. The list is not reloaded.
     */
    private Handler payFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context, "支付失败~~~~", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 验证支付返回结果,用作活得订单付款结果
     */

    private void verifyPayment() {
        // Asks the server whether it received the money for the stored orderNo. This runs for SDK
        // status "9000" and also for "8000", so a pending payment is still checked.
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("orderNo", orderNo);
        // Stores the dialog in a static field of the application class so the UI-thread step below
        // can dismiss that same instance.
        ApplcationLike.loadingDialog = new LoadingDialog(context);
        ApplcationLike.loadingDialog.show();
        requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed as soon as the signature is ready, before the
                        // verify request starts, so it covers only the signing step.
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, context, "verifyServiceGetMoney", 0, verifyHandler);
                    }
                });
            }
        });
        requestThread.start();
    }



    /**
     * Step three of payment: payV2 blocks until the Alipay UI returns, so it must run on a worker
     * thread. true asks the SDK to show its loading indicator.
     */
    private void payWithAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                // The result map carries the SDK's resultStatus and related fields, which
                // payResultHandler reads through PayResult.
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payResultHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 上传支付错误信息
     */
    private void reportPayFailure() {
        // Reports an unsuccessful SDK result, any status other than "9000" or "8000", to the
        // server with the stored care id and order number.
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        // For "06" orders careId is "", so only orderNo identifies the order there.
        params.put("id", careId);
        params.put("orderNo", orderNo);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign", sign);
                        ApiRequest.startRequest(params, context, "payFaillToService", 0, payFailHandler);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 请求支付订单号。prepayID
     */
    private void requestPrepayId() {
        // Step one of payment: asks the server for an Alipay order string for the stored orderNo.
        // payMethod is fixed to "alipay" because only non-1 server types reach here.
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("payMethod", "alipay");
        params.put("orderNo", orderNo);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("sign", sign);
                        // The reply goes to prepayHandler, which carries on with payWithAlipay. No
                        // loading dialog is shown during this request.
                        ApiRequest.startRequest(params, context, "getOrderNu", 0, prepayHandler);
                    }
                });
            }
        });
        thread.start();
    }

}
