package com.dream.paylogin.interfaces;

import com.dream.paylogin.acts.BaseActivity;

/**
 * An activity that sets up its LinkManager and listeners when it is created.
 */
public abstract class ActerActivity extends BaseActivity {
    protected abstract void createActer();
}
