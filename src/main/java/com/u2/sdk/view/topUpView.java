/*
 * Builds and runs a checkout screen. It inflates a portrait or landscape layout, fetches the
 * payment channels in the background, then prices the order carried on the hosting activity's
 * intent for whichever channel row is selected. The price comes from shared state: the selected
 * row, the channel discount, an optional coupon (deductionAmount and cid), an optional
 * useFuliNumber and the optional bill mode. Each toggle, row click or coupon change reprices
 * through one of four pricers (setDiscount, setPTB, setDJQ, setstartcoin), picked by channel id.
 * The pay button writes the final figures onto the activity intent. It then either posts the order
 * through U2HttpApi.SumPay on a worker thread, with the result handled back through
 * content_view.post, or hands off to a fragment.
 */
package com.u2.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.dialog.DeductionDialog;
import com.u2.sdk.dialog.WaitConfirmationDialog;
import com.u2.sdk.domain.ChannelMessage;
import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.SetOnSelectDeduction;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.DzqFragment;
import com.u2.sdk.ui.StartPayFragment;
import com.u2.sdk.ui.TTBFragment;
import com.u2.sdk.ui.U2AliPayActivity;
import com.u2.sdk.ui.WXH5PayActivity;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import third.toast.U2Toast;

/**
 * Implements SetOnSelectDeduction so that DeductionDialog, opened from the coupon row, can report
 * the chosen coupon back through getDeduction.
 */
public class topUpView extends BaseView implements SetOnSelectDeduction {
    private final boolean isPortrait;
    private final InputMethodManager im;
    private ListView lvPay;
    private ImageView ivClear, ivFuliOpen, ivChargeBillOpen, ivInGame;
    private Button btnPay;
    private TextView tvPrice, tvValues, tvDiscount, tvDeduction, tvProductName, tv_add, tv_back, tvDiscountBill;
    private LinearLayout flb_lin, bill_re;
    private View vSlider;
    private TextView reduce_fuli;
    /**
     * Static list filled by getChannel. selectedId indexes into it, and init, every pricer and
     * every click handler read from it, so it must be loaded before any of them run.
     */
    public static List<ChannelMessage> charge_channels;
    /**
     * Index of the chosen channel row. It starts at 0, so the first channel is preselected, and
     * ChannelAdapter draws the selected mark on this row.
     */
    private int selectedId;
    private ChannelAdapter payAdapter;
    /**
     * topUpAmount is the order amount from the intent "money" extra. payMoney is the amount to
     * charge as computed by the last pricer; for channels 1 and 5 setPTB stores it at ten times
     * the yuan figure.
     */
    private double topUpAmount;
    private double payMoney;
    /**
     * discount is the factor every pricer except setstartcoin multiplies by. discountCost keeps
     * the intent's own discount so that turning bill mode off can restore it. discountbi is the
     * bill-mode factor. A factor of 1 means no discount.
     */
    private double discount = 1, discountCost = 1, discountbi;
    private RelativeLayout rlDeduction;
    private String productDescription;
    private String topUpCallbackUrl;
    private String productName;
    private Context ctx;
    private FragmentActivity activity;
    private String type;
    private String roleId, serverId, extendParameter;
    /**
     * Whole units of U2SDKService.flb applied to this order. It is capped so it never exceeds the
     * amount left after the coupon, and it is set to 0 when its toggle is turned off.
     */
    private int useFuliNumber;
    /**
     * The two toggle handlers keep these exclusive: each one refuses with a toast while the other
     * is on.
     */
    private boolean isStartFuli, isStartBill;
    public static boolean isCharge;
    public static int isflb = 1;
    /**
     * isbill == 1 (from the intent) shows the bill-mode row. djq is read only in that case, and
     * channel 2 accepts bill mode only when djq is 1.
     */
    private int isbill, djq;

    private final String notice = " ";

    /**
     * Value of the chosen coupon; 0 means no coupon. Every pricer subtracts it from topUpAmount
     * before applying any discount.
     */
    private double deductionAmount;
    /**
     * Always prints two decimals, for example 5.5 prints as "5.50" and 0 as "0.00".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    private DeductionInfoResult.DataBean dataBean;
    /**
     * Id of the chosen coupon, sent with the order. "0" means none, and it is reset to "0"
     * whenever the coupon is cleared or bill mode is switched.
     */
    private String cid = "0";

    public topUpView(FragmentActivity act) {
        this.im = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activity = act;
        this.ctx = act.getApplicationContext();
        // Reflects the configuration at construction time and only decides the soft input mode in
        // the row click handler; the layout itself is chosen from U2SDKService.appIsLandscape.
        this.isPortrait = Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation;
        inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (U2SDKService.appIsLandscape) {
            content_view = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_charge_lan"), null);
        } else {
            content_view = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_charge"), null);
        }

        lvPay = content_view.findViewById(MResource.getIdByName(ctx, "id", "lv_pay"));
        rlDeduction = content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_rl_deduction"));
        // Passes this view as the callback, so the dialog's choice arrives in getDeduction. Bill
        // mode makes this row unclickable.
        rlDeduction.setOnClickListener(v -> DeductionDialog.show(activity, this));
        // Starts the channel fetch. init, the balance label and the list adapter are set up only
        // in its completion callback, because all of them need charge_channels.
        getChannel(act);
        flb_lin = content_view.findViewById(MResource.getIdByName(ctx, "id", "flb_lin"));
        reduce_fuli = content_view.findViewById(MResource.getIdByName(ctx, "id", "reduce_fuli"));
        tvPrice = content_view.findViewById(MResource.getIdByName(ctx, "id", "price"));
        // 加横线
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvProductName = content_view.findViewById(MResource.getIdByName(ctx, "id", "PropName"));
        tvValues = content_view.findViewById(MResource.getIdByName(ctx, "id", "values"));
        tvDiscount = content_view.findViewById(MResource.getIdByName(ctx, "id", "discount"));
        ivClear = content_view.findViewById(MResource.getIdByName(ctx, "id", "clear"));
        btnPay = content_view.findViewById(MResource.getIdByName(ctx, "id", "btn_pay"));
        tvDeduction = content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_deduction"));
        bill_re = content_view.findViewById(MResource.getIdByName(ctx, "id", "bill_re") );
        tvDiscountBill =content_view.findViewById(MResource.getIdByName(ctx, "id", "discount_bill") );
        ivFuliOpen = content_view.findViewById(MResource.getIdByName(ctx, "id", "fuli_open"));
        ivFuliOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bill mode and useFuliNumber cannot be combined, so the toggle refuses and leaves
                // state unchanged.
                if(isStartBill){
                    new U2Toast().showShort("百亿补贴不能与福利币同时使用");
                    return;
                }
                    if (isStartFuli) {
                        ivFuliOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_close"));
                        isStartFuli = false;
                        useFuliNumber = 0;
                    } else {
                        // Applies the whole balance if it fits, otherwise the floor of what the
                        // coupon leaves. Example: topUpAmount 30 and coupon 5.5 leave 24.5; a
                        // balance of 10 gives 10, while a balance of 50 gives floor(24.5) = 24.
                        if (U2SDKService.flb <= topUpAmount - deductionAmount) {
                            useFuliNumber = U2SDKService.flb;
                        } else {
                            useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
                        }
                        isStartFuli = true;
                        ivFuliOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_open"));
                    }
                // Reprices with the pricer for the selected channel, using the same id grouping as
                // the pay button. Channel ids not listed are not repriced here.
                switch (charge_channels.get(selectedId).channelId) {
                    case 42:
                    case 44:
                    case 46:
                    case 45:
                    case 41:
                    case 16:
                    case 15:
                    case 35:
                    case 3:
                    case 36:
                    case 22:
                    case 11:
                        setDiscount();
                        break;
                    case 5:
                    case 1:
                        setPTB();
                        break;
                    case 2:
                        setDJQ();
                        break;
                    case 4:
                        setstartcoin();
                        break;
                }

            }
        });
        ivChargeBillOpen = content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_bill_open"));
        ivChargeBillOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isStartFuli){
                    new U2Toast().showShort("百亿补贴不能与福利币同时使用");
                    return;
                }

                // Turning bill mode off restores discountCost and unlocks the coupon row. Any
                // coupon is cleared in both directions, because bill mode never keeps a coupon.
                if (isStartBill){
                    deductionAmount = 0;
                    cid = "0";
                    rlDeduction.setClickable(true);
                    tvDeduction.setText("请选择抵扣券");
                    tvDeduction.setTextColor(Color.parseColor("#2598ff"));
                    discount = discountCost;
                    isStartBill = false;
                    ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_close"));
                }
                else {
                    // Channel 2 takes bill mode only when the intent's djq is 1; otherwise the
                    // toggle refuses and nothing changes.
                    if (2 ==charge_channels.get(selectedId).channelId && 1!=djq){
                        new U2Toast().showShort("所选方式暂不支持百亿补贴");
                        return;
                    }

                    // Switches the active factor to discountbi, and locks the coupon row so that
                    // no coupon can be picked while bill mode is on.
                    discount = discountbi;
                    ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_open"));
                    isStartBill = true;
                    deductionAmount = 0;
                    cid = "0";
                    rlDeduction.setClickable(false);
                    tvDeduction.setText("不可用");
                    tvDeduction.setTextColor(Color.parseColor("#999999"));
                }

                switch (charge_channels.get(selectedId).channelId) {
                    case 42:
                    case 44:
                    case 46:
                    case 45:
                    case 41:
                    case 16:
                    case 15:
                    case 35:
                    case 3:
                    case 36:
                    case 22:
                    case 11:
                        setDiscount();
                        break;
                    case 5:
                    case 1:
                        setPTB();
                        break;
                    case 2:
                        setDJQ();
                        break;
                    case 4:
                        setstartcoin();
                        break;
                }

            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PayResult is reset before each attempt. For channels 1 and 5 the confirmation
                // dialog gets payMoney divided by 10, because setPTB priced it at ten units per
                // yuan: 6 yuan at discount 1 gives payMoney 60 and the dialog shows 6.
                U2SDKService.PayResult = 0;
                WaitConfirmationDialog.money=payMoney;
                if (1 == charge_channels.get(selectedId).channelId || 5 == charge_channels.get(selectedId).channelId){
                    WaitConfirmationDialog.money=payMoney/10;
                }
                WaitConfirmationDialog.productdesc = productDescription;
                // The button is disabled before dispatch so a second tap cannot start another
                // payment. A failed or refused order enables it again.
                btnPay.setClickable(false);
                // The extras go onto the activity's own intent rather than a new one, so the same
                // activity holds the latest figures after this call.
                Intent intent = activity.getIntent();
                intent.putExtra("roleid", roleId);
                intent.putExtra("serverid", serverId);
                intent.putExtra("money", topUpAmount);
                intent.putExtra("paymoney", payMoney);
                intent.putExtra("cid", cid);
                intent.putExtra("flb", useFuliNumber);
                if (isStartBill){
                    intent.putExtra("sb", "1");
                }
                else {
                    intent.putExtra("sb", "0");
                }

                // Channels in the first group post the order directly through initdata; channels
                // 5, 1, 2 and 4 hand off to a fragment given this activity. Other ids do nothing,
                // which leaves the button disabled.
                switch (charge_channels.get(selectedId).channelId) {
                    case 42:
                    case 44:
                    case 46:
                    case 45:
                    case 41:
                    case 36:
                    case 35:
                    case 22:
                    case 16:
                    case 15:
                    case 11:
                    case 3:
                        initdata();
                        break;
                    // Channels 5 and 1 both use TTBFragment with cid and the coin-unit payMoney;
                    // they differ only in the "type" extra.
                    case 5: {
                        intent.putExtra("type", "guazi");
                        TTBFragment ttbFragment=new TTBFragment();
                        ttbFragment.setdata(cid,payMoney);
                        ttbFragment.setContext(activity);
                        ttbFragment.pay();
                        break;
                    }
                    case 1: {
                        intent.putExtra("type", "ptb");
                        TTBFragment ttbFragment=new TTBFragment();
                        ttbFragment.setdata(cid,payMoney);
                        ttbFragment.setContext(activity);
                        ttbFragment.pay();
                        break;
                    }
                    case 2:
                        // A discount extra of 1 is written only outside bill mode. In bill mode
                        // the caller's own "discount" extra, which init read, stays on the intent.
                        if (!isStartBill) {
                            intent.putExtra("discount", 1);
                        }
                        DzqFragment dzqFragment=new DzqFragment();
                        dzqFragment.setContext(activity);
                        dzqFragment.pay();
                        break;
                    case 4:
                        StartPayFragment startPayFragment=new StartPayFragment();
                        startPayFragment.setContext(activity);
                        startPayFragment.pay();
                        break;
                }


            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the cancellation and the amount to the bridge before closing the screen.
                U2BridgeDelegate.bridge.pay(false, "取消支付" + "  金额：" + topUpAmount);
                activity.finish();
            }
        });

        lvPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedId = position;
                // Redraws the rows so the selected mark moves to the clicked row.
                payAdapter.notifyDataSetChanged();

                // Choosing channel 2 while bill mode is on and djq is not 1 turns bill mode off,
                // exactly as the bill toggle does, before repricing with setDJQ.
                if (2 == charge_channels.get(position).channelId) {
                    if(isStartBill && 1 != djq){
                        deductionAmount = 0;
                        cid = "0";
                        rlDeduction.setClickable(true);
                        tvDeduction.setText("请选择抵扣券");
                        tvDeduction.setTextColor(Color.parseColor("#2598ff"));
                        discount = discountCost;
                        isStartBill = false;
                        ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_close"));
                        new U2Toast().showShort("所选支付方式暂不支持百亿补贴");
                    }
                    setDJQ();
                } else if (1 == charge_channels.get(position).channelId || 5 == charge_channels.get(position).channelId) {
                    setPTB();
                }
                else if (4 == charge_channels.get(position).channelId) {
                    setstartcoin();
                } else {
                    setDiscount();
                }

                // id comes from ChannelAdapter.getItemId, which returns the position, so it is
                // never negative for this list.
                if (0 > id) return;

                // In landscape only rows 0 and 5 set ADJUST_NOTHING, and other rows keep whatever
                // mode is current. In portrait row 5 gets ADJUST_NOTHING and every other row gets
                // ADJUST_RESIZE.
                if (!isPortrait) {
                    if (5 == id || 0 == id) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                } else {
                    int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                    if (5 == id) softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
                    activity.getWindow().setSoftInputMode(softInputMode);
                }
            }
        });
        vSlider = content_view.findViewById(MResource.getIdByName(ctx, "id", "v_slider"));
        ivInGame = content_view.findViewById(MResource.getIdByName(ctx, "id", "iv_ingame"));
    }

    /**
     * Collects the direct-channel order. sb is "1" only in bill mode, flb is sent only while the
     * toggle is on, and each attempt gets a fresh order number from Util.getOutTradeNo.
     */
    private void initdata() {
        int pc = charge_channels.get(selectedId).channelId;
        String sb = "0";
        if (isStartBill){
            sb =  "1";
        }
        int flb = 0;
        if (isStartFuli){
            flb = useFuliNumber;
        }

        pay(pc, sb, flb, charge_channels.get(selectedId).channelExt, payMoney, cid, roleId, serverId, discount, topUpAmount, Util.getOutTradeNo(), productName, productDescription, topUpCallbackUrl, extendParameter);
    }
    /**
     * Runs SumPay on the thread pool and handles its result on the UI thread. amount is the
     * charged payMoney and cost_price is the original topUpAmount, which is the figure reported to
     * the bridge and to the Alipay page.
     */
    public void pay(int pc,String sb,int flb,String type,double amount,String cid,String roleid,String serverid,double discount,double cost_price,String order,String productname,String productdesc,String fcallback,String attach) {
            ThreadPoolManager.getInstance().addTask(() -> {
                // Stays null when SumPay throws, which takes the failure branch below.
                ResultCode result = null;
                try {
                    result = U2HttpApi.getInstance(ctx).SumPay(pc,sb,flb,type,amount,cid,roleid,serverid,discount,cost_price,order,productname,productdesc,fcallback,attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ResultCode finalResult = result;
                // Posting through content_view runs the result handling on the UI thread, where
                // the views and activity calls below must run.
                content_view.post(() -> {
                    if (finalResult == null) {
                        btnPay.setClickable(true);
                        new U2Toast().showShort("支付失败");
                        return;
                    }
                    // Code 11 reports success with the original amount, closes the screen and
                    // returns before the toast.
                    if (11 == finalResult.code) {
                        U2BridgeDelegate.bridge.pay(true, "支付成功" + "  金额：" + cost_price);
                        activity.finish();
                        return;
                    } else if (1 == finalResult.code) {
                        Intent app_intent = new Intent(ctx, U2SDKService.class);
                        app_intent.putExtra("login_success", "payResult");
                        activity.startService(app_intent);
                        // h5 equal to "0" opens U2AliPayActivity; any other value opens
                        // WXH5PayActivity, unless U2SDKService.isVeGameEngine is set, in which
                        // case no page opens and only the toast shows.
                        if ("0".equals(finalResult.h5)) {
                            WaitConfirmationDialog.paytype = "zfb";
                            Intent intent = new Intent(activity, U2AliPayActivity.class);
                            intent.putExtra("data", finalResult.data);
                            intent.putExtra("money", cost_price);
                            activity.startActivityForResult(intent, 200);
                        } else {
                            if (!U2SDKService.isVeGameEngine) {
                                WaitConfirmationDialog.paytype = "h5";
                                Intent intent = new Intent(activity, WXH5PayActivity.class);
                                intent.putExtra("IN_APP", false);
                              // Channel 44 gets a different "refer" extra from every other
                              // channel.
                              if (44 ==charge_channels.get(selectedId).channelId){
                                  intent.putExtra("refer", "http://box.sdkvendor.example");
                              }
                              else
                            {
                                intent.putExtra("refer", "http://sdk.sdkvendor.example/");
                            }
                                intent.putExtra("data", finalResult.data);
                                activity.startActivityForResult(intent, 200);
                            }
                        }
                    } else {
                        // Any other code enables the button again so the user can retry.
                        btnPay.setClickable(true);
                    }
                    // Shown for code 1 and for any other code other than 11, with the server's
                    // message.
                    new U2Toast().showLong(finalResult.msg);
                });
            });
    }

    @SuppressLint("SetTextI18n")
    public void init() {
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        topUpAmount = intent.getDoubleExtra("money", 1);
        productName = intent.getStringExtra("productname");
        productDescription = intent.getStringExtra("productdesc");
        topUpCallbackUrl = intent.getStringExtra("fcallbackurl");
        extendParameter = intent.getStringExtra("attach");
        discountCost = intent.getDoubleExtra("discount",1);
        isbill = intent.getIntExtra("isbill", 0);
        discount = discountCost;
        tvProductName.setText(productName);
        if(1==isbill ){
            discountbi = intent.getDoubleExtra("discountbi",1);
            djq = intent.getIntExtra("djq", 1);
            // Rounds discountbi half-up to two places, for example 0.876 becomes floor(87.6 + 0.5)
            // / 100 = 0.88.
            discountbi = Math.floor(discountbi * 100 + 0.5) / 100;
            bill_re.setVisibility(View.VISIBLE);
            // Shows the bill-mode saving as a percentage: with discountbi 0.88 this is floor(12 +
            // 0.5), so the label reads 12.0%, since the value is a double.
            tvDiscountBill.setText("优惠" + Math.floor((1-discountbi) * 100 + 0.5) + "%");
        }
        else {
            bill_re.setVisibility(View.GONE);
        }
        // 10 != discount * 10 tests that discount is not 1. A factor of 0.88 shows as floor(88 +
        // 0.5) / 10 = 8.8.
        if (10 != discount * 10 && !isStartBill) {
            tvDiscount.setText("("+Math.floor(discount * 100 + 0.5) / 10 + "折)");
        } else {
            tvDiscount.setText("");
        }

        // Any channel id not matched here falls to setDiscount, unlike the click handlers, whose
        // switches skip unlisted ids.
        switch (charge_channels.get(selectedId).channelId) {
            case 1:
                setPTB();
                break;
            case 4:
                setstartcoin();
                break;
            case 2:
                setDJQ();
                break;
            case 5:
                setPTB();
                break;
            default:
                setDiscount();
                break;
        }
    }

    /**
     * Prices for channels paid in money. It subtracts the coupon (plus useFuliNumber when on),
     * applies discount except on channel 2, rounds to cents, and never goes below 0.
     */
    public void setDiscount() {
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount + "元");
        BigDecimal productPrice = new BigDecimal(topUpAmount);
        BigDecimal voucherPrice;
        if (isStartFuli) {
            voucherPrice = new BigDecimal(useFuliNumber + deductionAmount);
        } else {
            voucherPrice = new BigDecimal(deductionAmount);
        }

        BigDecimal tempPrice;
        if (2 == charge_channels.get(selectedId).channelId) {
            tempPrice = productPrice.subtract(voucherPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
        } else {
            // Rounding to three places before two changes some results. For 7.5 at 0.87, the exact
            // product of the binary 0.87 is 6.52499999…; it becomes 6.525 and then 6.53, where one
            // rounding to two places would give 6.52.
            tempPrice = productPrice.subtract(voucherPrice).multiply(new BigDecimal(discount)).setScale(3, BigDecimal.ROUND_HALF_UP);
        }
        tempPrice = tempPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
        // Logs the unrounded product, before either rounding.
        Logger.msg(productPrice.subtract(voucherPrice).multiply(new BigDecimal(discount)) + "");
        // Floors at 0 when the coupon and useFuliNumber together exceed the amount.
        payMoney = Math.max(0, tempPrice.doubleValue());

        tvValues.setText(decimalFormat.format(payMoney) + "元");
        // The discount label is hidden when discount is 1 and always on channel 2, which
        // setDiscount does not discount.
        if (10 != discount * 10 && 2 != charge_channels.get(selectedId).channelId) {
            tvDiscount.setText("("+Math.floor(discount * 100 + 0.5) / 10 + "折)");
        } else {
            tvDiscount.setText("");
        }

        // Only a positive coupon rewrites the coupon label; otherwise the current text, such as
        // "不可用" in bill mode, is kept.
        if (0 < deductionAmount) {
            tvDeduction.setText(deductionAmount + "元抵扣券");
        }
    }

    /**
     * Builds each BigDecimal from Double.toString, so the decimal form is subtracted rather than
     * the binary expansion. For example sub(0.3, 0.1) returns 0.2 and sub(30, 5.5) returns 24.5.
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Prices channels 1 and 5 in coins at ten per yuan. The list price shows topUpAmount * 10, and
     * payMoney is (amount − coupon − useFuliNumber) × discount × 10, rounded to two places and
     * then one.
     */
    public void setPTB() {
        int id = charge_channels.get(selectedId).channelId;
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount * 10 + (1 == id ? "平台币" : "平台币(赠送)"));
        BigDecimal productPrice = new BigDecimal(topUpAmount);
        BigDecimal voucherPrice;
        if (isStartFuli) {
            voucherPrice = new BigDecimal(useFuliNumber + deductionAmount);
        } else {
            voucherPrice = new BigDecimal(deductionAmount);
        }
        // Example: topUpAmount 6 and discount 0.88 give 6 × 8.8 = 52.80, stored as 52.8; at
        // discount 1 the result is 60.0.
        BigDecimal tempPrice = productPrice.subtract(voucherPrice).multiply(new BigDecimal(discount * 10)).setScale(2, BigDecimal.ROUND_HALF_UP);
        payMoney = Math.max(0, tempPrice.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        tvValues.setText(payMoney + (1 == id ? "平台币" : "平台币(赠送)"));
        if (10 != discount * 10 && !isStartBill) {
            tvDiscount.setText("("+ Math.floor(discount * 100 + 0.5) / 10 + "折)");
        } else {
            tvDiscount.setText("");
        }

        if (0 < deductionAmount) {
            tvDeduction.setText(deductionAmount + "元抵扣券");
        }
    }

    /**
     * Prices channel 2. Without bill mode no discount applies and payMoney is the plain
     * difference. With bill mode the discounted result is rounded up to a whole yuan.
     */
    public void setDJQ() {
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount + "元");
        double money = 0;
        if (isStartFuli) {
            money = useFuliNumber + deductionAmount;
        } else {
            money = deductionAmount;
        }

        if (isStartBill){
            // Example: 30 with a 5 coupon leaves 25; at discount 0.87 that is 21.75, which rounds
            // up to 22.
            payMoney = Math.ceil(sub(topUpAmount , money ) * discount);
            tvDiscount.setText("("+Math.floor(discount * 100 + 0.5) / 10 + "折)");
        } else {
            payMoney = sub(topUpAmount , money );
            tvDiscount.setText("");
        }
        tvValues.setText(payMoney + "元");

        if (0 < deductionAmount) {
            tvDeduction.setText(deductionAmount + "元抵扣券");
        }
    }

    /**
     * Prices channel 4 from topUpAmount and discountCost alone. Coupon, useFuliNumber and
     * discountbi never enter the result, and the coupon label is set to "不支持".
     */
    public void setstartcoin() {
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount+"元");
        BigDecimal productPrice = new BigDecimal(topUpAmount);
        BigDecimal tempPrice = productPrice.multiply(new BigDecimal(discountCost)).setScale(3, BigDecimal.ROUND_HALF_UP);
        payMoney = Math.max(0, tempPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        tvValues.setText(payMoney + "元");
        if (10 ==discount * 10){
            tvDiscount.setText("");
        }else { tvDiscount.setText(  "(" + Math.ceil(discountCost * 100) / 10 + "折)" );}

        tvDeduction.setText("不支持");
    }

    /**
     * Loads the channel list off the UI thread. The completion callback stores it, runs init,
     * shows the flb balance, attaches the adapter and sizes the list.
     */
    private void getChannel(FragmentActivity activity) {
        new U2Task<List<ChannelMessage>>(new U2TaskCore<List<ChannelMessage>>() {
            @Override
            public List<ChannelMessage> doInBackground() {
                return U2HttpApi.getInstance(activity).getChannelMsg(U2SDKService.appId);
            }

            @Override
            public void onPostExecute(List<ChannelMessage> result) {
                charge_channels = result;
                init();
                reduce_fuli.setText("余额:" + U2SDKService.flb);
                payAdapter = new ChannelAdapter();
                lvPay.setAdapter(payAdapter);
                setListViewHeightBasedOnChildren(lvPay);
            }
        }).execute();
    }

    @SuppressLint("NewApi")
    @Override
    public void getDeduction(DeductionInfoResult.DataBean data) {
        // Clearing resets the coupon and recomputes the cap with deductionAmount 0, then reprices
        // through the same pricer choice as init.
        if (data == null) {
            dataBean = null;
            cid = "0";
            deductionAmount = 0;
            tvDeduction.setText("请选择抵扣券");
            if (isStartFuli) {
                if (U2SDKService.flb <= topUpAmount - deductionAmount) {
                    useFuliNumber = U2SDKService.flb;
                } else {
                    useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
                }
            }
            switch (charge_channels.get(selectedId).channelId) {
                case 1:
                    setPTB();
                    break;
                case 5:
                    setPTB();
                    break;
                case 2:
                    setDJQ();
                    break;
                case 4:
                    setstartcoin();
                    break;
                default:
                    setDiscount();
                    break;
            }
            return;
        }
        dataBean = data;
        deductionAmount = data.getCoupon_money();
        if (isStartFuli) {
            // The cap depends on the coupon, so it is recomputed. Example: topUpAmount 30, coupon
            // 10 and a balance of 50 give useFuliNumber 20.
            if (U2SDKService.flb <= topUpAmount - deductionAmount) {
                useFuliNumber = U2SDKService.flb;
            } else {
                useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
            }
        }
        // Same computation as setPTB, but this branch also writes the coupon label from data and
        // records the coupon id in cid.
        if (1 == charge_channels.get(selectedId).channelId ||5 == charge_channels.get(selectedId).channelId) {
            int id = charge_channels.get(selectedId).channelId;
            tvProductName.setText(productName);
            tvPrice.setText(topUpAmount * 10 + (1 == id ? "平台币" : "平台币(赠送)"));
            BigDecimal productPrice = new BigDecimal(topUpAmount);
            BigDecimal voucherPrice;
            if (isStartFuli) {
                voucherPrice = new BigDecimal(useFuliNumber + deductionAmount);
            } else {
                voucherPrice = new BigDecimal(deductionAmount);
            }
            BigDecimal tempPrice = productPrice.subtract(voucherPrice).multiply(new BigDecimal(discount * 10)).setScale(2, BigDecimal.ROUND_HALF_UP);
            payMoney = Math.max(0, tempPrice.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            tvValues.setText(payMoney + (1 == id ? "平台币" : "平台币(赠送)"));
            tvDeduction.setText(data.getCoupon_money() + "元抵扣券");
            if (10 != discount * 10 && !isStartBill) {
                tvDiscount.setText("("+Math.floor(discount * 100 + 0.5) / 10 + "折)");
            } else {
                tvDiscount.setText("");
            }
            cid = data.getId() + "";
        } else if (2 == charge_channels.get(selectedId).channelId) {
            tvProductName.setText(productName);
            tvPrice.setText(topUpAmount + "元");
            if (isStartFuli) {
                payMoney = sub(topUpAmount, (deductionAmount + useFuliNumber));
            } else {
                payMoney = sub(topUpAmount, deductionAmount);
            }
            tvValues.setText(payMoney + "元");
            tvDeduction.setText(deductionAmount + "元抵扣券");
            tvDiscount.setText("");
            cid = data.getId() + "";
        }
        else if (4 != charge_channels.get(selectedId).channelId) {
            BigDecimal productPrice = new BigDecimal(topUpAmount);
            BigDecimal voucherPrice;
            if (isStartFuli) {
                voucherPrice = new BigDecimal(useFuliNumber + deductionAmount);
            } else {
                voucherPrice = new BigDecimal(deductionAmount);
            }
            // Same three-then-two-place rounding as setDiscount's non-channel-2 path. The product
            // name, list price and discount label are not rewritten here.
            BigDecimal tempPrice = productPrice.subtract(voucherPrice).multiply(new BigDecimal(discount)).setScale(3, BigDecimal.ROUND_HALF_UP);
            tempPrice = tempPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
            payMoney = Math.max(0, tempPrice.doubleValue());

            tvValues.setText(decimalFormat.format(payMoney) + "元");
            tvDeduction.setText(data.getCoupon_money() + "元抵扣券");
            cid = data.getId() + "";
        }
    }

    @Override
    public void onClick(View view) {
        // Uses ADJUST_NOTHING for the view whose id is "tv_moblieCard" and ADJUST_RESIZE for any
        // other clicked view.
        activity.getWindow().setSoftInputMode(
                view.getId() == MResource.getIdByName(ctx, "id", "tv_moblieCard")
                        ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View getContentView() {
        return content_view;
    }


    /**
     * Sets the list height to fit every row so the list does not scroll on its own. It does this
     * only in portrait, and any exception leaves the height as it was.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        try{
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // Passing 0, 0 gives UNSPECIFIED measure specs, so each row reports its natural
                // height.
                listItem.measure(0, 0);
                // 计算子项View的宽高
                totalHeight += listItem.getMeasuredHeight();
            }

        // Example: four rows of 120 px with a 2 px divider give 480 + 2 × 3 = 486 px.
        if (!U2SDKService.appIsLandscape) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            //listView.getDividerHeight()获取子项间分隔符占用的高度
            //params.height最后得到整个ListView完整显示需要的高度
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
        }catch (Exception e){

        }

    }

    /**
     * Caches a row's views on its tag so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView iv_payicon;
        TextView tv_paymethod;
        TextView tv_balance;
        ImageView iv_select;
    }
    /**
     * Builds the BigDecimal from the exact binary value before rounding half-up to cents. For
     * example 2.675 is stored as 2.67499…, so it returns 2.67.
     */
    public static Double format1(double v) {
        BigDecimal b1 = new BigDecimal(v);
        return b1.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Draws one row per channel, with the selected mark on selectedId and, for channels 1, 2, 4
     * and 5, the matching balance from U2SDKService.
     */
    private class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports no rows until getChannel has filled the list.
            if (charge_channels != null) {
                return charge_channels.size();
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            return charge_channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position as the id, and the row click handler uses this id to choose the
            // soft input mode.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_charge_list"), null);
                holder = new ViewHolder();
                holder.tv_paymethod = convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_paymethod"));
                holder.iv_payicon = convertView.findViewById(MResource.getIdByName(ctx, "id", "iv_payicon"));
                holder.tv_balance = convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_balance"));
                holder.iv_select = convertView.findViewById(MResource.getIdByName(ctx, "id", "select"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (selectedId == position) {
                holder.iv_select.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_crossout2"));
            } else {
                holder.iv_select.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_crossout1"));
            }
            // Channels 4 and 5 both show U2SDKService.startCoin and the same icon.
            switch (charge_channels.get(position).channelId) {
                case 1:
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + format1(U2SDKService.ttb) + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_pay_ptb_normal"));
                    break;
                case 5:
                      holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + format1(U2SDKService.startCoin) + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "start_png"));
                    break;
                case 2:
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + format1(U2SDKService.djq) + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_djqnormol_btn"));
                    break;
                case 4:
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + format1(U2SDKService.startCoin) + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "start_png"));
                    break;
                default:
                    // Any other channel gets the "wx" icon when channelExt is "wx" and the other
                    // icon for any other value, and shows no balance.
                    if ("wx".equals(charge_channels.get(position).channelExt)) {
                        holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                        holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_wechat_icon_normal"));
                    } else {
                        holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                        holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_pay_alipaynormal_btn"));
                    }
                    holder.tv_balance.setText("");
                    break;
            }
            return convertView;
        }
    }
}
