package app.garveLin.torqueMotors;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class JobCardActivity extends AppCompatActivity {
    static CUSTOMER_Item customer_item;
    static WORK_Item work_item;
    static VEHICLE_Item vehicle_item;

    public JobCardActivity() {
    }

    /**
     * Called by the list screen just before it starts this activity: the items are kept for the
     * instance that the system then creates.
     */
    public JobCardActivity(VEHICLE_Item vehicle_item, CUSTOMER_Item customer_item, WORK_Item work_item) {
        JobCardActivity.vehicle_item = vehicle_item;
        JobCardActivity.customer_item = customer_item;
        JobCardActivity.work_item = work_item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_work_single);
    }
}
