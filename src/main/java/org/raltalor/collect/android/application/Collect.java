/*
 * Application subclass that publishes itself through a static accessor set in onCreate and holds
 * the form group list that other code reads and replaces.
 */
package org.raltalor.collect.android.application;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.raltalor.collect.android.customs.models.GroupModel;

public class Collect extends Application {

    /**
     * Null until the application's onCreate runs.
     */
    private static Collect singleton = null;

    /**
     * Starts empty; the setter stores the given list itself rather than a copy.
     */
    private List<GroupModel> formGroupsData = new ArrayList<>();

    public static Collect getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
    }

    public List<GroupModel> getFormGroupsData() {
        return formGroupsData;
    }

    public void setFormGroupsData(List<GroupModel> formGroupsData) {
        this.formGroupsData = formGroupsData;
    }
}
