/*
 * Compares a model class with its JUnit test class by method name. The constructor keeps the test
 * class's public test-named methods and maps each one back to a model method name. It registers
 * those names as targets on a MethodMatcher built from the model class's public declared methods.
 * getNontestMethodNameSet then lists model methods that no test maps to, and
 * getMistargetTestMethodNameSet lists tests whose mapped name is not on the model.
 */
package dravonia.yatoyato.ennlibs.core.test;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class MethodMatchObserver {

    private static final String TAG = MethodMatchObserver.class.getSimpleName();

    private MethodMatcher mMethodMatcher;
    private Set<String> mTestMethodNameSet;

    public MethodMatchObserver(Class<?> modelClass, Class<? extends TestCase> testClass) {
        mTestMethodNameSet = new HashSet<String>(getTestMethodNameSet(testClass));
        mMethodMatcher = new MethodMatcher(modelClass);
        mMethodMatcher.addTargetMethodNames(getModelMethodNameSet(mTestMethodNameSet));
    }

    public static Set<String> getModelMethodNameSet(Class<? extends TestCase> testClass) {
        return getModelMethodNameSet(MethodMatcher.getMethodNameSet(testClass));
    }

    public static Set<String> getModelMethodNameSet(Method[] methods) {
        return getModelMethodNameSet(MethodMatcher.getMethodNameSet(methods));
    }

    public static Set<String> getModelMethodNameSet(Set<String> set) {
        Set<String> result = new HashSet<String>();
        for (String method : set) {
            // Names that are not test names come back unchanged and are kept as they are.
            method = TestMethodUnit.convertToModelMethodName(method);
            if (method != null) {
                result.add(method);
            }
        }
        return result;
    }

    public static Set<String> getTestMethodNameSet(Class<? extends TestCase> testClass) {
        return getTestMethodNameSet(MethodMatcher.getMethodNameSet(testClass));
    }

    public static Set<String> getTestMethodNameSet(Method[] methods) {
        return getTestMethodNameSet(MethodMatcher.getMethodNameSet(methods));
    }

    public static Set<String> getTestMethodNameSet(Set<String> set) {
        Set<String> result = new HashSet<String>();
        for (String method : set) {
            if (TestMethodUnit.isTestMethod(method)) {
                result.add(method);
            }
        }
        return result;
    }

    /**
     * The names join the target set, so these model methods stop counting as untested.
     */
    public void addIgnoreMethodNames(String... names) {
        mMethodMatcher.addTargetMethodNames(names);
    }

    public Set<String> getNontestMethodNameSet() {
        return mMethodMatcher.getNonmatchMethodNameSet();
    }

    public Set<String> getMistargetTestMethodNameSet() {
        Set<String> result = new HashSet<String>();
        Set<String> ignoreMethodNameSet = mMethodMatcher.getNontargetMethodNameSet();

        String tmpTestName = null;
        for (String method : ignoreMethodNameSet) {
            // Converting back loses any __ parameter suffix: testPut__int maps to put and back to
            // testPut, so it is reported only if testPut is itself a test.
            tmpTestName = TestMethodUnit.convertToTestMethodName(method);
            if (mTestMethodNameSet.contains(tmpTestName)) {
                result.add(tmpTestName);
            }
        }

        return result;
    }

    public String getModelClassName() {
        return mMethodMatcher.getSourceClassName();
    }

    public String getModelClassSimpleName() {
        // Takes the text after the last dot, so a.b.Foo gives Foo; a name with no dot is returned
        // whole.
        return getModelClassName().substring(getModelClassName().lastIndexOf(".") + 1);
    }
}
