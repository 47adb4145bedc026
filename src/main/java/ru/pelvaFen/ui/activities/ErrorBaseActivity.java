package ru.pelvaFen.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat root of the app's activities; BaseActivity adds the shared behaviour.
 */
public class ErrorBaseActivity extends AppCompatActivity {
}
