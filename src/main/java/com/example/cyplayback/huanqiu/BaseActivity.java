/*
 * Base activity that runs subclass stop and destroy hooks without repeats: onStop and onDestroy
 * route through execStop and execDestroy, which set a flag before calling the overridable hook.
 * onStart clears only the stop flag, so onExecStop can run once per start/stop cycle, while
 * onExecDestroy runs at most once per instance.
 */
package com.example.cyplayback.huanqiu;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.blankj.utilcode.util.AdaptScreenUtils;

public class BaseActivity extends Activity {
    protected boolean execStoped;
    protected boolean execDestroyed;

    /**
     * Public, so callers can trigger teardown early; the later onDestroy call then returns without
     * rerunning onExecDestroy.
     */
    public void execDestroy(){
        if (execDestroyed) return;
        execDestroyed=true;
        onExecDestroy();
    }

    public void execStop(){
        if (execStoped) return;
        execStoped=true;

        onExecStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        execDestroy();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flag here lets the next onStop invoke onExecStop again.
        execStoped=false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        execStop();
    }

    protected void onExecDestroy() {

    }

    protected void onExecStop() {

    }

    @Override
    public Resources getResources() {
        // Every resource lookup goes through AdaptScreenUtils.adaptWidth with 1280 rather than the platform Resources
        // directly.
        return AdaptScreenUtils.adaptWidth(super.getResources(),1280);
    }

    /**
     * Activity 是否已被重启过？
     */
    public boolean isActRestarted() {
        return actRestarted;
    }

    private boolean actRestarted;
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

    /**
     * Only this setter changes the flag; the activity itself never sets it.
     */
    public void setActRestarted(boolean actRestarted) {
        this.actRestarted = actRestarted;
    }
}
