/*
 * Starts an activity of the given class from the held context with an explicit intent carrying no
 * extras.
 */
package com.general.files;

import android.content.Context;
import android.content.Intent;

public class StartActProcess {

    private final Context context;

    public StartActProcess(Context context) {
        this.context = context;
    }

    public void startAct(Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}
