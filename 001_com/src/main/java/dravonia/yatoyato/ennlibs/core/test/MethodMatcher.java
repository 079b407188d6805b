/*
 * Holds the public method names declared on a source class and a set of target names filled by the
 * caller, and reports the two set differences between them. Names are kept in sets, so overloads
 * collapse into one entry. The static helpers can also be used on their own to collect or subtract
 * name sets.
 */
package dravonia.yatoyato.ennlibs.core.test;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class MethodMatcher {

    private static final String TAG = MethodMatcher.class.getSimpleName();

    private String mSourceClassName;
    private Set<String> mSourceMethodNameSet;
    /**
     * Starts empty; only the addTargetMethodNames overloads and clearTargetMethodNameSet change
     * it.
     */
    private Set<String> mTargetMethodNameSet;

    public MethodMatcher(Class<?> clazz) {
        mSourceClassName = clazz.getName();
        mSourceMethodNameSet = new HashSet<String>();
        mTargetMethodNameSet = new HashSet<String>();
        mSourceMethodNameSet = MethodMatcher.getMethodNameSet(clazz);
    }

    public MethodMatcher(String className) throws ClassNotFoundException { this(Class.forName(className)); }

    public static Set<String> getMethodNameSet(Class<?> clazz) {
        return getMethodNameSet(clazz, Modifier.PUBLIC);
    }
    public static Set<String> getMethodNameSet(Class<?> clazz, int searchModifier) {
        // Only methods declared on the class itself are read; inherited ones are left out.
        return getMethodNameSet(clazz.getDeclaredMethods(), searchModifier);
    }

    public static Set<String> getMethodNameSet(Method[] methods) {
        return getMethodNameSet(methods, Modifier.PUBLIC);
    }
    public static Set<String> getMethodNameSet(Method[] methods, int searchModifier) {
        Set<String> result = new HashSet<String>();
        for (Method method : methods) {
            // Every bit of searchModifier must be set, so with PUBLIC | STATIC only public static
            // methods pass.
            if ((method.getModifiers() & searchModifier) == searchModifier)
                result.add(method.getName());
        }
        return result;
    }

    public static Set<String> compareMethodNameSet(Class<?> clazz1, Class<?> clazz2) {
        return compareMethodNameSet(clazz1.getDeclaredMethods(), clazz2.getDeclaredMethods());
    }
    public static Set<String> compareMethodNameSet(Method[] sourceMethods, Method[] targetMethods) {
        return compareMethodNameSet(
            MethodMatcher.getMethodNameSet(sourceMethods),
            MethodMatcher.getMethodNameSet(targetMethods)
        );
    }
    public static Set<String> compareMethodNameSet(Set<String> sourceSet, Set<String> targetSet) {
        // Copies the source set first, so neither argument is changed; the result holds the names
        // in source but not in target.
        Set<String> resultSet = new HashSet<String>(sourceSet);
        resultSet.removeAll(targetSet);
        return resultSet;
    }

    /**
     * Uses getMethods, which unlike getDeclaredMethods includes inherited public methods.
     */
    public void addTargetMethodNames(Class<?> clazz) { addTargetMethodNames(clazz.getMethods()); }
    public void addTargetMethodNames(Method... methods) {
        int size = methods.length;
        for (int i = 0; i < size; i++) {
            addTargetMethodNames(methods[i].getName());
        }
    }
    public void addTargetMethodNames(Set<String> methodNameSet) { mTargetMethodNameSet.addAll(methodNameSet); }
    public void addTargetMethodNames(String... methodNames) { for (String methodName : methodNames) mTargetMethodNameSet.add(methodName); }
    public void clearTargetMethodNameSet() { mTargetMethodNameSet.clear(); }

    public String getSourceClassName() { return mSourceClassName; }
    public Set<String> getTargetMethodNameSet() { return mTargetMethodNameSet; }
    /**
     * Source names with no target: source {get, put} and targets {put, size} give {get}, while
     * getNontargetMethodNameSet gives {size}.
     */
    public Set<String> getNonmatchMethodNameSet() { return compareMethodNameSet(mSourceMethodNameSet, mTargetMethodNameSet); }
    public Set<String> getNontargetMethodNameSet() { return compareMethodNameSet(mTargetMethodNameSet, mSourceMethodNameSet); }
}
