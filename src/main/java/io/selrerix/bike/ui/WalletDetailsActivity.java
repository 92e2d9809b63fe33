/*
 * Lists the user's payment records a page at a time, with pull-to-refresh and load-more on one
 * frame. A refresh clears lastDate and fetches again without a cursor; load-more sends lastDate as
 * last_date and appends the reply minus its first record. refreshMode is set by whichever gesture
 * started the request and tells the shared reply handlers whether to replace or append and how to
 * report failure. Each row can open PaymentComplaintActivity, and an OK result from it starts a
 * new refresh.
 */
package io.selrerix.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.bean.PaymentBean;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.DateUtils;
import io.selrerix.bike.view.EmptyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletDetailsActivity extends BaseActivity {

    @Bind(R.id.lv_detail)
    ListView lvTrip;
    @Bind(R.id.ptrclassicframelayout)
    PtrClassicFrameLayout ptrClassicFrameLayout;
    @Bind(R.id.empty_view)
    EmptyView emptyView;

    /**
     * Backs the adapter; replaced on refresh, extended on load-more.
     */
    private List<PaymentBean> payments = new ArrayList<>();
    private PaymentAdapter adapter = new PaymentAdapter();

    /**
     * create_at of the last record received, as text; when empty, no last_date is sent.
     */
    private String lastDate = "";
    // 1: pull to refresh, 2: load more
    private int refreshMode;

    /**
     * Refresh empties lastDate so no last_date is sent; load-more keeps the cursor from the
     * previous reply.
     */
    private void bindListeners() {
        lvTrip.setAdapter(adapter);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshMode = 1;
                lastDate = "";
                loadPayments();
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                refreshMode = 2;
                loadPayments();
            }
        });
    }

    /**
     * autoRefresh only posts the refresh, so refreshMode is already 1 before onRefreshBegin runs,
     * which sets it to 1 again.
     */
    private void initLoad() {
        autoRefresh();
        refreshMode = 1;
    }

    private void autoRefresh() {
        // Posting defers autoRefresh until the frame's queued work runs, after onCreate returns.
        ptrClassicFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh(true);
            }
        });
    }

    private void loadPayments() {
        String url = "https://payment-test.example:4145/payment";
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(lastDate)) {
            params.put("last_date", lastDate);
        }
        NetworkManager.getObject(url, params, PaymentDetailsResponse.class,
                new DefaultCallback<PaymentDetailsResponse>() {
                    @Override
                    public void onFinish() {
                        // The screen may have closed (and its views been unbound) before the reply.
                        if (ptrClassicFrameLayout == null) {
                            return;
                        }
                        // Ends the pull-to-refresh indicator after either kind of request.
                        ptrClassicFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        if (ptrClassicFrameLayout == null) {
                            return;
                        }
                        // A failed load-more leaves the shown list as it is and ends the load-more;
                        // only a failed refresh shows the error text.
                        if (refreshMode == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setEmptyText(R.string.wallet_get_details_fail);
                        } else {
                            ptrClassicFrameLayout.loadMoreComplete(true);
                        }
                    }

                    @Override
                    public void onResult(PaymentDetailsResponse result) {
                        if (ptrClassicFrameLayout == null) {
                            return;
                        }
                        // A reply hides the error text of an earlier failed refresh.
                        emptyView.setVisibility(View.GONE);
                        // An empty page turns load-more off and leaves payments as they were,
                        // whichever mode asked.
                        int size = result.getData().size();
                        if (0 == size) {
                            ptrClassicFrameLayout.setLoadMoreEnable(false);
                        } else {
                            // If load-more is enabled, its loading state is ended before deciding
                            // whether more may follow.
                            if (ptrClassicFrameLayout.isLoadMoreEnable()) {
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                            // a load-more page starts with the last item already shown
                            if ((result.data.size() == 1) && refreshMode == 2) {
                                ptrClassicFrameLayout.setLoadMoreEnable(false);
                            } else {
                                ptrClassicFrameLayout.setLoadMoreEnable(true);
                                // The last record's create_at is the next cursor. E.g. a
                                // five-record load-more reply appends items 1 to 4 via subList(1,
                                // 5), skipping the repeat at index 0.
                                lastDate = String.valueOf(result.getData().get(size - 1).create_at);
                                if (refreshMode == 2) {
                                    payments.addAll(result.getData().subList(1, size));
                                } else {
                                    // A refresh replaces the whole list, including with a
                                    // one-record reply.
                                    payments.clear();
                                    payments.addAll(result.getData());
                                }
                                // Only this branch changes payments, so the adapter is told only
                                // here.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Request code 1 comes from a row's complaint button; an OK result reloads the list so rows
     * can show the new complaint state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            autoRefresh();
        }
    }

    /**
     * initToolbar precedes bind; bindListeners needs the bound views, and initLoad comes after it
     * so the refresh handler is set when the posted refresh begins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_details);
        initToolbar();
        ButterKnife.bind(this);
        bindListeners();
        initLoad();
        setToolbarTitle(getString(R.string.wallet_details_activity_title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound views, which the reply handlers check before touching them.
        ButterKnife.unbind(this);
    }

    /**
     * One page of records, read from the reply's data list.
     */
    private class PaymentDetailsResponse implements Serializable {
        private List<PaymentBean> data;

        public List<PaymentBean> getData() {
            return data;
        }

        public void setData(List<PaymentBean> data) {
            this.data = data;
        }
    }

    /**
     * Reads payments directly, so changes show after notifyDataSetChanged; every item id is 0.
     */
    private class PaymentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return payments.size();
        }

        @Override
        public Object getItem(int position) {
            return payments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse it.
            if (convertView == null) {
                convertView = LayoutInflater.from(WalletDetailsActivity.this).inflate(R.layout.item_payment_details, null);
                holder = new ViewHolder();
                holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_detail_description);
                holder.amountView = (TextView) convertView.findViewById(R.id.tv_detail_num);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_detail_date);
                holder.payChannelView = (TextView) convertView.findViewById(R.id.tv_detail_pay_channel);
                holder.complaintView = (TextView) convertView.findViewById(R.id.tv_complaint_prompt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PaymentBean payment = payments.get(position);
            switch (payment.type) {
                case 1://	int	1:押金; 2:充值余额; 3:扣款(用车);
                    holder.descriptionView.setText(getString(R.string.wallet_details_type_deposit));
                    break;
                case 2:
                    holder.descriptionView.setText(getString(R.string.wallet_details_type_charge));
                    break;
                case 3:
                    holder.descriptionView.setText(getString(R.string.wallet_details_type_payment));
                    break;
            }

            // amount is in hundredths and printed by string concatenation, so 1250 shows as 12.5
            // and 1200 as 12.0.
            holder.amountView.setText((payment.amount / 100.0) + "");

            // pay_type codes 1 to 3 each pick a payment channel label.
            switch (payment.pay_type) {
                case 1:
                    holder.payChannelView.setText(getString(R.string.wallet_pay_type_wechat));
                    break;
                case 2:
                    holder.payChannelView.setText(getString(R.string.wallet_pay_type_alia));
                    break;
                case 3:
                    holder.payChannelView.setText(getString(R.string.wallet_pay_type_balance));
                    break;
            }

            // create_at is turned to text before formatting with DateUtils' chineseDateTimeFormat.
            String date = DateUtils.formatTimestamp(String.valueOf(payment.create_at), DateUtils.chineseDateTimeFormat);
            holder.dateView.setText(date);

            // A nonzero complain_at means a complaint is already filed: the prompt shows the
            // in-progress text and its click handler is removed, since a recycled row may still
            // carry one from another record.
            if (payment.complain_at != 0) {
                holder.complaintView.setText(getString(R.string.wallet_complaint_ing));
                holder.complaintView.setVisibility(View.VISIBLE);
                holder.complaintView.setOnClickListener(null);
            } else {
                holder.complaintView.setVisibility(View.VISIBLE);
                holder.complaintView.setText(getString(R.string.wallet_complaint));
                // Sends this record's id with request code 1, which onActivityResult checks on
                // return.
                holder.complaintView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WalletDetailsActivity.this, PaymentComplaintActivity.class);
                        intent.putExtra(PaymentComplaintActivity.EXTRA_PAYMENT_ID, payment.id);
                        startActivityForResult(intent, 1);
                    }
                });
            }

            return convertView;
        }

        /**
         * Child views of one row, looked up once when the row is inflated.
         */
        class ViewHolder {
            TextView descriptionView;
            TextView amountView;
            TextView dateView;
            TextView payChannelView;
            TextView complaintView;
        }
    }
}
