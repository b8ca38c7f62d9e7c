/*
 * Empty AppCompatActivity subclass; the custom views' getBaseActivity calls return this type.
 */
package my.com.fendavel.senyumsikit;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

}
