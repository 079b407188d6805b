/*
 * Tracks one model method name, how many overloads of it were seen, and which test method names
 * map to it. A test name is the prefix test followed by an upper-case letter, with an optional __
 * parameter suffix. addMethod sorts each incoming name into an overload or a test.
 * isTestSyncCompleted compares the two counts unless the unit is marked ignored.
 */
package dravonia.yatoyato.ennlibs.core.test;

import java.lang.reflect.Method;
import java.util.HashSet;

public class TestMethodUnit {

    private static final String TAG = TestMethodUnit.class.getSimpleName();

    public static final String TOKEN_TEST_METHOD_DEFAULT_PREFIX = "test";
    public static final String TOKEN_TEST_METHOD_DEFAULT_PARAMETER_SEPARATOR = "__";

    /**
     * Sentinel that TestMethodSet.get returns for unknown names; isNull checks identity against
     * it. Its ignore flag is shared by every caller that receives it.
     */
    public static final TestMethodUnit NULL_TEST_METHOD_UNIT = new TestMethodUnit("");

    private boolean mIsTestIgnore = false;
    private int mModelMethodOverloadCount = 0;

    private String mModelMethodName;
    private HashSet<String> mTestMethodNameSet;

    public TestMethodUnit(String modelMethodName) {
        mTestMethodNameSet = new HashSet<String>();
        // The name is stored in model form and then fed to addMethod. A model name therefore
        // starts the overload count at 1, while a test name such as testPut starts it at 0 with
        // one test recorded.
        mModelMethodName = convertToModelMethodName(modelMethodName);
        addMethod(modelMethodName);
    }

    public TestMethodUnit(Method modelMethod) { this(modelMethod.getName()); }

    @Override
    public boolean equals(Object o) {
        // Equality follows toString, that is the model method name alone, so two units for put are
        // equal whatever their counts.
        return this.toString().equals(o.toString());
    }

    @Override
    public String toString() {
        return new StringBuilder(TAG).append(" : ").append(mModelMethodName).toString();
    }

    public static String convertToModelMethodName(String methodName) {
        // Worked case: in testPut__String the last __ is at index 7, so the suffix is cut to give
        // testPut, the prefix is cut to give Put, and the first letter is lowered to give put.
        // Names that fail isTestMethod, such as put or testing, return unchanged.
        int paramSepIndex = methodName.lastIndexOf(TOKEN_TEST_METHOD_DEFAULT_PARAMETER_SEPARATOR);
        if (isTestMethod(methodName)) {
            StringBuilder sb = new StringBuilder(methodName);
            if (paramSepIndex != -1) sb.delete(paramSepIndex, methodName.length());
            sb.delete(0, TOKEN_TEST_METHOD_DEFAULT_PREFIX.length());
            sb.replace(0, 1, sb.substring(0, 1).toLowerCase());
            methodName = sb.toString();
        }
        return methodName;
    }
    public static String convertToModelMethodName(Method method) { return convertToModelMethodName(method.getName()); }

    public static String convertToTestMethodName(String methodName) {
        StringBuilder sb = new StringBuilder(methodName);
        // Inverse without any parameter suffix: put becomes Put, then testPut.
        sb.replace(0, 1, methodName.substring(0, 1).toUpperCase());
        sb.insert(0, TOKEN_TEST_METHOD_DEFAULT_PREFIX);
        return sb.toString();
    }
    public static String convertToTestMethodName(Method method) { return convertToTestMethodName(method.getName()); }

    public static boolean isTestMethod(String methodName) {
        // The character after the prefix must be upper case, which rules out names like testing or
        // a bare test.
        return (
                methodName.startsWith(TOKEN_TEST_METHOD_DEFAULT_PREFIX, 0)
                        && methodName.length() > TOKEN_TEST_METHOD_DEFAULT_PREFIX.length()
                        && Character.isUpperCase(methodName.charAt(TOKEN_TEST_METHOD_DEFAULT_PREFIX.length()))
        );
    }
    public static boolean isTestMethod(Method method) { return isTestMethod(method.getName());  }

    public synchronized int addMethod(String methodName) {
        int result = -1;
        // The model-name check runs first, so an exact model name counts as an overload. Any name
        // that converts to the model name counts as a test, and other names return -1.
        if (isMyModelMethod(methodName)) {
            result = addModelMethod(methodName);
        } else if (isMyTestMethod(methodName)) {
            result = addTestMethod(methodName);
        }

        return result;
    }
    public synchronized  int addMethod(Method method) { return addMethod(method.getName()); }
    
    private synchronized int addModelMethod(String methodName) {
        return addModelMethodOverloadCount();
    }
    private synchronized int addModelMethod(Method method) { return addModelMethod(method.getName()); }

    private synchronized int addTestMethod(String methodName) {
        mTestMethodNameSet.add(methodName);
        // The set ignores repeats, so adding the same test twice does not raise the count.
        return mTestMethodNameSet.size();
    }
    private synchronized int addTestMethod(Method method) { return addTestMethod(method.getName()); }

    public boolean isMyMethod(String methodName) { return isMyTestMethod(methodName); }
    public boolean isMyMethod(Method method) { return isMyTestMethod(method); }

    public boolean isMyModelMethod(String methodName) { return mModelMethodName.equals(methodName); }
    public boolean isMyModelMethod(Method method) { return isMyModelMethod(method.getName()); }

    public boolean isMyTestMethod(String methodName) { return mModelMethodName.equals(convertToModelMethodName(methodName)); }
    public boolean isMyTestMethod(Method method) { return isMyTestMethod(method.getName()); }

    public boolean isTestSyncCompleted() {
        return isTestMatching() == 0 || isTestIgnored();
    }

    public int isTestMatching() {
        // Positive means more overloads than tests and negative means more tests: two put
        // overloads with only testPut give 1.
        int matchCount = mModelMethodOverloadCount - mTestMethodNameSet.size();
        return matchCount;
    }

    public boolean isTestIgnored() { return mIsTestIgnore; }

    synchronized int addModelMethodOverloadCount() { return ++mModelMethodOverloadCount; }
    synchronized int addModelMethodOverloadCount(int add) { return mModelMethodOverloadCount += add; }

    public void setTestIgnore(boolean isTestIgnore) { mIsTestIgnore = isTestIgnore; }
    /**
     * Sets the flag to whether the name equals the model name exactly, so a name that does not
     * match clears it.
     */
    public boolean setTestIgnore(String methodName) { return mIsTestIgnore = mModelMethodName.equals(methodName); }
    public boolean isNull() { return this == NULL_TEST_METHOD_UNIT; }

    public String getModelMethodName() { return mModelMethodName; }
    public String getTestMethodName() {
        return convertToTestMethodName(mModelMethodName);
    }
    public int getModelMethodOverloadCount() { return mModelMethodOverloadCount; }
    public HashSet<String> getTestMethodNameSet() { return mTestMethodNameSet; }
    public int getTestMethodNamesSize() { return mTestMethodNameSet.size(); }
}
