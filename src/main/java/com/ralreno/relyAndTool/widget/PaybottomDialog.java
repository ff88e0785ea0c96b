/*
 * A bottom payment dialog. After constructing it with an amount, the caller must call initView,
 * which inflates pay_bottom_dialog as the content, finds its views and passes on to setupWindow.
 * setupWindow attaches click handling, pins the window to the bottom at full screen width and
 * shows the amount. Tapping a payment row writes 1 or 2 into the static ServerConfig.serverType
 * and swaps the two backgrounds. Confirm and cancel only forward to the listener, so closing the
 * dialog is left to it.
 */
package com.ralreno.relyAndTool.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.constants.ServerConfig;

public class PaybottomDialog extends Dialog implements View.OnClickListener {

    private View contentView;
    private TextView confirmPayView;
    private TextView cancelView;
    private OnPayActionListener listener;
    private LinearLayout wechatLayout;
    private LinearLayout alipayLayout;
    private TextView amountText;
    private TextView alipayText;
    private TextView wechatText;
    private int payType = 1;
    /**
     * Set only by the three-argument constructor; with the one-argument constructor it stays 0.0.
     */
    private double amount ;

    public PaybottomDialog(@NonNull Context context) {
        super(context);

    }

    public PaybottomDialog(@NonNull Context context, @StyleRes int themeResId,double amount) {
        super(context, themeResId);
        this.amount = amount;
    }

    private void setupWindow(Context context){
        // Any exception, such as a missing view id leaving a field null, is printed and skips the
        // remaining steps, including the gravity, the width and the amount text.
        try {

            confirmPayView.setOnClickListener(this);

            cancelView.setOnClickListener(this);

            wechatLayout.setOnClickListener(this);

            alipayLayout.setOnClickListener(this);

            this.getWindow().setGravity(Gravity.BOTTOM);

            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();

            WindowManager.LayoutParams params = getWindow().getAttributes();
            // With BOTTOM gravity, a y of 0 places the dialog against the bottom edge, and the
            // width is the full display width in pixels.
            params.y = 0;
            params.width = width;
            this.getWindow().setAttributes(params);

            // String concatenation formats the double through Double.toString, so 12.5 shows as
            // "12.5" and 10 shows as "10.0".
            amountText.setText(""+amount);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Must run before show: no other code sets the content view or finds the views that onClick
     * and setupWindow use.
     */
    public void initView(Context context){

        contentView = LayoutInflater.from(context).inflate(R.layout.pay_bottom_dialog, null);

        setContentView(contentView);

        amountText = contentView.findViewById(R.id.text_will_pay);

        confirmPayView = contentView.findViewById(R.id.delete);

        cancelView = contentView.findViewById(R.id.cacel);

        wechatText = contentView.findViewById(R.id.text_choice_shape_weic);

        alipayText = contentView.findViewById(R.id.text_choice_shape_ali);

        wechatLayout = contentView.findViewById(R.id.ll_weic_pay);

        alipayLayout = contentView.findViewById(R.id.ll_alipay);

        setupWindow(context);

    }



    public void setListener(OnPayActionListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.delete:
                // The listener is not null-checked; setListener must be called before confirm or
                // cancel is clicked.
                listener.onConfirmPay();
                break;
            case R.id.cacel:
                listener.onCancel();
                break;
            case R.id.ll_weic_pay:

                // Nothing writes a choice when the dialog opens, so serverType keeps its last
                // value, from anywhere in the app, until a row is tapped.
                ServerConfig.serverType = 1;

                wechatText.setBackgroundResource(R.drawable.round_shape);

                alipayText.setBackgroundResource(R.drawable.round_shape_write_have);

                break;
            case R.id.ll_alipay:

                ServerConfig.serverType = 2;

                alipayText.setBackgroundResource(R.drawable.round_shape);

                wechatText.setBackgroundResource(R.drawable.round_shape_write_have);

                break;
            default:
                break;
        }
    }

    public interface OnPayActionListener{

        void onConfirmPay();

        void onCancel();


    }
}
