/*
 * Paged list of the rider's customer service reports, showing each report's type, report date,
 * handling status and accept date. onCreate loads the type and status name arrays, installs the
 * refresh and load-more handlers, attaches ProgressAdapter to the shared items list and starts an
 * automatic refresh. A refresh resets page to 1 and sets pageMode 1, while load-more keeps page
 * and sets pageMode 2. Both go through requestProgressPage, whose reply replaces or extends items,
 * advances page and ends the pull or load-more indicator.
 */
package io.selrerix.bike.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.bean.CustomerServiceItem;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.DateUtils;
import io.selrerix.bike.view.EmptyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class CustomerServiceProgressActivity extends BaseActivity {
    /**
     * Both arrays are filled from resources in onCreate and indexed by ProgressAdapter. typeNames
     * needs at least five entries and dealStatusNames at least four.
     */
    String[] typeNames, dealStatusNames;
    @Bind(R.id.ptrclassicframelayout)
    PtrClassicFrameLayout ptrClassicFrameLayout;
    @Bind(R.id.cs_list)
    ListView customerServiceListView;
    @Bind(R.id.empty_view)
    EmptyView emptyView;

    ProgressAdapter adapter;
    // 1: refresh from the first page, 2: load the next page
    int pageMode;
    List<CustomerServiceItem> items = new ArrayList<>();
    Handler handler = new Handler();
    /**
     * page is the next page to request. It starts at 1 and goes up by one after each non-empty
     * reply.
     */
    int page = 1, rowsPerPage = 10;

    private class ProgressAdapter extends SuperAdapter<CustomerServiceItem> {

        ProgressAdapter(Context context, List<CustomerServiceItem> items, int layoutResId) {
            super(context, items, layoutResId);
        }

        private String getTypeName(int type) {
            // Types 1 to 5 map to indices 0 to 4; for example, type 3 shows typeNames[2]. Any
            // other type, 0 included, shows the generic other label.
            return type >= 1 && type <= 5 ?
                typeNames[type -1] : getString(R.string.customerService_type_other);
        }
        private String getStatusName(int status) {
            // The status is used directly as the index, from 0 to 3. Any value outside that range
            // shows an empty label.
            return status >= 0 && status <= 3 ?
                    dealStatusNames[status] : "";
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, CustomerServiceItem item) {
            String reportDate = DateUtils.formatTimestamp(String.valueOf(item.getCreate_at()));
            holder.setText(R.id.cs_type, getTypeName(item.getType()));
            holder.setText(R.id.issue_report_date, reportDate);
            holder.setText(R.id.cs_status, getStatusName(item.getStatus()));
            // Status 0 hides both accept views. Any other status shows the prompt, and the date is
            // shown only when the accept timestamp is non-zero (a recycled row's date is hidden).
            if(item.getStatus() == 0){
                holder.setVisibility(R.id.issue_accept_prompt, View.GONE);
                holder.setVisibility(R.id.issue_accept_date, View.GONE);
            } else {
                holder.setVisibility(R.id.issue_accept_prompt, View.VISIBLE);
                if(item.getAcctpted_at() != 0){ // Accepted.
                    String acceptDate = DateUtils.formatTimestamp(String.valueOf(item.getAcctpted_at()));
                    holder.setText(R.id.issue_accept_date, acceptDate);
                    holder.setVisibility(R.id.issue_accept_date, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.issue_accept_date, View.GONE);
                }
            }

        }
    }

    private void setUpRefresh() {
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The request starts 1.5 seconds after the pull begins. onDestroy removes pending
                // runnables from this handler, so a delayed request never starts after the screen
                // closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageMode = 1;
                        page = 1;
                        // This runs while items still holds the old pages. The list is cleared
                        // only when a non-empty first page arrives.
                        adapter.notifyDataSetChanged();
                        requestProgressPage();
                    }
                }, 1500);
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Unlike refresh, page is not reset here, so this asks for the page after the last
                // one loaded.
                pageMode = 2;
                requestProgressPage();
            }

        });
    }

    class CSProgressResponse implements Serializable{
        private List<CustomerServiceItem> items;

        List<CustomerServiceItem> getItems(){
            return items;
        }
        public void setItems(List<CustomerServiceItem> items) {
            this.items = items;
        }
    }
    private void requestProgressPage() {
        Map<String, String> params = new HashMap<>();
        // The first refresh sends page=1 and rows_per_page=10.
        params.put("page", String.valueOf(page));
        params.put("rows_per_page", String.valueOf(rowsPerPage));
        NetworkManager.getObject("https://service.example:4145/user_api/customer_service", params, CSProgressResponse.class, new DefaultCallback<CSProgressResponse>() {

            @Override
            public void onFinish() {
                // The screen may have closed (and its views been unbound) before the reply came.
                if (ptrClassicFrameLayout == null) {
                    return;
                }
                ptrClassicFrameLayout.refreshComplete();
            }
            @Override
            public void onError(int code,String msg) {
                super.onError(code,msg);
                if (pageMode == 2 && ptrClassicFrameLayout != null) {
                    ptrClassicFrameLayout.loadMoreComplete(true);
                }
            }

            @Override
            public void onResult(CSProgressResponse response) {
                if (ptrClassicFrameLayout == null) {
                    return;
                }
                if(pageMode == 2){
                    ptrClassicFrameLayout.loadMoreComplete(true);
                }
                List<CustomerServiceItem> items = response.getItems();
                // An empty page means different things by mode. For load-more it marks the end of
                // the list, so load-more is switched off; for a refresh it means there are no
                // reports, so the empty view is shown.
                if (items.size() == 0) {
                    if(pageMode == 2){
                        ptrClassicFrameLayout.setLoadMoreEnable(false);
                    }  else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setEmptyText(R.string.customerService_no_process);
                    }
                }  else {
                    if(pageMode == 1){
                        // The list is cleared here, not when the pull starts, so the old rows stay
                        // on screen until new ones arrive.
                        CustomerServiceProgressActivity.this.items.clear();
                    }
                    ptrClassicFrameLayout.setLoadMoreEnable(true);
                    CustomerServiceProgressActivity.this.items.addAll(items);
                    // For example, after a refresh that returns 10 rows, page becomes 2, so the
                    // next load-more requests page 2.
                    ++page;
                    // The adapter shows the same items list that the activity holds.
                    adapter.notifyDataSetChanged();
                }

            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_progress);
        initToolbar();
        setToolbarTitle(getString(R.string.customer_service));

        ButterKnife.bind(this);

        typeNames = getResources().getStringArray(R.array.customer_service_type);
        dealStatusNames = getResources().getStringArray(R.array.customer_service_deal_status);
        setUpRefresh();
        adapter = new ProgressAdapter(this,items, R.layout.item_customer_service_details);
        customerServiceListView.setAdapter(adapter);
        // Posted so that autoRefresh runs after onCreate returns. It triggers onRefreshBegin and,
        // through it, the first page load.
        ptrClassicFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed refresh. Requests already sent are not cancelled, so their
        // callbacks rely on the null checks.
        handler.removeCallbacksAndMessages(null);
        ButterKnife.unbind(this);
    }


}
