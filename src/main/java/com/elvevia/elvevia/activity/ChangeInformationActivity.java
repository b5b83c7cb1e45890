/*
 * Supplies BaseActivity's hooks: getLayout returns 0, while init and setListener do nothing.
 */
package com.elvevia.elvevia.activity;

import com.elvevia.elvevia.base.BaseActivity;

public class ChangeInformationActivity extends BaseActivity {
    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    public void init() {

    }

    @Override
    public void setListener() {

    }
}
