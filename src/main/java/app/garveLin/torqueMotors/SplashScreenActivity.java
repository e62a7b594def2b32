/*
 * Runs the launch screen. One second after creation it plays the car_motion transition, and at 2.5
 * seconds it checks the storage permission and requests it if missing. Both paths end in goToNext,
 * which reads the saved login from the "temp" preferences and opens the partner home, the worker
 * home or the login screen. goToNext finishes this activity, so Back does not return to it.
 */
package app.garveLin.torqueMotors;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.app.ActivityCompat;

public class SplashScreenActivity extends AppCompatActivity {
    MotionLayout motionLayout;
    SharedPreferences sharedPreferences;
    /**
     * The request code echoed back to onRequestPermissionsResult, which ignores results carrying
     * any other code.
     */
    int permission_id = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);


        motionLayout = findViewById(R.id.splash_motion);
        sharedPreferences = getSharedPreferences("temp", MODE_PRIVATE);

        DatabaseHelper helper = new DatabaseHelper(this);


        // Both delays count from onCreate, so the permission check runs 1.5 seconds after the
        // animation starts. A Handler built with no arguments posts to the thread that created it,
        // here the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                motionLayout.setTransition(R.id.car_motion);
                motionLayout.transitionToEnd();
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

                    goToNext();

                }else{
                    ActivityCompat.requestPermissions(SplashScreenActivity.this , new String[]{
                            WRITE_EXTERNAL_STORAGE
                    },permission_id);
                }

            }
        }, 2500);

    }

    public void goToNext(){

        try{
            String temp_1, temp_2, temp_3, temp_4;

            temp_1 = sharedPreferences.getString("login", null);
            temp_2 = sharedPreferences.getString("acctype", null);
            temp_3 = sharedPreferences.getString("username", null);
            temp_4 = sharedPreferences.getString("password", null);

            // A missing key gives null, and calling length() on it throws; the catch below turns
            // that into the login screen. For example, login "yes", acctype "Workers" and a
            // non-empty username and password open WorkerHomePageActivity, while login "no" opens
            // the login screen.
            if(temp_1.length() > 0 && temp_2.length() > 0 && temp_3.length() >0 && temp_4.length() > 0){
                if(temp_1.equals("yes")){
                    // Account types are matched exactly and case-sensitively, and any other value
                    // goes to login.
                    if("Partners".equals(temp_2)){
                        startActivity(new Intent(getApplicationContext(), HomePageActivity.class));
                        finish();
                    }else if("Workers".equals(temp_2)){
                        startActivity(new Intent(getApplicationContext(), WorkerHomePageActivity.class));
                        finish();
                    }else{
                        startActivity(new Intent(getApplicationContext(), LoginAccountActivity.class));
                        finish();
                    }
                }else{
                    startActivity(new Intent(getApplicationContext(), LoginAccountActivity.class));
                    finish();
                }

            }else{
                startActivity(new Intent(getApplicationContext(), LoginAccountActivity.class));
                finish();
            }
        }catch (Exception e){
            startActivity(new Intent(getApplicationContext(), LoginAccountActivity.class));
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == permission_id){
            // grantResults is empty when the request is cancelled. Denial or cancellation still
            // routes; the screens that write files ask for storage again themselves.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                goToNext();
            }else{
                goToNext();
            }
        }
    }
}
