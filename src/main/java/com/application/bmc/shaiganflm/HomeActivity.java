package com.application.bmc.shaiganflm;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that Login opens after a successful login. Nothing is known of its content, so it
 * holds none.
 */
public class HomeActivity extends AppCompatActivity {
}
