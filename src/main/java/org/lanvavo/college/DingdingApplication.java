package org.lanvavo.college;

import android.app.Application;

public class DingdingApplication extends Application {
}
