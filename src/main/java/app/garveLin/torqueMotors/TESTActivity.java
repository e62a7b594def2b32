/*
 * An activity that only shows the activity_t_e_s_t layout and has no behaviour of its own.
 */
package app.garveLin.torqueMotors;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TESTActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t_e_s_t);
    }
}
