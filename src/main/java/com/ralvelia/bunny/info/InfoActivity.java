/*
 * Hosts an InfoFragment in the layoutFragment container and sets up an in-app billing processor
 * from the license and merchant string resources. showDonateDialog passes the product id array to
 * a background task. That task loads listing details for each id and consumes any product already
 * owned, then fills a list dialog. Tapping a row starts a purchase only after onBillingInitialized
 * has set readyToPurchase. A completed purchase sets the ads preference to true, consumes the
 * product and shows a message dialog, while onActivityResult lets the processor see results first
 * and onDestroy releases it.
 */
package com.ralvelia.bunny.info;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ralvelia.bunny.info.adapter.ProductListAdapter;
import com.ralvelia.bunny.picmap.R;
import com.ralvelia.bunny.picmap.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends AppCompatActivity {
    private static final String TAG = "InfoActivity";

    /**
     * Static, but reassigned from resources in every onCreate before setBilling passes it to the
     * processor's constructor.
     */
    private static String LICENSE_KEY = null; //라이센스 키
    private static String MERCHANT_ID = null; //구글 인앱 아이디

    private BillingProcessor bp; //결제 프로세서
    /**
     * Written only by the onBillingInitialized callback and read by the donate list's item click,
     * so a tap before initialization does nothing.
     */
    private boolean readyToPurchase = false; //상점 초기화 판별

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both keys must be read before setBilling runs, because the processor receives them when
        // it is constructed.
        LICENSE_KEY = getApplicationContext().getResources().getString(R.string.license_key);
        MERCHANT_ID = getApplicationContext().getResources().getString(R.string.merchant_key);

        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // transaction may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutFragment, new InfoFragment()).commitAllowingStateLoss();

        setBilling();
    }

    public void setBilling() {
        // The availability check only logs, and the processor is built either way.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.e("Billing", "isIabServiceAvailable() false");
        }
        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.e("Billing", "onProductPurchased: " + productId);
                // InfoFragment reads this preference and hides its ad view when it is true, so the
                // ad stays hidden from the next time that view is created.
                PreferenceUtil.setAds(getApplicationContext(), true);
                try {
                    // Consuming the product lets the same id be bought again, so a donation can
                    // repeat. The finally block shows the dialog even if this call throws.
                    bp.consumePurchase(productId);
                } catch (Exception e) {
                } finally {
                    new AlertDialog.Builder(InfoActivity.this)
                            .setMessage(getApplicationContext().getResources().getString(R.string.donate_o))
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.e("Billing", "onBillingError code: " + errorCode);
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
                Log.e("Billing", "onBillingInitialized()");
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.e("Billing", "onPurchaseHistoryRestored()");
            }
        });
    }

    public void showDonateDialog() {
        // The whole array is passed as one argument, which is why doInBackground reads it from
        // prams[0].
        String[] product = getResources().getStringArray(R.array.list_product_id);

        DonateLoadTask donateLoadTask = new DonateLoadTask();
        donateLoadTask.execute(product);
    }

    /**
     * Takes an array of product ids, reports no progress, and yields the details that loaded for
     * the dialog.
     */
    private class DonateLoadTask extends AsyncTask<String[], Void, List<SkuDetails>> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(InfoActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.donate_load));
            // The spinner cannot be dismissed by the user; it closes only in onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected final List<SkuDetails> doInBackground(String[]... prams) {
            List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
            String[] product = prams[0];

            SkuDetails mSkuDetails;

            // Ids whose details come back null, or whose lookup throws, are skipped and the loop
            // continues. For example, with three ids and a null for the second, the list holds two
            // entries at positions 0 and 1.
            for (int i = 0; i < product.length; i++) {
                try {
                    mSkuDetails = bp.getPurchaseListingDetails(product[i]);
                    if (mSkuDetails != null) {
                        skuDetailsList.add(mSkuDetails);
                        // A product that is still owned is consumed here so it can be purchased
                        // again from the dialog.
                        if (bp.isPurchased(mSkuDetails.productId)) {
                            bp.consumePurchase(mSkuDetails.productId);
                        }
                    }
                } catch (Exception e) {
                }
            }

            return skuDetailsList;
        }

        @Override
        protected void onPostExecute(final List<SkuDetails> skuDetailsList) {
            super.onPostExecute(skuDetailsList);

            // The dialog is cancelled and cleared only if it is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog = null;
            }

            View view = View.inflate(getApplicationContext(), R.layout.info_dialog_donate, null);

            ListView listView = (ListView) view.findViewById(R.id.listViewDonate);
            listView.setAdapter(new ProductListAdapter(getApplicationContext(), skuDetailsList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (readyToPurchase) {
                        // The row position indexes the same list that was handed to the adapter,
                        // so row n buys skuDetailsList entry n.
                        bp.purchase(InfoActivity.this, skuDetailsList.get(position).productId);
                    }
                }
            });

            new AlertDialog.Builder(InfoActivity.this)
                    .setTitle(getApplicationContext().getResources().getString(R.string.title_donate))
                    .setView(view)
                    .setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first, and super gets it only when bp is null or
        // the processor did not handle it.
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The processor is released before super.onDestroy, and only if setBilling created it.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }
}
