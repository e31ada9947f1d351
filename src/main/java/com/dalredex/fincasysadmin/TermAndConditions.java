/*
 * Only inflates the activity_term_and_conditions layout; the screen has no behaviour of its own.
 */
package com.dalredex.fincasysadmin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TermAndConditions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_and_conditions);
    }
}
