package tw.com.fenrelio.zheno;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The design reminding screen that About's design button opens.
 */
public class DesignRemindingActivity extends AppCompatActivity {

    /**
     * The screen is only its layout; nothing here reads the intent that started it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_reminding);
    }
}
