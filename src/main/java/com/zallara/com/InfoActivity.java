package com.zallara.com;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zallara.com.databinding.ActivityInfoBinding;

/**
 * Info screen opened from MainActivity's info icon; its toolbar serves as the action bar.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInfoBinding binding = ActivityInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
    }
}
