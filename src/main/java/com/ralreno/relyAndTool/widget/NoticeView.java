/*
 * A notice ticker built on a ViewFlipper. setNotices rebuilds everything: scheduleFlip calls
 * initFlipper, which replaces this layout's children with a fresh main_public_notice_title view,
 * finds its flipper, sets the up and down animations and starts flipping, then queues a message
 * for three seconds later. setNotices then fills that flipper with one notice_title item per
 * title. Tapping an item opens WebActivity on WEB_BASE_UIL joined with the matching path.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;

import java.util.List;

public class NoticeView extends LinearLayout {
    private ViewFlipper flipper;
    /**
     * Click listeners use this constructor context, while setNotices inflates views and reads
     * colours through its own context argument.
     */
    private Context context;
    /**
     * These four fields are reassigned for each item in setNotices, so afterwards they refer only
     * to the last notice.
     */
    private View itemView;
    private View titleView;
    private LinearLayout itemLayout ;
    private TextView noticeTitle;
    private TextView noticeContent;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
            }
        }
    };
    public NoticeView(Context context) {
        super(context);
        this.context = context;


    }
    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void scheduleFlip() {
        initFlipper();
        Message message = new Message();
        message.what = 1;

        handler.sendMessageDelayed(message, 3000);
    }
    public void initFlipper() {

        // A new title view is inflated on every call, so each setNotices call works on a new
        // flipper instead of reusing the old one.
        titleView = LayoutInflater.from(context).inflate(R.layout.main_public_notice_title, null);

        LinearLayout.LayoutParams titlelayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // 刷新时先去掉上次的公告栏
        this.removeAllViews();
        this.addView(titleView,titlelayoutParams);

        flipper = titleView.findViewById(R.id.flipper_scrollTitle);//找到容器对象

        flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.up));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.down));

        flipper.startFlipping();

    }

    /**
     * noticeTitles sets the item count. noticeDescriptions and noticeUils are read at the same
     * indexes, so each must have at least as many entries, or get throws
     * IndexOutOfBoundsException. For example, three titles give three pages, and tapping the
     * second page opens WEB_BASE_UIL plus noticeUils.get(1).
     */
    public void setNotices(Context context,List<String> noticeTitles,List<String> noticeDescriptions,List<String> noticeUils){
        scheduleFlip();

        // Clears any children the inflated flipper already holds, so the flipper cycles through
        // the notices alone.
        flipper.removeAllViews();
        for (int i = 0; i < noticeTitles.size(); i++) {
            itemView = LayoutInflater.from(context).inflate(R.layout.notice_title, null);
            itemLayout = itemView.findViewById(R.id.ll_shop_Treatment);
            noticeTitle = itemView.findViewById(R.id.notice_title);
            noticeContent = itemView.findViewById(R.id.notice_content);
            noticeTitle.setText(noticeTitles.get(i));

            Resources resources = context.getResources();
            // Both colour lists are looked up again for every item: titles get text_have_color and
            // descriptions get text_main_color.
            ColorStateList contentColor=resources.getColorStateList(R.color.text_main_color);
            ColorStateList titleColor =resources.getColorStateList(R.color.text_have_color);
            if(titleColor!=null){
                noticeTitle.setTextColor(titleColor);
            }

            if(contentColor!=null){
                noticeContent.setTextColor(contentColor);
            }
            noticeContent.setText(noticeDescriptions.get(i));
            // The full URL is built now, so a later change to WEB_BASE_UIL does not affect items
            // already added.
            itemLayout.setOnClickListener(new NoticeClickListener(this.context, ApplcationLike.WEB_BASE_UIL+noticeUils.get(i)));

            LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            flipper.addView(itemView,layoutParams);
        }


    }
    class NoticeClickListener implements OnClickListener {
        private Context context;
        private String url;
        public NoticeClickListener(Context context, String url) {
            this.context = context;
            this.url = url;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("web", "stop_treatment");
            intent.putExtra("title", "进入通知界面");
            intent.putExtra("webUil", url);
            context.startActivity(intent);
        }

    }
}
