package com.obmera.nethelpdesk.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: the stand-in server comes up on a free loopback port, the launcher
 * intent starts the app, and what its first screen shows is printed.
 * Run with: mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class RunApp extends AppTestBase {

    @Test
    public void start() {
        Login login = openLogin();
        System.out.println("Stand-in helpdesk server: " + server.url());
        System.out.println("First screen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "[field] " + field.getHint() + ": " + field.getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
