/*
 * Base activity that turns the platform's destroy and stop callbacks into guarded onBaseDestroy
 * and onBaseStop hooks for subclasses, and scales every resource lookup to a 720-unit screen
 * height through AdaptScreenUtils. Two flags hold the state: execDestroyed latches for the life of
 * the instance, while execStoped is cleared in onStart so that each start/stop cycle produces one
 * onBaseStop.
 */
package com.dream.paylogin.acts;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.AdaptScreenUtils;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Set once dispatchDestroy has run; nothing in this class resets it, so onBaseDestroy cannot
     * fire twice on one instance.
     */
    protected boolean execDestroyed;
    protected boolean execStoped;

    // Runs onBaseDestroy at most once
    protected void dispatchDestroy() {
        if (execDestroyed) {
            return;
        }
        execDestroyed = true;
        onBaseDestroy();
    }

    // Runs onBaseStop once per start/stop cycle
    protected void dispatchStop() {
        if (execStoped) {
            return;
        }
        execStoped = true;
        onBaseStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispatchDestroy();


    }
    @Override
    protected void onStart() {
        super.onStart();
        // Re-arms dispatchStop so the next onStop calls onBaseStop again.
        execStoped = false;
    }
    @Override
    protected void onStop() {
        super.onStop();
        dispatchStop();
    }

    protected void onBaseDestroy() {
    }

    protected void onBaseStop() {
    }

    @Override
    public Resources getResources() {
        // Each lookup, including those made by subclasses and layouts, gets metrics scaled so the
        // screen height maps to 720 units.
        return AdaptScreenUtils.adaptHeight(super.getResources(), 720);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
