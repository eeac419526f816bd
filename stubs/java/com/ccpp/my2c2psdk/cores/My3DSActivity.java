// Stand-in for the 2C2P payment SDK (com.ccpp.my2c2psdk, manual download, not on Maven Central). A payment service
// is not rebuilt: the payment screen returns at once with response code "301" (cancelled by the user).
package com.ccpp.my2c2psdk.cores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class My3DSActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        My2c2pSDK request = (My2c2pSDK) getIntent().getSerializableExtra("My2c2pSDK");
        String code = request == null ? null : request.uniqueTransactionCode;
        String amount = request == null ? null : String.valueOf(request.amount);
        Intent result = new Intent().putExtra("Response",
                new My2c2pResponse("301", "C", amount, "", "", "", "", code));
        setResult(RESULT_OK, result);
        finish();
    }
}
