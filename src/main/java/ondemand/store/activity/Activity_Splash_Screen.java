/*
 * Shows the logo for three seconds, then routes by the saved login Token: to Activity_Home when
 * one is stored, otherwise to Activity_BackBtn_Container. loadHome posts the routing on handler
 * and onDestroy clears that handler, so the single pending post ties the two together.
 */
package ondemand.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.ApplicationContext;
import ondemand.store.common.Constant;

public class Activity_Splash_Screen extends AppCompatActivity {
    ApiInterface apiInterface;
    private ImageView mSplashScreen;
    /**
     * Created during construction on the main thread, so its posts run there; one shared instance
     * lets onDestroy remove exactly what loadHome queued.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__splash__screen);
        mSplashScreen=findViewById(R.id.img_splash_screen);
        // Loaded through the application context, so the request is not tied to this activity's
        // lifecycle; the launcher icon shows if the logo fails to load.
        Glide.with(ApplicationContext.getInstance())
                .load(R.drawable.logo)
                .apply(new RequestOptions().error(R.mipmap.ic_launcher)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.IMMEDIATE))
                .into(mSplashScreen);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        loadHome();
    }

    private void loadHome() {
        // Runs 3000 ms later on the main thread. A stored Token opens Activity_Home; "empty" opens
        // Activity_BackBtn_Container with no "Type" extra. finish() keeps the splash off the back
        // stack. Leaving the splash first cancels the routing (onDestroy).
        handler.postDelayed(() -> {

            if (!Constant.DataGetValue(this,Constant.Token).equals("empty")) {
                startActivity(new Intent(this, Activity_Home.class));
            } else {
                startActivity(new Intent(this, Activity_BackBtn_Container.class));
            }
            finish();
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
