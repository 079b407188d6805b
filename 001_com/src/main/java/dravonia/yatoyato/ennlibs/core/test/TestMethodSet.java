/*
 * Groups model and test method names into TestMethodUnit entries keyed by model method name, so a
 * model method and its tests land in one unit. Every lookup converts the given name first, so
 * callers may pass either kind.
 */
package dravonia.yatoyato.ennlibs.core.test;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class TestMethodSet {

    private static final String TAG = TestMethodSet.class.getSimpleName();

    private HashMap<String, TestMethodUnit> mTestMethodUnitMap;

    public TestMethodSet() { mTestMethodUnitMap = new HashMap<String, TestMethodUnit>(); }
    public TestMethodSet(Collection<String> coll) { this(); addAll(coll); }

    public void add(String methodName) {
        TestMethodUnit unit;
        String name = TestMethodUnit.convertToModelMethodName(methodName);
        unit = mTestMethodUnitMap.get(name);
        // An existing unit decides whether the name counts as an overload or a test; a new unit is
        // seeded from this first name.
        if (unit != null) {
            unit.addMethod(methodName);
        } else {
            mTestMethodUnitMap.put(name, new TestMethodUnit(methodName));
        }
    }

    public void addAll(Collection<String> coll) {
        for (String methodName : coll) {
            add(methodName);
        }
    }

    public TestMethodUnit get(String methodName) {
        TestMethodUnit unit = null;
        unit = mTestMethodUnitMap.get(TestMethodUnit.convertToModelMethodName(methodName));
        // Returns the shared null unit instead of null, so callers can chain calls; contains
        // relies on isNull.
        return unit == null ? TestMethodUnit.NULL_TEST_METHOD_UNIT : unit;
    }

    public void remove(String methodName) {
        methodName = TestMethodUnit.convertToModelMethodName(methodName);
        mTestMethodUnitMap.remove(methodName);
    }

    public boolean contains(String methodName) { return get(methodName).isNull() == false; }
    public void clear() { mTestMethodUnitMap.clear(); }

    public Set<String> getMethodNames() { return mTestMethodUnitMap.keySet(); }
    public Collection<TestMethodUnit> getTestMethods() { return mTestMethodUnitMap.values(); }
}
