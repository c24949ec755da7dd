/*
 * Displays one card transaction's details, taken entirely from string extras of the launching
 * intent; nothing is loaded or computed. Each value goes into its field, and only the labels get
 * the asset font.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class DragoncardTransaction extends Activity {
    public static final String CLASS_NAME = "Transaction",
            ACTIVITY_NAME = "Transaction Detail";
    Context activityContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, which follows it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dragoncard_transaction);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

        TextView location = (TextView) findViewById(R.id.LocationDescription),
                plan = (TextView) findViewById(R.id.PlanDescription),
                amount = (TextView) findViewById(R.id.TransactionAmount),
                amountLabel = (TextView) findViewById(R.id.TransactionAmountLabel),
                postDate = (TextView) findViewById(R.id.PostDate),
                postDateLabel = (TextView) findViewById(R.id.PostDateLabel),
                transactionDate = (TextView) findViewById(R.id.TransactionDate),
                transactionDateLabel = (TextView) findViewById(R.id.TransactionDateLabel),
                balance = (TextView) findViewById(R.id.Balance),
                balanceLabel = (TextView) findViewById(R.id.BalanceLabel);

        // The intent must carry extras. A missing key gives null, which leaves that field empty.
        Bundle extras = getIntent().getExtras();

        location.setText(extras.getString("DragonCardTransaction_LocationDescription"));
        plan.setText(extras.getString("DragonCardTransaction_PlanDescription"));
        amount.setText(extras.getString("DragonCardTransaction_TransactionAmount"));
        amountLabel.setTypeface(tf);
        postDate.setText(extras.getString("DragonCardTransaction_PostDate"));
        postDateLabel.setTypeface(tf);
        transactionDate.setText(extras.getString("DragonCardTransaction_TransactionDate"));
        transactionDateLabel.setTypeface(tf);
        balance.setText(extras.getString("DragonCardTransaction_Balance"));
        balanceLabel.setTypeface(tf);
    }
}
