package app.garveLin.torqueMotors;

import androidx.appcompat.app.AppCompatActivity;

public class CustomerListActivity extends AppCompatActivity {
}
