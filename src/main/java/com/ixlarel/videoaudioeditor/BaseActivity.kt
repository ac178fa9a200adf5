package com.ixlarel.videoaudioeditor

import androidx.appcompat.app.AppCompatActivity

/**
 * The AppCompatActivity every screen with a toolbar extends.
 */
abstract class BaseActivity : AppCompatActivity()
