/*
 * Singleton supplying a fixed list of five sample form groups built from constants and drawable
 * resources.
 */
package org.raltalor.collect.android.customs.tests;

import com.nccmis.dataentry.R;

import java.util.ArrayList;
import java.util.List;

import org.raltalor.collect.android.customs.models.GroupModel;

public class TestData {

    private static TestData testData = null;

    private TestData() {}

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static TestData getInstance() {
        if(testData == null)
            testData = new TestData();

        return testData;
    }

    public List<GroupModel> getGroupsTestList() {
        // Builds a new list on each call, so callers may change it freely. All five groups share
        // the id "id", an empty forms list and the same image URL; only the name and the drawable
        // resource differ between them.
        List<GroupModel> groups = new ArrayList<>();
        groups.add(new GroupModel("id", new ArrayList<>(), "Child Protection", "https://www.unicef.org/bih/sites/unicef.org.bih/files/styles/hero_desktop/public/ROUT0260_0.jpg?itok=uT3dS6-Q", R.drawable.child_protection));
        groups.add(new GroupModel("id", new ArrayList<>(), "Immunization", "https://www.unicef.org/bih/sites/unicef.org.bih/files/styles/hero_desktop/public/ROUT0260_0.jpg?itok=uT3dS6-Q", R.drawable.immunity));
        groups.add(new GroupModel("id", new ArrayList<>(), "Child Innovation", "https://www.unicef.org/bih/sites/unicef.org.bih/files/styles/hero_desktop/public/ROUT0260_0.jpg?itok=uT3dS6-Q", R.drawable.innovation));
        groups.add(new GroupModel("id", new ArrayList<>(), "Education", "https://www.unicef.org/bih/sites/unicef.org.bih/files/styles/hero_desktop/public/ROUT0260_0.jpg?itok=uT3dS6-Q", R.drawable.education));
        groups.add(new GroupModel("id", new ArrayList<>(), "Gender", "https://www.unicef.org/bih/sites/unicef.org.bih/files/styles/hero_desktop/public/ROUT0260_0.jpg?itok=uT3dS6-Q", R.drawable.gender));
        return groups;
    }

}
