package com.garleto.driver;

import android.support.v7.app.AppCompatActivity;

/**
 * The wallet's transaction history. Only its start from the transfer screens lies in these files;
 * the history itself belongs to the rest of the app.
 */
public class MyWalletHistoryActivity extends AppCompatActivity {
}
