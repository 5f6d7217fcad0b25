package au.com.lorrirex.mbt_consumer_android.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompat activity that the screens extend.
 */
public class BaseActivity extends AppCompatActivity {
}
