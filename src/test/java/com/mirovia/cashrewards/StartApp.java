package com.mirovia.cashrewards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirovia.cashrewards.Activities.Loading;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric as a phone would, from its launcher activity, with the backend
 * stand-in running, and prints the screen it opens. Run it with the command in README.md.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        idle();
        StringBuilder shown = new StringBuilder();
        describe(screen.findViewById(android.R.id.content), shown);
        System.out.println("Loading opened " + screen.getClass().getSimpleName() + ":" + shown);
    }

    private static void describe(View view, StringBuilder shown) {
        if (view instanceof TextView)
            shown.append(" [").append(((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint()).append("]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), shown);
    }
}
