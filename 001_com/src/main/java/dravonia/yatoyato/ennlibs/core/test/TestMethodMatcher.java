/*
 * Pairs a model class with its JUnit test class through a TestMethodSet keyed by model method
 * name. Each public declared model method name adds one overload to its unit. Each test-named
 * method of the test class attaches to the matching unit, or starts a new unit when no model
 * method has that name. Queries then walk the units to find the ignored ones and those whose
 * overload and test counts differ.
 */
package dravonia.yatoyato.ennlibs.core.test;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

public class TestMethodMatcher {

    private static final String TAG = TestMethodMatcher.class.getSimpleName();

    private String mModelClassName;
    private String mTestClassName;

    private TestMethodSet mTestMethodSet;

    public TestMethodMatcher(Class<?> modelClass, Class<? extends TestCase> testClass) {
        mModelClassName = modelClass.getName();
        mTestClassName = testClass.getName();
        mTestMethodSet = new TestMethodSet(getMethodNameList(modelClass));
        addTestMethods(testClass);
    }

    /**
     * Clears the tests as well as the model names, so addTestMethods must be called again to match
     * tests against the new model.
     */
    public void initModelClass(Class<?> modelClass) {
        mTestMethodSet.clear();
        mTestMethodSet.addAll(getMethodNameList(modelClass));
    }

    public static List<String> getMethodNameList(Class<?> clazz) {
        return getMethodNameList(clazz, Modifier.PUBLIC);
    }

    public static List<String> getMethodNameList(Class<?> clazz, int searchModifier) {
        return getMethodNameList(clazz.getDeclaredMethods(), searchModifier);
    }

    public static List<String> getMethodNameList(Method[] methods) {
        return getMethodNameList(methods, Modifier.PUBLIC);
    }

    /**
     * Returns a List, not a set, so overloaded names repeat and each copy raises that unit's
     * overload count.
     */
    public static List<String> getMethodNameList(Method[] methods, int searchModifier) {
        List<String> resultList = new ArrayList<String>();
        for (Method method : methods) {
            if ((method.getModifiers() & searchModifier) == searchModifier)
                resultList.add(method.getName());
        }
        return resultList;
    }

    public void addTestMethods(Class<? extends TestCase> testClass) {
        List<String> list = getMethodNameList(testClass);
        for (String methodName : list) {
            if (TestMethodUnit.isTestMethod(methodName)) mTestMethodSet.add(methodName);
        }
    }

    public void addIgnoreMethods(String... methodNames) {
        for (String methodName : methodNames) {
            // A name with no unit resolves to the shared null unit. setTestIgnore compares against
            // the unit's model name, so a test name such as testPut finds the put unit but clears
            // its ignore flag instead of setting it.
            mTestMethodSet.get(methodName).setTestIgnore(methodName);
        }
    }

    public Set<String> getModelMethodNames() {
        return mTestMethodSet.getMethodNames();
    }

    public Set<String> getTestMethodNames(String methodName) {
        // Returns the unit's own set rather than a copy. Model or test names both work, since the
        // lookup converts them.
        return mTestMethodSet.get(methodName).getTestMethodNameSet();
    }

    public Set<String> getIgnoreMethodNames() {
        Set<String> result = new HashSet<String>();
        for (TestMethodUnit unit : getIgnoreMethods()) {
            result.add(unit.getModelMethodName());
        }
        return result;
    }

    public Collection<TestMethodUnit> getTestMethods() {
        return mTestMethodSet.getTestMethods();
    }

    public Set<TestMethodUnit> getIgnoreMethods() {
        Set<TestMethodUnit> result = new HashSet<TestMethodUnit>();
        for (TestMethodUnit unit : mTestMethodSet.getTestMethods()) {
            if (unit.isTestIgnored()) result.add(unit);
        }
        return result;
    }

    public Set<TestMethodUnit> getMissyncMethods() {
        Set<TestMethodUnit> result = new HashSet<TestMethodUnit>();
        for (TestMethodUnit unit : mTestMethodSet.getTestMethods()) {
            // A unit is out of sync when its overload and test counts differ and it is not
            // ignored. A test with no model method gives 0 overloads against 1 test, so it is
            // listed.
            if (unit.isTestSyncCompleted() == false) result.add(unit);
        }
        return result;
    }

    public String getModelClassName() { return mModelClassName; }
    public String getModelClassSimpleName() {
        String result = null;
        try {
            // Loads the class again by name; if that fails, the error is logged through StackLog
            // and null is returned.
            result = Class.forName(mModelClassName).getSimpleName();
        } catch (ClassNotFoundException e) {
            StackLog.e(TAG, e);
        }
        return result;
    }

    public String getTestClassName() { return mTestClassName; }
    public String getTestClassSimpleName() {
        String result = null;
        try {
            result = Class.forName(mTestClassName).getSimpleName();
        } catch (ClassNotFoundException e) {
            StackLog.e(TAG, e);
        }
        return result;
    }
}
