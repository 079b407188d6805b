/*
 * Robolectric tests of CategoryDatabase. Categories are looked up by package name, and title
 * aliases come from a local CategoryServer. setUp starts that server, points CategoryApi at it
 * through a system property and recreates the database singletons for the new application. The
 * alias tests call getTitleAliases on a worker thread, where it may query the server. They also
 * check that later calls on the main thread read only what was stored.
 */
package com.cysanix.launcher.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cysanix.launcher.datasource.api.CategoryApi;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.CategoryDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import server.category.CategoryServer;

/** App categories from the shipped database and the package rules; search aliases from the category server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDatabaseTest {

    private CategoryServer server;
    /**
     * Recreated in each setUp through createInstance, then read back with getInstance.
     */
    private CategoryDatabase db;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new CategoryServer(0);
        server.start();
        // Set before the database is created, so any fetch it makes goes to this test's server.
        System.setProperty(CategoryApi.SERVER_URL_PROPERTY, server.url());
        // each test has its own application, so the shared instances start over
        ReflectionHelpers.setStaticField(CategoryDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(CategoryDbHelper.class, "instance", null);
        CategoryDatabase.createInstance(app, false);
        db = CategoryDatabase.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(CategoryApi.SERVER_URL_PROPERTY);
    }

    @Test
    public void categoriesComeFromPackageRulesThenTheDatabase() {
        // A package rule, a theme package and a database entry give categories 12, 5 and 15; an
        // unknown package gets null rather than a default category.
        assertEquals(12, db.getCategoryApp("com.android.camera").categoryId);
        assertEquals(5, db.getCategoryApp("com.kakao.home.theme.blue").categoryId);
        assertEquals(15, db.getCategoryApp("com.bicore.racing").categoryId);
        assertNull(db.getCategoryApp("org.unknown.app"));
    }

    @Test
    public void aliasesOfNewPackagesAreFetchedOffTheMainThreadAndKept() throws Exception {
        // The alias is stored with a timestamp of 1, which counts as older than any later change.
        server.putAlias("org.example.radio", "FM radio", 1L);
        final HashSet<String> packages = new HashSet<>();
        packages.add("org.example.radio");
        packages.add("org.example.notes");
        // Submitted to a worker thread because server lookups only happen off the main thread;
        // get() blocks until the map is ready.
        Future<HashMap<String, String>> fetched = Executors.newSingleThreadExecutor().submit(() -> db.getTitleAliases(packages));
        HashMap<String, String> aliases = fetched.get();
        assertEquals("FM radio", aliases.get("org.example.radio"));
        // a package the server has no alias for is stored empty, so it is not asked for again
        assertEquals("", aliases.get("org.example.notes"));
        // on the main thread only the stored aliases are read
        server.stop();
        assertEquals("FM radio", db.getTitleAliases(packages).get("org.example.radio"));
    }

    @Test
    public void aStoredAliasChangedOnTheServerIsUpdated() throws Exception {
        server.putAlias("org.example.radio", "FM radio", 1L);
        final HashSet<String> packages = new HashSet<>();
        packages.add("org.example.radio");
        packages.add("org.example.notes");
        Executors.newSingleThreadExecutor().submit(() -> db.getTitleAliases(packages)).get();
        // later the server renames just this one stored alias
        server.putAlias("org.example.radio", "Radio FM", System.currentTimeMillis() + 60000L);
        HashMap<String, String> aliases = Executors.newSingleThreadExecutor().submit(() -> db.getTitleAliases(packages)).get();
        assertEquals("Radio FM", aliases.get("org.example.radio"));
    }
}
