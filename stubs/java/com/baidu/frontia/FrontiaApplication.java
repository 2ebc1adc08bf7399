package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the push SDK's Application base class, which can't be had here: a plain
 * Application.
 */
public class FrontiaApplication extends Application {
}
