/*
 * Splash screen that starts the frame animation in iv_anim and closes itself two seconds after
 * creation.
 */
package com.velrilin.eim_cl_and;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class IntroActivity extends Activity
{
    private Handler handler = null;
    
    private Runnable finishTask = new Runnable()
    {
        
        @Override
        public void run()
        {
            finish();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);

        handler = new Handler();
        // Posts finish after 2000 ms; onDestroy removes the callback so it cannot run on an
        // activity that has already been destroyed.
        handler.postDelayed(finishTask, 2000);
        
	    ImageView iamgeView = (ImageView) findViewById(R.id.iv_anim);
        
	    // The layout must give iv_anim an AnimationDrawable, otherwise this cast throws
	    // ClassCastException.
	    AnimationDrawable frameAnimation = (AnimationDrawable)iamgeView.getDrawable();
	    
	    frameAnimation.start();
    }
    
    @Override
    protected void onDestroy()
    {
        if (handler != null)
        {
            handler.removeCallbacks(finishTask);
        }
        
        super.onDestroy();
    }
}
