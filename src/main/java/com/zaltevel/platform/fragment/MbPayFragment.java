/*
 * Presents a top-up screen where the user picks an amount from a grid and a payment channel from a
 * list, then starts a payment through PayCenter. onCreateView builds both adapters and posts the
 * default picks, the first amount and the first channel, until the rows are laid out. Grid taps,
 * the custom-amount text watcher, list taps and radio clicks all write the shared fields
 * selectedAmountIndex, selectedChannelIndex, selectedChannel and amounts[5]. selectAmount repaints
 * the grid and recomputes prices from PlatformState's promotion. The next button checks minAmount
 * and the channel, then hands payInfo and payListener to PayCenter; activity and permission
 * results are passed on so a payment can continue.
 */
package com.zaltevel.platform.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zaltevel.platform.common.CommonUtil;
import com.zaltevel.platform.common.HTPResources;
import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.listener.HTPPayListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPPayInfo;
import com.zaltevel.platform.pay.center.PayCenter;
import com.zaltevel.platform.pay.center.PayCenter.PayChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MbPayFragment extends BaseWebFragment {

    private Button nextButton;
    private LinearLayout activityNotice;
    private TextView activityContent;
    TextView realMoneyView;
    TextView totalMoneyView;
    private TextView activityMoneyView;

    GridView amountGrid;
    ListView channelList;

    private List<Map<String, Object>> amountItems;
    private SimpleAdapter amountAdapter;
    PayChannelAdapter channelAdapter;
    /**
     * Stays none until the posted default or a click sets it; nextClickListener will not pay while
     * it is none.
     */
    PayChannel selectedChannel = PayChannel.none;
    /**
     * One instance is reused for every payment: nextClickListener fills it, and the
     * permission-result path pays with whatever it holds at that moment.
     */
    private HTPPayInfo payInfo = new HTPPayInfo();
    /**
     * Index 5 is the custom slot. It holds the placeholder "其他金额" while the field is empty and the
     * typed number otherwise, and getData resets it to the placeholder.
     */
    String [] amounts = { "50", "100", "200", "500", "1000", "其他金额" };
    /**
     * Lower bound checked by nextClickListener. The placeholder counts as 0, so an empty custom
     * slot always fails this check.
     */
    private int minAmount = 1;
    /**
     * -1 means nothing is selected yet. It differs from every real index, so the first
     * selectAmount call repaints the grid.
     */
    int selectedAmountIndex = -1;
    /**
     * Survives configuration changes with the retained instance; onResume and
     * onConfigurationChanged use it to restore the radio states.
     */
    int selectedChannelIndex = 0;

    @SuppressLint({"ValidFragment"})
    public MbPayFragment() {
        Logger.logError("HTPMBPayFragment ");
    }

    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // The instance survives configuration changes, so the selections persist while the views
        // are rebuilt in onCreateView.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                HTPResources.getLayoutId(PlatformState.getInstance().appContext, "htp_fragment_mb"),
                container,
                false);

        nextButton = view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "btn_pay_next"));
        nextButton.setOnClickListener(nextClickListener);

        activityNotice = view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "pay_mb_act_notice"));
        activityContent = view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "pay_mb_act_content"));
        realMoneyView = view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "pay_real_money_txt"));
        totalMoneyView = view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "pay_total_money_txt"));
        activityMoneyView = view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "pay_money_act_txt"));

        // The promotion notice keeps its inflated visibility unless the promotion is active and
        // has content.
        if (PlatformState.getInstance().promotion.isActive() &&
                PlatformState.getInstance().promotion.getContent() != null) {

            activityContent.setText(PlatformState.getInstance().promotion.getContent());
            activityNotice.setVisibility(View.VISIBLE);
            activityMoneyView.setText(PlatformState.getInstance().promotion.getRateLabel());

        }

        amountGrid = view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "nums_gridview"));
        amountItems = new ArrayList<>();
        // Fills amountItems before the adapter is built, so the grid starts with all six rows.
        getData();
        // "text" feeds the amount label and "input" the input field. AmountViewBinder decides
        // which of the two each cell shows.
        String [] from = new String[] { "text", "input" };
        int [] to = new int [] {
                HTPResources.getId(PlatformState.getInstance().appContext, "mb_nums"),
                HTPResources.getId(PlatformState.getInstance().appContext, "mb_input")
        };
        amountAdapter = new SimpleAdapter(PlatformState.getInstance().appContext, amountItems,
                HTPResources.getLayoutId(
                        PlatformState.getInstance().appContext,
                        "htp_float_mbpay_item"), from, to);
        amountAdapter.setViewBinder(new AmountViewBinder());
        amountGrid.setAdapter(amountAdapter);
        amountGrid.setOnItemClickListener(amountItemClickListener);
        // Grid children exist only after layout, so the default pick is posted. selectAmount runs
        // before selectedAmountIndex is updated, because it compares against the old index.
        amountGrid.post(new Runnable() {
            @Override
            public void run() {
                selectAmount(0);
                selectedAmountIndex = 0;
            }
        });

        /**
         * pay
         */
        channelList = view.findViewById(HTPResources.getId(PlatformState.getInstance().appContext, "pay_listview"));
        // Each row map carries a title, an icon resource id, its PayChannel under "key" and an
        // empty desc, and PayChannelAdapter.getView reads all four. Insertion order fixes the
        // channel indices 0 to 2, which selectedChannelIndex refers to.
        List<Map<String, Object>> payTypeList = new ArrayList<>();
        HashMap<String, Object> weChatMap = new HashMap<>();
        weChatMap.put("title", "微信充值");
        weChatMap.put("image", HTPResources.getResId(
                PlatformState.getInstance().appContext, "htp_pay_weixin_icon"));
        weChatMap.put("key",PayChannel.sweixin);
        weChatMap.put("desc","");
        payTypeList.add(weChatMap);

        HashMap<String, Object> alipayMap = new HashMap<>();
        alipayMap.put("title", "支付宝充值");
        alipayMap.put("image", HTPResources.getResId(
                PlatformState.getInstance().appContext, "htp_pay_alipay_icon"));
        alipayMap.put("key",PayChannel.alipay);
        alipayMap.put("desc","");
        payTypeList.add(alipayMap);

        HashMap<String, Object> unionPayMap = new HashMap<>();
        unionPayMap.put("title", "网银充值");
        unionPayMap.put("image", HTPResources.getResId(
                PlatformState.getInstance().appContext, "htp_pay_unionpay_icon"));
        unionPayMap.put("key",PayChannel.unionpay);
        unionPayMap.put("desc","");
        payTypeList.add(unionPayMap);

        channelAdapter = new PayChannelAdapter(payTypeList, PlatformState.getInstance().appContext);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(channelItemClickListener);

        // Posted for the same reason as the grid: getChildAt(0) returns a row only after the list
        // has laid out. The first row becomes the default channel, both in the list's checked
        // state and in the fragment fields.
        channelList.post(new Runnable() {
            @Override
            public void run() {
                RadioButton radio = channelList.getChildAt(0).findViewById
                        (HTPResources.getId(PlatformState.getInstance().appContext, "pay_channel_radio"));
                radio.setChecked(true);
                channelList.setItemChecked(0,true);
                selectedChannel = (PayChannel)channelAdapter.getItemMap(0).get("key");
                selectedChannelIndex = 0;
            }
        });
        return view;
    }

    public final void onResume() {
        super.onResume();
        // Posted so the rows exist. It checks only the radio at selectedChannelIndex and unchecks
        // the rest, reapplying a choice kept by the retained instance.
        channelList.post(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<channelList.getCount();i++) {
                    RadioButton radio = channelList.getChildAt(i).findViewById
                            (HTPResources.getId(PlatformState.getInstance().appContext, "pay_channel_radio"));

                    if (selectedChannelIndex == i) {
                        radio.setChecked(true);

                    } else {
                        radio.setChecked(false);

                    }
                }

            }
        });
    }

    /**
     * Builds one row map per amount. The custom slot starts empty again, as its rebuilt field
     * does. Only the "其他金额" entry gets input=true, which AmountViewBinder uses to show the text field.
     */
    private List<Map<String, Object>> getData() {
        amountItems.clear();
        amounts[5] = "其他金额";
        for (int i = 0; i < amounts.length; i++) {
            Map<String, Object> map = new HashMap<>();
            if ("其他金额".equals(amounts[i])) {
                map.put("text", amounts[i]);
                map.put("input", true);
                amountItems.add(map);
                continue;
            }
            map.put("text", amounts[i]);
            map.put("input", false);
            amountItems.add(map);
        }
        return amountItems;
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to PayCenter unfiltered, whatever the requestCode.
        PayCenter.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 999 is handled. If the first permission is granted, the payment is
        // retried with the channel and payInfo currently in the fields. A denial or any other code
        // does nothing.
        switch(requestCode) {
            case 999:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PayCenter.getInstance().pay(
                            (Activity) PlatformState.getInstance().appContext,
                            this.selectedChannel,
                            this.payInfo,
                            this.payListener,
                            0
                    );
                }
                break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Waits 200 ms so the list has rebuilt its rows for the new configuration. It then
        // unchecks every radio, checks the one at selectedChannelIndex and re-reads
        // selectedChannel from that row's map. Any exception, such as a row that is not there yet,
        // is only logged.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                try {
                    for (int i = 0; i < channelList.getCount(); i++) {
                        RadioButton radio = channelList.getChildAt(i)
                                .findViewById(HTPResources.getId(
                                        PlatformState.getInstance().appContext, "pay_channel_radio")
                                );
                        radio.setChecked(false);
                    }
                    RadioButton radio = channelList.getChildAt(selectedChannelIndex)
                            .findViewById(HTPResources.getId(
                                    PlatformState.getInstance().appContext, "pay_channel_radio")
                            );
                    radio.setChecked(true);
                    channelList.setItemChecked(selectedChannelIndex, true);
                    selectedChannel = (PayChannel) channelAdapter.getItemMap(selectedChannelIndex).get("key");
                } catch (Exception e) {
                    Logger.logError(e.getMessage());
                }

            }
        }, 200);


    }

    /**
     * Highlights the amount at {@code index} in the grid and shows its real and total price.
     */
    private void selectAmount (int index) {
        // Repainting is skipped when index equals the current selection, but the prices below are
        // recomputed on every call. This lets the text watcher refresh prices for slot 5 while
        // slot 5 stays selected.
        if (index != this.selectedAmountIndex) {
            for (int i = 0; i < amountGrid.getCount(); i++) {
                TextView numText = amountGrid.getChildAt(i)
                        .findViewById(HTPResources.getId(PlatformState.getInstance().appContext, "mb_nums"));
                View selectedMark = amountGrid.getChildAt(i)
                        .findViewById(HTPResources.getId(PlatformState.getInstance().appContext, "mb_selected"));

                if (index == i) {
                    numText.setTextColor(PlatformState.getInstance().appContext.getResources()
                            .getColor(HTPResources.getColorId(PlatformState.getInstance().appContext, "colorOrangeText"))
                    );
                    selectedMark.setVisibility(View.VISIBLE);
                } else {
                    numText.setTextColor(PlatformState.getInstance().appContext.getResources()
                            .getColor(HTPResources.getColorId(PlatformState.getInstance().appContext, "TextColorBlack"))
                    );
                    selectedMark.setVisibility(View.GONE);
                }
            }
        }

        // The custom slot counts as 0 until customAmountWatcher has stored a number there, as in
        // nextClickListener.
        String sNum = "其他金额".equals(amounts[index]) ? "0" : amounts[index];
        // Both prices come from PlatformState's promotion. For example, "100" is parsed to 100,
        // passed to getDiscountedPrice and getMarkedUpPrice, and the two results fill the real and
        // total views.
        int realMoney = PlatformState.getInstance().promotion
                .getDiscountedPrice(Integer.parseInt(sNum));
        int totalMoney = PlatformState.getInstance().promotion
                .getMarkedUpPrice(Integer.parseInt(sNum));

        realMoneyView.setText(String.valueOf(realMoney));
        totalMoneyView.setText(String.valueOf(totalMoney));
    }

    /**
     * Grid taps call selectAmount before the index is updated, so it can compare against the
     * previous selection.
     */
    private AdapterView.OnItemClickListener amountItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logError("onMoneyItemClickListener:" + position);

            selectAmount(position);
            selectedAmountIndex = position;
        }
    };

    /**
     * SimpleAdapter calls this once for each mapped view in a cell: "text" data goes to the
     * mb_nums TextView and "input" data to the mb_input EditText.
     */
    class AmountViewBinder implements SimpleAdapter.ViewBinder {

        /**
         * 绑定数据
         *
         * @param view     当前的视图
         * @param data     将要绑定的数据
         * @param textRepr 将要绑定的数据转换成的字符串
         * @return 如果此方法返回true，表示你处理了将数据绑定到视图，SimpleAdapter将不会执行进一步的数据绑定。
         * 如果返回false， SimpleAdapter将设置适配器提供的值标签
         */
        @Override
        public boolean setViewValue(View view, Object data,
                                    String textRepr) {
            boolean bind = false;
            // Hides the label only when it holds the placeholder, so the custom cell shows just
            // its input field. An EditText with Boolean data falls to the else branch, and the
            // block below then settles its visibility.
            if ((view instanceof TextView)
                    & (data instanceof String)
                    & "其他金额".equals(data.toString())) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            if ((view instanceof EditText)
                    & (data instanceof Boolean)) {
                EditText input = (EditText) view;
                // Only the custom row gets the numeric field. The 5-character limit matches the
                // 1–99999 hint, and the touch listener selects slot 5 when the field already holds
                // text.
                if ((Boolean) data) {
                    SpannableString hintText = new SpannableString("其他金额 1—99999");
                    AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(13, true);
                    hintText.setSpan(textSize, 0, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    input.setHint(new SpannedString(hintText));
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(5)
                    });
                    input.setVisibility(View.VISIBLE);
                    input.addTextChangedListener(customAmountWatcher);
                    input.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Touching an empty field selects nothing; typing then selects slot 5
                            // through customAmountWatcher. Returning false lets the EditText still
                            // handle the touch and take focus.
                            if (!"".equals(((EditText) v).getText().toString())) {
                                selectAmount(5);
                                selectedAmountIndex = 5;
                            }
                            return false;
                        }
                    });

                } else {
                    input.setVisibility(View.GONE);
                }
                // Returning true stops SimpleAdapter from also writing the Boolean as text into
                // the EditText. Returning false for a label lets SimpleAdapter set the amount text
                // itself.
                bind = true;
            }
            return bind;
        }
    }

    /**
     * Keeps amounts[5] in step with the custom field, so nextClickListener and selectAmount read
     * the typed value from the array rather than from the view.
     */
    private TextWatcher customAmountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the text is cleared, amounts[5] is the empty slot again. Integer.valueOf
            // normalises the input, so "007" is stored as "7".
            if (!"".equals(s.toString())) {
                amounts[5] =  Integer.valueOf(s.toString()).toString();
                selectAmount(5);
                // For example, typing "30" stores "30", shows the prices for 30 and makes slot 5
                // current.
                if (selectedAmountIndex != 5) {
                    selectedAmountIndex = 5;
                }
            } else {
                amounts[5] = "其他金额";
                // Clearing the field refreshes prices only if slot 5 was selected, and then to the
                // prices for 0 that the placeholder yields.
                if (selectedAmountIndex == 5) {
                    selectAmount(5);
                }
            }
        }
    };

    /**
     * List-row taps check only the tapped row's radio, then record the channel and index from that
     * row's map.
     */
    private AdapterView.OnItemClickListener channelItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logError("onPayItemClickListener:" + position);

            for (int i=0;i<channelList.getCount();i++) {
                RadioButton radio = channelList.getChildAt(i).findViewById
                        (HTPResources.getId(PlatformState.getInstance().appContext, "pay_channel_radio"));
                if (position == i) {
                    radio.setChecked(true);
                } else {
                    radio.setChecked(false);
                }
            }
            selectedChannel = (PayChannel)channelAdapter.getItemMap(position).get("key");
            selectedChannelIndex = position;
            Logger.logDebug("position:" + position);
            Logger.logDebug("onClick:" + String.valueOf(selectedChannel));
        }
    };

    /**
     * Builds channel rows from the row maps. state maps position strings to checked flags and
     * drives only the radio drawn in getView; the fragment fields hold the selection that payment
     * uses.
     */
    final class PayChannelAdapter extends BaseAdapter {
        HashMap<String, Boolean> state = new HashMap<>();

        private Context mContext;
        private List<Map<String, Object>> items;

        public PayChannelAdapter(List<Map<String, Object>> items, Context mContext) {
            this.items = items;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemMap(i);
        }

        public Map<String, Object> getItemMap(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(
                    HTPResources.getLayoutId(mContext, "htp_float_pay_item"),
                    parent,
                    false);

            ImageView iconView = view.findViewById(HTPResources.getId(mContext,"pay_channel_image"));
            TextView titleTextView = view.findViewById(HTPResources.getId(mContext,"pay_channel_name"));
            TextView descTextView = view.findViewById(HTPResources.getId(mContext,"pay_channel_desc"));
            final RadioButton radioButtonView = view.findViewById(HTPResources.getId(mContext,"pay_channel_radio"));
            final Map<String, Object> map = getItemMap(position);
            iconView.setImageResource((Integer) map.get("image"));
            titleTextView.setText(map.get("title").toString());
            descTextView.setText(map.get("desc").toString());

            // A click on the radio itself does not reach the list's item listener, so this handler
            // sets the fragment's channel fields directly.
            radioButtonView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 重置，确保最多只有一项被选中  
                    for (String key : state.keySet()) {
                        state.put(key, false);

                    }
                    // Stores the radio's state after the click and rebinds every row, so the other
                    // rows are redrawn unchecked from state.
                    state.put(String.valueOf(position), radioButtonView.isChecked());
                    notifyDataSetChanged();

                    MbPayFragment.this.selectedChannel =(PayChannel)map.get("key");
                    MbPayFragment.this.selectedChannelIndex = position;
                    Logger.logError("position:" + position);
                    Logger.logError("onClick:" + String.valueOf(MbPayFragment.this.selectedChannel));
                }
            });

            // A position missing from state is stored as false, so a row is drawn checked only
            // after its own radio has been clicked.
            boolean checked = false;
            if (state.get(String.valueOf(position)) == null
                    || state.get(String.valueOf(position)) == false) {
                checked = false;
                state.put(String.valueOf(position), false);

            } else
                checked = true;

            radioButtonView.setChecked(checked);

            return view;
        }


    }

    /**
     * 支付回调监听
     */
    private HTPPayListener payListener = new HTPPayListener() {
        @Override
        public void onPayFailed(HTPError error) {
            // Failure shows the error message as a toast. Neither callback changes the current
            // selection.
            CommonUtil.showToast(error.message);
            Logger.logDebug("onPayFailed:" + error.message);
        }

        @Override
        public void onPayCompleted() {
            CommonUtil.showToast("充值成功");
            Logger.logDebug("onPayCompleted:充值成功");
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == HTPResources.getId(PlatformState.getInstance().appContext, "btn_pay_next")) {
                // Reads the label of the current amount. The placeholder becomes "0" and is
                // rejected below; for example, an empty custom field with minAmount 1 shows the
                // minimum-amount toast.
                String sNum = amounts[selectedAmountIndex];
                if (sNum.equals("其他金额")) {
                    sNum = "0";
                }
                if (Integer.valueOf(sNum) < minAmount) {
                    CommonUtil.showToast("金额必须不小于" + minAmount + "元");
                } else {
                    // The amount is checked first, then the channel, and payInfo is filled only
                    // when both pass. serverId is fixed to "0" and the extend info embeds the
                    // amount.
                    if (selectedChannel != PayChannel.none) {
                        // The Integer round trip strips leading zeros; customAmountWatcher has
                        // already normalised the custom slot.
                        payInfo.setAmount(String.valueOf(Integer.valueOf(sNum)));
                        payInfo.setServerId("0");
                        payInfo.setExtendInfo("充值" + sNum + "个M币");
                        PayCenter.getInstance().pay((Activity) PlatformState.getInstance().appContext, selectedChannel, payInfo, payListener, 0);
                    } else {
                        CommonUtil.showDialog(
                                PlatformState.getInstance().appContext,
                                "请选择支付方式",
                                null);
                    }
                }
            }
        }
    };

    /**
     * Message what 1 reselects the first amount, as the posted default in onCreateView does. Other
     * messages are ignored, and returning false leaves them to the Handler's own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    selectAmount(0);
                    selectedAmountIndex = 0;
                    break;
            }
            return false;
        }
    });

}
