/*
 * Only inflates the activity_jobcard_list layout on creation; the class keeps no state and sets no
 * listeners.
 */
package app.garveLin.torqueMotors;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class JobcardListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobcard_list);
    }
}
